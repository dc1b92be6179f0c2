/*
 * Uploads a handwritten signature image, given as a file path, through the login repository and
 * reports the outcome to an optional listener. The JWT token comes from the preference provider.
 * Missing inputs fail at once, before any request is made. Otherwise the upload runs inside
 * Coroutines.main, and each kind of exception maps to its own listener callback.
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

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SignatureViewModel(
    private val loginRepository: LoginRepository,
    private val preferenceProvider: PreferenceProvider
) :
    ViewModel() {
    private val TAG = SignatureViewModel::class.java.name
    var ekycRequestListener: EKYCRequestListener? = null

    /**
     * appId is not checked against null or empty and is passed to the repository as given.
     */
    fun updateSignature(userId: String?, pushId: String?,signature: String?, appId: String?) {
        val tokenID= preferenceProvider.getJWTToken()
        if (userId.isNullOrEmpty() || tokenID.isNullOrEmpty()
            || pushId.isNullOrEmpty()|| signature.isNullOrEmpty()
        ) {
            ekycRequestListener?.onFailed("Something went wrong")
            return
        }
        // onStarted fires only after validation passes. Each path through the coroutine then ends
        // with one call: onSuccess, onFailed or onNoInternet.
        ekycRequestListener?.onStarted()
        Coroutines.main {
            try {
                val file = File(signature)
                val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
                val body = MultipartBody.Part.createFormData("signature", file.name, requestFile)

                val response = loginRepository.updateHandSignature(
                    tokenID,
                    userId,pushId,
                    body,
                    appId
                )
                Log.d(TAG, response.toString())
                // Only an exact match with Constants.RESULT_CODE_SUCCESS counts as success. Any
                // other code forwards the server's resultMessage.
                if (response.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    ekycRequestListener?.onSuccess()
                } else {
                    ekycRequestListener?.onFailed(response.resultMessage)
                }
            } catch (e: NoIntenetException) {
                Log.e(TAG, "NoInternetException-", e)
                ekycRequestListener?.onNoInternet()
            }catch (sue: ServerUnreachableException) {
                Log.e(TAG, "ServerUnreachableException-", sue)
                ekycRequestListener?.onFailed(sue.message!!)
            }catch (e: ApiException) {
                Log.e(TAG, "ApiException", e)
                ekycRequestListener?.onFailed(e.message!!)
            } catch (e: Exception) {
                Log.e(TAG, "Exception-", e)
                ekycRequestListener?.onFailed("Something went wrong")
            }
        }
    }
}
