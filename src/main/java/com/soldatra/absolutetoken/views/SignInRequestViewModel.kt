/*
 * Drives three push sign-in calls through LoginRepository and reports each outcome to an optional
 * PushRequestListener. getJWTToken stores the returned token in PreferenceProvider, and
 * approveTransaction and itsNotMe read that token back, so without a stored non-empty token both
 * fail at once. Each call follows the same path: check inputs, signal onStarted, run the
 * repository call inside Coroutines.main, and then map a success code, a failure code or an
 * exception to one listener callback.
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

class SignInRequestViewModel(
    private val loginRepository: LoginRepository,
    private val preferenceProvider: PreferenceProvider
) : ViewModel() {

    /**
     * Every callback goes through a safe call, so while this is null, results and errors are
     * dropped without notice.
     */
    var pushRequestListener: PushRequestListener? = null
    private val TAG: String = SignInRequestViewModel::class.java.name

    /**
     * Fetches a token for userId and saves it for the two push actions below.
     */
    fun getJWTToken(userId: String?) {

        // Rejection happens before onStarted, so in this case the listener gets onFailed without a
        // matching onStarted.
        if (userId.isNullOrEmpty()) {
            pushRequestListener?.onFailed("Something went wrong")
            return
        }
        pushRequestListener?.onStarted()
        Coroutines.main {
            try {
                val response = loginRepository.getJWTToken(userId)
                // Only an exact match with Constants.RESULT_CODE_SUCCESS counts as success, and
                // any other code forwards the server's resultMessage to onFailed.
                if (response.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    // The token is saved before onSuccess, so approveTransaction or itsNotMe
                    // called from that callback can already read it.
                    preferenceProvider.saveJWTToken(response.resultData)
                    pushRequestListener?.onSuccess()
                }
                else{
                    pushRequestListener?.onFailed(response.resultMessage)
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


    /**
     * Approves a pending push request, and success reports through onSuccessApprove rather than
     * onSuccess.
     */
    fun approveTransaction(
            userId: String?,
            pushId: String?,
            deviceId: String?,
            otp: String?,
            pushPlus: String?,
            appId: String?
    ) {

        // The stored token is checked together with the ids, so an empty token from an earlier
        // getJWTToken failure stops the call here.
        val jwtToken = preferenceProvider.getJWTToken()
        // otp, pushPlus and appId are not checked and reach the repository even when they are null
        // or empty.
        if (userId.isNullOrEmpty() || pushId.isNullOrEmpty() || deviceId.isNullOrEmpty() || jwtToken.isNullOrEmpty()) {
            pushRequestListener?.onFailed("Something went wrong")
            return
        }
        pushRequestListener?.onStarted()
        Coroutines.main {
            try {
                val response = loginRepository.approvePushRequest(jwtToken, userId, pushId, deviceId, otp, pushPlus, appId)
                if (response.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    pushRequestListener?.onSuccessApprove()
                }

                else{
                    pushRequestListener?.onFailed(response.resultMessage)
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

    /**
     * Rejects a push request as not made by this user, with the same token and id checks as
     * approveTransaction but no otp or pushPlus.
     */
    fun itsNotMe(
            userId: String?,
            pushId: String?,
            deviceId: String?,
            appId: String?
    ) {
        val jwtToken = preferenceProvider.getJWTToken()
        if (userId.isNullOrEmpty() || pushId.isNullOrEmpty() || deviceId.isNullOrEmpty() || jwtToken.isNullOrEmpty()) {
            pushRequestListener?.onFailed("Something went wrong")
            return
        }
        pushRequestListener?.onStarted()
        Coroutines.main {
            try {
                val response = loginRepository.itsNotMe(jwtToken, userId, pushId, deviceId, appId)
                if (response.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    // A successful rejection has its own callback, so the listener can tell it
                    // apart from an approval.
                    pushRequestListener?.onSuccessItsNotMe()
                }
                else{
                    pushRequestListener?.onFailed(response.resultMessage)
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
