/*
 * Runs three device operations against LoginRepository for the view, using the JWT token stored in
 * PreferenceProvider. Each method checks its inputs, calls onStarted on the listener, then
 * launches the repository call inside Coroutines.main. It compares the response's resultCode with
 * Constants.RESULT_CODE_SUCCESS and reports the outcome through DeviceListListener. Only
 * listDevice publishes data, through the deviceData LiveData. Set the listener before calling any
 * method, because every callback uses a safe call and is skipped while the listener is null.
 */
package com.soldatra.absolutetoken.views

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.soldatra.absolutetoken.data.network.response.AbsoluteResponse
import com.soldatra.absolutetoken.data.network.response.DeviceData
import com.soldatra.absolutetoken.data.network.response.ListDeviceResponse
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository
import com.soldatra.absolutetoken.utils.ApiException
import com.soldatra.absolutetoken.utils.Constants
import com.soldatra.absolutetoken.utils.Coroutines
import com.soldatra.absolutetoken.utils.NoIntenetException
import com.soldatra.absolutetoken.utils.ServerUnreachableException

class DeviceListViewModel(
        private val loginRepository: LoginRepository,
        private val preferenceProvider: PreferenceProvider
) : ViewModel() {

  private val TAG = DeviceListViewModel::class.java.name
  /**
   * Nullable and set from outside. While it is null, the methods still run, and listDevice still
   * updates deviceData, but the view receives no callbacks.
   */
  var deviceListListener: DeviceListListener? = null

  /**
   * Mutable backing field exposed read-only as deviceData, so only this ViewModel can write device
   * results.
   */
  private val _deviceData = MutableLiveData<DeviceData>()
  val deviceData: LiveData<DeviceData>
    get() = _deviceData

  fun listDevice(userId: String, appId: String, deviceId: String) {
    // The token is read on every call, so a token saved after login is picked up without
    // recreating the ViewModel.
    val jwtToken: String? = preferenceProvider.getJWTToken()

    // An empty id or a missing token fails early with the generic message, without onStarted. The
    // view can therefore get onFailed with no preceding onStarted.
    if (userId.isEmpty() ||
                    appId.isEmpty() ||
                    jwtToken.isNullOrEmpty() ||
                    deviceId.isNullOrEmpty()
    ) {
      deviceListListener?.onFailed("Something went wrong")
      return
    }

    deviceListListener?.onStarted()

    // The assignment to _deviceData.value is LiveData.setValue, which is allowed only on the main
    // thread, so this block relies on running there.
    Coroutines.main {
      try {
        // jwtToken is smart-cast to String here, because the isNullOrEmpty check above returned
        // false.
        val response: ListDeviceResponse =
                loginRepository.getDeviceList(
                        jwtToken,
                        userId,
                        appId,
                        deviceId
                )
        Log.d(TAG, response.toString())
        // Any other code counts as failure, and the server's resultMessage is passed to the view
        // unchanged.
        if (response.resultCode == Constants.RESULT_CODE_SUCCESS) {
          _deviceData.value = response.resultData
          deviceListListener?.onSuccess()
        } else {
          deviceListListener?.onFailed(response.resultMessage)
        }
      } catch (e: NoIntenetException) {
        Log.e(TAG,"NoInternetException-",e)
        deviceListListener?.onFailed(e.message!!)
      } catch (e: ServerUnreachableException) {
        Log.e(TAG,"ServerUnreachableException-",e)
        deviceListListener?.onFailed(e.message!!)
      } catch (e: ApiException) {
        Log.e(TAG,"ApiException",e)
        deviceListListener?.onFailed(e.message!!)
      } catch (e: Exception) {
        // The view gets only the generic message for unexpected errors, and the details go only to
        // the log.
        Log.e(TAG,"Exception-",e)
        deviceListListener?.onFailed("Something went wrong")
      }
    }
  }


  /**
   * Sends the enableDisable flag for the given device. On success it calls only
   * onSuccessMultiDevice and does not touch deviceData, so the view must call listDevice again to
   * see the change.
   */
  fun multiDeviceSelection(userId: String, deviceId: String, enableDisable: Boolean, appId: String) {
    val jwtToken: String? = preferenceProvider.getJWTToken()

    if (userId.isEmpty() ||
            userId.isEmpty() ||
            jwtToken.isNullOrEmpty() ||
            deviceId.isNullOrEmpty()
    ) {
      deviceListListener?.onFailed("Something went wrong")
      return
    }

    deviceListListener?.onStarted()

    Coroutines.main {
      try {
        val response: AbsoluteResponse =
                loginRepository.multiDeviceSelection(
                        jwtToken,
                        userId,
                        deviceId,
                        enableDisable,
                        appId
                )
        Log.d(TAG, response.toString())
        if (response.resultCode == Constants.RESULT_CODE_SUCCESS) {
          deviceListListener?.onSuccessMultiDevice()
        } else {
          deviceListListener?.onFailed(response.resultMessage)
        }
      } catch (e: NoIntenetException) {
        Log.e(TAG,"NoInternetException-",e)
        deviceListListener?.onFailed(e.message!!)
      } catch (e: ServerUnreachableException) {
        Log.e(TAG,"ServerUnreachableException-",e)
        deviceListListener?.onFailed(e.message!!)
      } catch (e: ApiException) {
        Log.e(TAG,"ApiException",e)
        deviceListListener?.onFailed(e.message!!)
      } catch (e: Exception) {
        Log.e(TAG,"Exception-",e)
        deviceListListener?.onFailed("Something went wrong")
      }
    }
  }

  /**
   * Also rejects an empty appId before starting. The repository call below takes appId before
   * deviceId, which differs from this method's parameter order.
   */
  fun logoutFromDevice(userId: String, deviceId: String, appId: String) {
    val jwtToken: String? = preferenceProvider.getJWTToken()

    if (userId.isEmpty() ||
            userId.isEmpty() ||
            jwtToken.isNullOrEmpty() ||
            deviceId.isNullOrEmpty() ||
            appId.isNullOrEmpty()
    ) {
      deviceListListener?.onFailed("Something went wrong")
      return
    }

    deviceListListener?.onStarted()

    Coroutines.main {
      try {
        val response: AbsoluteResponse =
                loginRepository.logoutFromDevice(
                        jwtToken,
                        userId,
                        appId,
                        deviceId
                )
        Log.d(TAG, response.toString())
        if (response.resultCode == Constants.RESULT_CODE_SUCCESS) {
          deviceListListener?.onSuccessRemovedDevice()
        } else {
          deviceListListener?.onFailed(response.resultMessage)
        }
      } catch (e: NoIntenetException) {
        Log.e(TAG,"NoInternetException-",e)
        deviceListListener?.onFailed(e.message!!)
      } catch (e: ServerUnreachableException) {
        Log.e(TAG,"ServerUnreachableException-",e)
        deviceListListener?.onFailed(e.message!!)
      } catch (e: ApiException) {
        Log.e(TAG,"ApiException",e)
        deviceListListener?.onFailed(e.message!!)
      } catch (e: Exception) {
        Log.e(TAG,"Exception-",e)
        deviceListListener?.onFailed("Something went wrong")
      }
    }
  }
}
