/*
 * Runs three server calls for a push-request screen: fetching and storing a JWT, approving a
 * request, and rejecting it as not made by the user. Each method checks its inputs, calls
 * onStarted, runs the repository call inside Coroutines.main and reports the outcome to
 * pushRequestListener. approveTransaction and itsNotMe read the JWT that getJWTToken saved through
 * preferenceProvider, so they fail at once unless a token was stored earlier. All three map errors
 * the same way: no internet goes to onNoInternet, everything else to onFailed.
 */
package com.soldatra.absolutetoken.views

import android.util.Log

import androidx.lifecycle.ViewModel

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository
import com.soldatra.absolutetoken.utils.ApiException
import com.soldatra.absolutetoken.utils.Constants
import com.soldatra.absolutetoken.utils.Coroutines
import com.soldatra.absolutetoken.utils.NoIntenetException
import com.soldatra.absolutetoken.utils.ServerUnreachableException

class ApproveRequestViewModel(private val loginRepository: LoginRepository,
                              private val preferenceProvider: PreferenceProvider) : ViewModel() {

    private val TAG = ApproveRequestViewModel::class.java.name
    /**
     * Callbacks are skipped while this is null, so the view must assign it before calling any
     * method to see results.
     */
    var pushRequestListener: PushRequestListener? = null

    fun getJWTToken(userId: String?) {

        // A null or empty userId fails before onStarted, so the view gets onFailed without a
        // preceding onStarted.
        if (userId.isNullOrEmpty()) {
            pushRequestListener?.onFailed("Something went wrong")
            return
        }

        pushRequestListener?.onStarted()

        Coroutines.main {
            try {
                val responseData = loginRepository.getJWTToken(userId)
                // Only a resultCode equal to Constants.RESULT_CODE_SUCCESS counts as success; any
                // other code forwards the server's resultMessage to onFailed.
                if (responseData.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    // The token is saved before onSuccess fires, so a listener that calls
                    // approveTransaction from onSuccess already finds it stored.
                    preferenceProvider.saveJWTToken(responseData.resultData)
                    Log.d(TAG, "JWT token saved")
                    pushRequestListener?.onSuccess()
                } else {
                    pushRequestListener?.onFailed(responseData.resultMessage)
                }
            } catch (e: NoIntenetException) {
                Log.e(TAG, "NoInternetException-", e)
                pushRequestListener?.onNoInternet()
            } catch (e: ServerUnreachableException) {
                Log.e(TAG, "ServerUnreachableException-", e)
                pushRequestListener?.onFailed(e.message!!)
            } catch (e: ApiException) {
                Log.e(TAG, "ApiException", e)
                pushRequestListener?.onFailed(e.message!!)
            } catch (e: Exception) {
                Log.e(TAG, "Exception-", e)
                pushRequestListener?.onFailed("Something went wrong")
            }
        }
    }

    fun approveTransaction(userId: String?, pushId: String?,
                           deviceId: String?, otp: String?,
                           pushPlus: String?, appId: String?) {

        // The token is read once, at call time and outside the coroutine, and passed to the
        // repository as is.
        val jwtToken = preferenceProvider.getJWTToken()

        // otp, pushPlus and appId are not checked and may reach the repository as null or empty.
        if (userId.isNullOrEmpty() || pushId.isNullOrEmpty() || deviceId.isNullOrEmpty()
                || jwtToken.isNullOrEmpty()) {
            pushRequestListener?.onFailed("Something went wrong")
            return
        }
        pushRequestListener?.onStarted()
        Coroutines.main {
            try {
                val responseData = loginRepository.approvePushRequest(jwtToken, userId,
                        pushId, deviceId, otp, pushPlus, appId)
                if (responseData.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    // Approval success uses its own callback, separate from onSuccess used for the
                    // token fetch.
                    pushRequestListener?.onSuccessApprove()
                } else {
                    pushRequestListener?.onFailed(responseData.resultMessage)
                }
            } catch (e: NoIntenetException) {
                Log.e(TAG, "NoInternetException-", e)
                pushRequestListener?.onNoInternet()
            } catch (e: ServerUnreachableException) {
                Log.e(TAG, "ServerUnreachableException-", e)
                pushRequestListener?.onFailed(e.message!!)
            } catch (e: ApiException) {
                Log.e(TAG, "ApiException", e)
                pushRequestListener?.onFailed(e.message!!)
            } catch (e: Exception) {
                Log.e(TAG, "Exception-", e)
                pushRequestListener?.onFailed("Something went wrong")
            }
        }
    }

    fun itsNotMe(userId: String?, pushId: String?,
                 deviceId: String?, appId: String?) {

        val jwtToken = preferenceProvider.getJWTToken()

        // appId is not checked here, unlike userId, pushId, deviceId and the stored token.
        if (userId.isNullOrEmpty() || pushId.isNullOrEmpty() || deviceId.isNullOrEmpty()
                || jwtToken.isNullOrEmpty()) {
            pushRequestListener?.onFailed("Something went wrong")
            return
        }
        pushRequestListener?.onStarted()
        Coroutines.main {
            try {
                val responseData = loginRepository.itsNotMe(jwtToken, userId,
                        pushId, deviceId, appId)
                if (responseData.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    // onSuccessItsNotMe lets the view tell a rejection apart from an approval or a
                    // token fetch.
                    pushRequestListener?.onSuccessItsNotMe()
                } else {
                    pushRequestListener?.onFailed(responseData.resultMessage)
                }
            } catch (e: NoIntenetException) {
                Log.e(TAG, "NoInternetException-", e)
                pushRequestListener?.onNoInternet()
            } catch (e: ServerUnreachableException) {
                Log.e(TAG, "ServerUnreachableException-", e)
                pushRequestListener?.onFailed(e.message!!)
            } catch (e: ApiException) {
                Log.e(TAG, "ApiException", e)
                pushRequestListener?.onFailed(e.message!!)
            } catch (e: Exception) {
                Log.e(TAG, "Exception-", e)
                pushRequestListener?.onFailed("Something went wrong")
            }
        }
    }
}
