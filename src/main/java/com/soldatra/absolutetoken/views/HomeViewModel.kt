/*
 * Backs the home screen by exposing the stored user–app list from LoginRepository and reporting
 * network outcomes to an attached HomeListener. getJWTToken fetches a token, checks the device
 * with it, and saves it only when both steps succeed. removeUser deletes a stored user on an IO
 * coroutine. The listener is nullable and set from outside, so callbacks are dropped if none is
 * attached.
 */
package com.soldatra.absolutetoken.views

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.soldatra.absolutetoken.data.db.entity.UserAppCrossRef
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository
import com.soldatra.absolutetoken.utils.ApiException
import com.soldatra.absolutetoken.utils.Constants
import com.soldatra.absolutetoken.utils.Coroutines
import com.soldatra.absolutetoken.utils.NoIntenetException
import com.soldatra.absolutetoken.utils.ServerUnreachableException

class HomeViewModel(private val loginRepository: LoginRepository,
                    private val preferenceProvider: PreferenceProvider) : ViewModel() {

    var homeListener: HomeListener? = null
    private val TAG = HomeViewModel::class.java.name

    /**
     * Returns the repository's LiveData unchanged for the caller to observe.
     */
    fun getAllUsers() : LiveData<List<UserAppCrossRef>> {
        return loginRepository.getAllUserDetails()
    }

    /**
     * An empty userId or a null or empty deviceId fails before onStarted is called. viewType is
     * passed through untouched to onSuccess.
     */
    fun getJWTToken( userDetails: HomeUserDetails, viewType: Int, deviceId: String?) {
        if(userDetails.userId.isEmpty() || deviceId.isNullOrEmpty()){
            homeListener?.onFailed("Something went wrong")
            return
        }
        homeListener?.onStarted()
        Coroutines.main {
            val userId = userDetails.userId
            try {
                val result =  loginRepository.getJWTToken(userId)
                // resultData from the token call is used as the token for the device check. Only
                // if both result codes equal RESULT_CODE_SUCCESS is it saved, so a failed device
                // check leaves the stored token as it was.
                if(result.resultCode == Constants.RESULT_CODE_SUCCESS){
                    //Check with new and current deviceid.
                    val deviceResult = loginRepository.getCurrentDeviceStatus( result.resultData, userId, deviceId, userDetails.appId)
                    if(deviceResult.resultCode == Constants.RESULT_CODE_SUCCESS){
                        //Save JWT token.
                        preferenceProvider.saveJWTToken(result.resultData)
                        homeListener?.onSuccess(userDetails, viewType)
                    }else{
                        homeListener?.onFailed(deviceResult.resultMessage)
                    }
                } else {
                    homeListener?.onFailed(result.resultMessage)
                }
            } catch (e: NoIntenetException){
                Log.e(TAG, "NoInternetException-", e)
                homeListener?.onNoInternet()
            }catch (e: ServerUnreachableException){
                Log.e(TAG, "ServerUnreachableException-", e)
                homeListener?.onFailed(e.message!!)
            }catch (e: ApiException){
                Log.e(TAG, "ApiException", e)
                homeListener?.onFailed(e.message!!)
            }catch (e: Exception){
                Log.e(TAG, "Exception-", e)
                homeListener?.onFailed("Something went wrong")
            }
        }
    }

    /**
     * Returns early only when both ids are empty, so a call with one empty id still reaches
     * deleteUserDetails.
     */
    fun removeUser(userId: String, appId: String){
        if(userId.isEmpty() && appId.isEmpty()){
            homeListener?.onFailed("Something went wrong")
            return
        }
        // The delete runs through Coroutines.io, and its result is only logged; the listener gets
        // no success callback.
        Coroutines.io {
            loginRepository.deleteUserDetails(userId, appId).also {
                Log.d("deleteUserDetails", "" +it)
            }
        }
    }
}
