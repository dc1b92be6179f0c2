/*
 * Validates the stored JWT and the OTP inputs on the caller's thread. It then calls the repository
 * inside a main-dispatcher coroutine and turns the result code or any exception into an onSuccess
 * or onFailed call.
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

/**
 * Sends the OTP and its plus value with the stored JWT, reporting results through
 * oneTimeListener.
 */
class OneTimePasswordViewModel(
    private val loginRepository: LoginRepository,
    private val preferenceProvider: PreferenceProvider
) : ViewModel() {

    /**
     * Set by the screen before pushOTPPlus; while it is null, every outcome is silently dropped.
     */
    var oneTimeListener: OneTimeListener? = null
    private val TAG = OneTimePasswordViewModel::class.java.name

    fun pushOTPPlus(userId: String?, otp: String?, otpPlus: String?, appId: String?) {

        val accessToken = preferenceProvider.getJWTToken()
        // A null or empty token, user id, OTP or plus value fails before onStarted, so onFailed
        // arrives without a start; appId is not checked. isNullOrEmpty also smart-casts the four
        // values to non-null String for the call below.
        if ((accessToken.isNullOrEmpty()) || (userId.isNullOrEmpty()) || (otp.isNullOrEmpty()) || (otpPlus.isNullOrEmpty())) {
            oneTimeListener?.onFailed("Something went wrong")
            return
        }
        oneTimeListener?.onStarted()
        Coroutines.main {
            try {
                val pushOTPProtocol = loginRepository.pushOTPPlus(accessToken, userId, otp, otpPlus, "1", appId)
                // Any result code other than RESULT_CODE_SUCCESS passes the server's resultMessage
                // to onFailed.
                if (pushOTPProtocol.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    oneTimeListener?.onSuccess()
                } else {
                    oneTimeListener?.onFailed(pushOTPProtocol.resultMessage)
                }
            } catch (e: NoIntenetException) {
                Log.e(TAG, "NoInternetException-", e)
                oneTimeListener?.onFailed(e.message!!)
            } catch (e: ServerUnreachableException) {
                Log.e(TAG, "ServerUnreachableException-", e)
                oneTimeListener?.onFailed(e.message!!)
            } catch (e: ApiException) {
                Log.e(TAG, "ApiException", e)
                oneTimeListener?.onFailed(e.message!!)
            } catch (e: Exception) {
                // Reached only by exceptions that none of the clauses above match, which get a
                // fixed message instead of their own.
                Log.e(TAG, "Exception-", e)
                oneTimeListener?.onFailed("Something went wrong")
            }
        }
    }
}
