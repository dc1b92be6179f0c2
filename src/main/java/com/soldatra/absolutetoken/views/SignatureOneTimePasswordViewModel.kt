/*
 * Sends an SOTP and SOTP-plus pair for a user to the server through LoginRepository and reports
 * the outcome to a SignatureOTPListener. The listener must be set before pushSOTPPlus is called,
 * since every result is delivered only through it. The access token comes from PreferenceProvider
 * and is checked together with the inputs before any request starts.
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

class SignatureOneTimePasswordViewModel(
    private val loginRepository: LoginRepository,
    private val preferenceProvider: PreferenceProvider
) : ViewModel() {

    var signatureOTPListener: SignatureOTPListener? = null
    private val TAG = SignatureOneTimePasswordViewModel::class.java.name

    fun pushSOTPPlus(userId: String?, sotp: String?, sotpPlus: String?, appId: String?) {

        val accessToken = preferenceProvider.getJWTToken()
        // appId is not part of this check and is passed on even when null. An empty userId, for
        // example, calls onFailed at once without a request.
        if ((accessToken.isNullOrEmpty()) || (userId.isNullOrEmpty()) || (sotp.isNullOrEmpty()) || (sotpPlus.isNullOrEmpty())) {
            signatureOTPListener?.onFailed("Something went wrong")
            return
        }

        Coroutines.main {
            try {
                val pushSOTPProtocol = loginRepository.pushSOTPPlus(accessToken, userId, sotp, sotpPlus, "1", appId)
                // Only a resultCode equal to RESULT_CODE_SUCCESS counts as success; any other code
                // passes the server's resultMessage to onFailed.
                if (pushSOTPProtocol.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    signatureOTPListener?.onSuccess()
                } else {
                    signatureOTPListener?.onFailed(pushSOTPProtocol.resultMessage)
                }
            } catch (e: NoIntenetException) {
                Log.e(TAG, "NoInternetException-", e)
                signatureOTPListener?.onFailed(e.message!!)
            }  catch (e: ServerUnreachableException) {
                Log.e(TAG, "ServerUnreachableException-", e)
                signatureOTPListener?.onFailed(e.message!!)
            } catch (e: ApiException) {
                Log.e(TAG, "ApiException", e)
                signatureOTPListener?.onFailed(e.message!!)
            } catch (e: Exception) {
                Log.e(TAG, "Exception-", e)
                signatureOTPListener?.onFailed("Something went wrong")
            }
        }
    }
}
