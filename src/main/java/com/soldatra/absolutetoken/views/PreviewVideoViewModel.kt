/*
 * Sends a user's identity document, address document and live video to the repository as one
 * multipart upload, and reports the outcome to a listener. updateUserDocs first checks its inputs
 * and the stored JWT. It then signals the start, builds the three file parts, calls the repository
 * and maps the result code or any caught exception to a listener callback. The listener must be
 * set before the call, or every callback is silently skipped.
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

class PreviewVideoViewModel(private val loginRepository: LoginRepository, private val preferenceProvider: PreferenceProvider) : ViewModel() {
    private val TAG = PreviewVideoViewModel::class.java.name
    var ekycRequestListener: EKYCRequestListener? = null
    fun updateUserDocs(userId: String?, pushId: String?, identityDoc: String?, addressDoc: String?, aLiveVideo: String?, appId: String?){
        val jwtToken = preferenceProvider.getJWTToken()
        // appId is not checked here, so it may be null or empty when it is passed on. A missing
        // value fails before onStarted, so no start callback comes before this failure.
        if(userId.isNullOrEmpty() || jwtToken.isNullOrEmpty() || pushId.isNullOrEmpty() || identityDoc.isNullOrEmpty() || addressDoc.isNullOrEmpty() || aLiveVideo.isNullOrEmpty()){
            ekycRequestListener?.onFailed("Something went wrong")
            return
        }

        ekycRequestListener?.onStarted()

        // Everything below runs in the block given to Coroutines.main, so outcomes are reported
        // through the listener rather than returned.
        Coroutines.main {
            try {
                // This !! cannot throw, because the check above has already returned on null.
                val identityF = File(identityDoc!!)
                // Each part keeps the local file's name and is sent under the field name given in
                // createFormData.
                val identityReqFile = RequestBody.create(MediaType.parse("image/*"), identityF)
                val identityBody = MultipartBody.Part.createFormData("identityDoc", identityF.name, identityReqFile)

                val addressF = File(addressDoc!!)
                val addressReqFile = RequestBody.create(MediaType.parse("image/*"), addressF)
                val addressBody = MultipartBody.Part.createFormData("addressDoc", addressF.name, addressReqFile)


                val videoF = File(aLiveVideo!!)
                val videoReqFile = RequestBody.create(MediaType.parse("video/*"), videoF)
                val videoBody = MultipartBody.Part.createFormData("aliveVideo", videoF.name, videoReqFile)


                val response = loginRepository.updateUserDocs(jwtToken, userId, pushId, identityBody, addressBody, videoBody,appId)

                Log.d(TAG, response.toString())
                // Any other code, including an unknown one, reaches onFailed with the server's
                // resultMessage.
                if (response.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    ekycRequestListener?.onSuccess()
                }
                else{
                    ekycRequestListener?.onFailed(response.resultMessage)
                }
            } catch (e: NoIntenetException) {
                Log.e(TAG, "NoInternetException-", e)
                ekycRequestListener?.onNoInternet()
            } catch (e: ServerUnreachableException) {
                Log.e(TAG, "ServerUnreachableException-", e)
                ekycRequestListener?.onFailed(e.message!!)
            } catch (e: ApiException) {
                Log.e(TAG, "ApiException", e)
                ekycRequestListener?.onFailed(e.message!!)
            } catch (e: Exception) {
                Log.e(TAG, "Exception-", e)
                ekycRequestListener?.onFailed("Something went wrong")
            }
        }
    }
}
