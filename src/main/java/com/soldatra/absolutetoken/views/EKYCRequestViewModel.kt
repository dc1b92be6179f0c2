/*
 * Drives the eKYC request steps for a screen: fetching a JWT and reading text, uploading identity,
 * address and live-video files, and uploading a signature image. Each public method checks its
 * string inputs, calls onStarted, then runs the repository calls inside Coroutines.main and
 * reports one outcome through the optional ekycRequestListener. getJWTToken saves the token
 * through PreferenceProvider, and both upload methods read it back from there, so they end in
 * onFailed unless a token has been stored. Network and API errors become listener callbacks rather
 * than being thrown to the caller.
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

class EKYCRequestViewModel(
    private val loginRepository: LoginRepository,
    private val preferenceProvider: PreferenceProvider
) : ViewModel() {

    /**
     * Set from outside; every callback goes through ?., so with no listener attached the work
     * still runs but its outcome is dropped.
     */
    var ekycRequestListener: EKYCRequestListener? = null
    private val TAG = EKYCRequestViewModel::class.java.name

    fun getJWTToken(userId: String?, pushId: String?) {

        // A null or empty id ends the call with onFailed before onStarted, so a screen that waits
        // for onStarted to show progress only sees the failure.
        if (userId.isNullOrEmpty() || pushId.isNullOrEmpty()) {
            ekycRequestListener?.onFailed("Something went wrong")
            return
        }

        ekycRequestListener?.onStarted()

        Coroutines.main {

            try {
                // Only userId goes to the token request; pushId is first used in the reading-text
                // call.
                val jwtTokenResponse = loginRepository.getJWTToken(userId)
                if (jwtTokenResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    // The token is saved before the second request, so it stays stored even if
                    // fetching the reading text fails.
                    preferenceProvider.saveJWTToken(jwtTokenResponse.resultData)
                    val getReadingTextResponse = loginRepository.getReadingText(
                        jwtTokenResponse.resultData,
                        userId,
                        pushId
                    )

                    if (getReadingTextResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                        val readingText = getReadingTextResponse.resultData
                        // onSuccess takes no arguments, so the text is passed on through
                        // GlobalClass.readingText and is only set once this branch has run.
                        GlobalClass.readingText = readingText
                        ekycRequestListener?.onSuccess()
                    } else {
                        ekycRequestListener?.onFailed(getReadingTextResponse.resultMessage)
                    }

                } else {
                    ekycRequestListener?.onFailed(jwtTokenResponse.resultMessage)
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

    fun updateUserDocs(
        userId: String?,
        pushId: String?,
        identityDoc: String?,
        addressDoc: String?,
        aLiveVideo: String?,
        appId: String?
    ) {

        // Read before the check below, so a missing stored token gives the same generic onFailed
        // as a missing argument.
        val jwtToken = preferenceProvider.getJWTToken()

        // appId is not part of this check and is passed to the repository as given, possibly null.
        if (userId.isNullOrEmpty() || jwtToken.isNullOrEmpty() || pushId.isNullOrEmpty()
            || identityDoc.isNullOrEmpty() || addressDoc.isNullOrEmpty()
            || aLiveVideo.isNullOrEmpty()) {
            ekycRequestListener?.onFailed("Something went wrong")
            return
        }

        ekycRequestListener?.onStarted()

        Coroutines.main {

            try {

                // Only the path string is checked above; whether a file exists there is not
                // checked in this method.
                val identityCardFile = File(identityDoc)
                val requestIdentityCardBody =
                    RequestBody.create(MediaType.parse("image/*"), identityCardFile)
                // The form field names identityDoc, addressDoc and aliveVideo are what the server
                // receives, independent of the parameter names.
                val identityCard =
                    MultipartBody.Part.createFormData(
                        "identityDoc",
                        identityCardFile.name,
                        requestIdentityCardBody
                    )

                val rationCardFile = File(addressDoc)
                val requestRationCardBody =
                    RequestBody.create(MediaType.parse("image/*"), rationCardFile)
                val rationCard =
                    MultipartBody.Part.createFormData(
                        "addressDoc",
                        rationCardFile.name,
                        requestRationCardBody
                    )

                val liveVideoFile = File(aLiveVideo)
                val requestLiveVideoBody =
                    RequestBody.create(MediaType.parse("video/*"), liveVideoFile)
                val liveVideo =
                    MultipartBody.Part.createFormData(
                        "aliveVideo",
                        liveVideoFile.name,
                        requestLiveVideoBody
                    )
                
                // All three parts and the stored token go out in a single repository call, so the
                // listener gets one outcome for the whole upload.
                val userDocResponse = loginRepository.updateUserDocs(
                    jwtToken,
                    userId,
                    pushId,
                    identityCard,
                    rationCard,
                    liveVideo,
                    appId
                )


                // The full response is logged at debug level before its result code is checked.
                Log.d(TAG, userDocResponse.toString())

                // Only a result code equal to RESULT_CODE_SUCCESS counts as success; any other
                // code forwards the server's resultMessage to onFailed.
                if (userDocResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    ekycRequestListener?.onSuccess()
                } else {
                    ekycRequestListener?.onFailed(userDocResponse.resultMessage)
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

    fun updateSignature(
        userId: String?,
        pushId: String?,
        signature: String?,
        appId: String?
    ) {

        // Same stored-token rule as updateUserDocs: without a saved token the call fails before
        // onStarted.
        val jwtToken = preferenceProvider.getJWTToken()

        if (userId.isNullOrEmpty() || jwtToken.isNullOrEmpty() || pushId.isNullOrEmpty()
            || signature.isNullOrEmpty()) {
            ekycRequestListener?.onFailed("Something went wrong")
            return
        }

        ekycRequestListener?.onStarted()

        Coroutines.main {

            try {

                val userSignatureFile = File(signature)
                val requestUserSignatureFileBody =
                    RequestBody.create(MediaType.parse("image/*"), userSignatureFile)
                val userSignature =
                    MultipartBody.Part.createFormData(
                        "signature",
                        userSignatureFile.name,
                        requestUserSignatureFileBody
                    )
                
                val handSignatureResponse = loginRepository.updateHandSignature(
                    jwtToken,
                    userId,
                    pushId,
                    userSignature,
                    appId
                )


                Log.d(TAG, handSignatureResponse.toString())

                // Success and failure are reported exactly as in updateUserDocs, with no response
                // data passed to the listener.
                if (handSignatureResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    ekycRequestListener?.onSuccess()
                } else {
                    ekycRequestListener?.onFailed(handSignatureResponse.resultMessage)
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
