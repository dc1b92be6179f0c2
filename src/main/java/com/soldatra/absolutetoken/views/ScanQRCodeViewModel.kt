/*
 * Registers this device for a user after a QR code scan. It fetches registration data for the
 * scanned token, decrypts it with hiddenKey, and then either skips owner verification or gets a
 * JWT, activates the push token and stores license material. Outcomes go to scanQRCodeListener
 * instead of being returned, so the caller sets the listener and hiddenKey before calling
 * getRegistrationDetailsUsingToken. The server URL and JWT that method saves are read back by
 * initializeMT, and saveUser then writes the user, app and link rows through the repository.
 * Network and crypto failures are caught in each call and turned into onFailed or onNoInternet
 * callbacks.
 */
package com.soldatra.absolutetoken.views

import android.util.Base64
import android.util.Log

import androidx.lifecycle.ViewModel

import com.soldatra.absolutetoken.data.db.entity.AppDetails
import com.soldatra.absolutetoken.data.db.entity.UserDetails
import com.soldatra.absolutetoken.data.db.entity.UserWithApp
import com.soldatra.absolutetoken.data.network.response.AbsoluteResponse
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.RegistrationRepository
import com.soldatra.absolutetoken.utils.ApiException
import com.soldatra.absolutetoken.utils.Constants
import com.soldatra.absolutetoken.utils.Coroutines
import com.soldatra.absolutetoken.utils.CryptoSecurityException
import com.soldatra.absolutetoken.utils.NoIntenetException
import com.soldatra.absolutetoken.utils.ServerUnreachableException

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.spec.InvalidKeySpecException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import kotlin.text.Charsets

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the repository used for both network and database calls, and the preference store that
 * carries values from one registration step to the next.
 */
class ScanQRCodeViewModel(
    private val registrationRepository: RegistrationRepository,
    private val preferenceProvider: PreferenceProvider
):ViewModel() {

    /**
     * Tag for every Log call in this class.
     */
    private val TAG:String = ScanQRCodeViewModel::class.java.name
    /**
     * Every callback is made with ?., so if no listener is set, results and errors are dropped
     * without notice.
     */
    var scanQRCodeListener:ScanQRCodeListener?= null
    /**
     * Base64 key text handed to decryptText; if it is null or empty,
     * getRegistrationDetailsUsingToken fails at its input check.
     */
    var hiddenKey: String?= null

    /**
     * Endpoint URLs are built by appending the endpoint name straight onto serverUrl, so serverUrl
     * must already end with its separator; a base ending in "/" plus "getJWTToken" gives the JWT
     * endpoint.
     */
    fun getRegistrationDetailsUsingToken(serverUrl: String?,
                                         token: String?,
                                         deviceId: String?,
                                         deviceName: String?,
                                         deviceVersion: String?)
    {

        // All five arguments and hiddenKey must be non-empty, otherwise the method fails at once
        // without calling onStarted.
        if(!serverUrl.isNullOrEmpty() && !token.isNullOrEmpty() && !hiddenKey.isNullOrEmpty()
                && !deviceId.isNullOrEmpty() && !deviceName.isNullOrEmpty() && !deviceVersion.isNullOrEmpty()){
            // Called before the coroutine starts so the UI can show progress; each path below ends
            // in exactly one further callback.
            scanQRCodeListener?.onStarted()
            Coroutines.main {
                try {
                    // Every response in this method is judged only by comparing resultCode with
                    // Constants.RESULT_CODE_SUCCESS.
                    val response = registrationRepository.getRegistrationDetailsUsingToken(serverUrl + "getRegistrationDetailsUsingToken",token)
                    Log.d(TAG, "getRegistrationDetailsUsingToken:$response")

                    response.let {
                        if(response.resultCode == Constants.RESULT_CODE_SUCCESS){
                            it.resultData.let {
                                // decryptText turns cryptographic failures into
                                // CryptoSecurityException, which the handler below reports only as
                                // a generic message.
                                val decryptedData = decryptText(it,this.hiddenKey!!)
                                // A body that is not valid JSON throws JSONException, which
                                // reaches the final Exception handler.
                                val jsonData = JSONObject(decryptedData)
                                if(decryptedData.isNullOrEmpty()){
                                    scanQRCodeListener?.onFailed("Mutual authentication failed")
                                } else {
                                    // getBoolean and getString throw JSONException when a key is
                                    // absent, so every field read here is required.
                                    val supressRegCode: Boolean= jsonData.getBoolean("supressRegcode")
                                    val userId= jsonData.getString("userId")
                                    val phone= jsonData.getString("phone")
                                    val email= jsonData.getString("email")
                                    val appId= jsonData.getString("appId")
                                    val appLogo= jsonData.getString("appLogo")

                                    // appName is the only optional field; when it is absent, the
                                    // app is named by its id.
                                    val appName: String = if (jsonData.has("appName")) jsonData.getString("appName") else appId
                                    // This object is passed to the listener callbacks and comes
                                    // back later as the input to initializeMT and saveUser.
                                    val userDetails= HomeUserDetails(userId,email,phone,appId,appName,appLogo)

                                    //userId and appId must be present
                                    if((userId.isNotEmpty()) && (appId.isNotEmpty())){

                                        // Looks up the (userId, appId) pair locally; an existing
                                        // pair stops the flow so no second registration is made.
                                        val user = registrationRepository.getUser(userId,appId)
                                        //if already record exists
                                        if(user != null) {
                                            scanQRCodeListener?.onUserAlreadyRegistered()
                                        } else {
                                            //if supressRegcode == false then do not perform all these steps otherwise do it
                                            if(supressRegCode) {
                                                //get jwt token
                                                val getJwtResponse = registrationRepository.getJWTToken(serverUrl + "getJWTToken", userId)
                                                Log.d(TAG, "getJWTTokenResponse:${getJwtResponse.resultCode}")

                                                // The JWT response's resultData is the token itself;
                                                // it authorizes the next two calls and is saved at
                                                // the end.
                                                if (getJwtResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                                                    // If no device token is stored, the !! below throws,
                                                    // and the generic handler reports "Something went
                                                    // wrong".
                                                    val pushToken = preferenceProvider.getDeviceToken()
                                                    val activatePushResponse  =
                                                        registrationRepository.activatePushToken(serverUrl + "activatePushToken",
                                                            getJwtResponse.resultData,
                                                            userId,pushToken!!,"1",deviceName,deviceId,deviceVersion,appId)
                                                    Log.d(TAG, "activatePusResponse:$activatePushResponse")
                                                    // Each request runs only after the one before it
                                                    // succeeds, so the listener gets the resultMessage
                                                    // of the first step that failed.
                                                    if(activatePushResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                                                        //handle mticenseKey
                                                        val getLicenseKeyResponse = registrationRepository.getMobileTrustLicenseKey(serverUrl + "getLicenseKey"
                                                                ,getJwtResponse.resultData,"1",appId)
                                                        Log.d(TAG, "licenseResponse:${getLicenseKeyResponse.resultCode}")

                                                        if (getLicenseKeyResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                                                            // In this branch the server URL is saved only after
                                                            // all three requests succeed, so a partial failure
                                                            // stores nothing.
                                                            preferenceProvider.saveServerUrl(serverUrl)
                                                            // resultData holds "license,publicKey"
                                                            val value = getLicenseKeyResponse.resultData.split(",")

                                                            // resultData is split on commas; index 0 is the
                                                            // license and index 1 the public key, both stored
                                                            // under "userId_appId" (user "u1" with app "a2"
                                                            // gives "u1_a2"). If there is no comma, value[1]
                                                            // throws and the generic handler reports it.
                                                            preferenceProvider.saveMTLicense(value[0], "${userId}_${appId}")
                                                            preferenceProvider.saveMTPublicKey(value[1], "${userId}_${appId}")
                                                            preferenceProvider.saveJWTToken(getJwtResponse.resultData)
                                                            // Hands control back to the listener with the
                                                            // details, after the license, public key and JWT are
                                                            // stored.
                                                            scanQRCodeListener?.doInitializeOffline(userDetails)
                                                        } else {
                                                            scanQRCodeListener?.onFailed(getLicenseKeyResponse.resultMessage)
                                                        }
                                                    } else {
                                                        scanQRCodeListener?.onFailed(activatePushResponse.resultMessage)
                                                    }
                                                } else {
                                                    scanQRCodeListener?.onFailed(getJwtResponse.resultMessage)
                                                }
                                            } else {
                                                // In this branch no JWT is fetched; only the server
                                                // URL is saved, so initializeMT later reads whatever
                                                // JWT the preference store already holds.
                                                preferenceProvider.saveServerUrl(serverUrl)
                                                scanQRCodeListener?.onByPassOwnerVerification(userDetails)
                                            }

                                        }
                                    } else {
                                        // Reached when the decrypted JSON has an empty userId or
                                        // appId.
                                        scanQRCodeListener?.onFailed("Something went wrong")
                                    }
                                }

                            }
                        } else {
                            // The first request failed, so its own message is reported.
                            scanQRCodeListener?.onFailed(response.resultMessage)
                        }
                    }



                } catch (e : NoIntenetException){
                    // The specific exceptions must stay above the Exception catch, or they would
                    // be caught by it first. A missing connection here calls onNoInternet, while
                    // initializeMT reports the same case through onFailed.
                    Log.e(TAG,"NoInternetException-",e)
                    scanQRCodeListener?.onNoInternet()
                } catch (e: ServerUnreachableException){
                    Log.e(TAG,"ServerUnreachableException-",e)
                    // Relies on these custom exceptions always carrying a message; a null message
                    // would throw again inside the handler.
                    scanQRCodeListener?.onFailed(e.message!!)
                } catch (e: ApiException){
                    Log.e(TAG,"ApiException",e)
                    scanQRCodeListener?.onFailed(e.message!!)
                } catch (e: CryptoSecurityException){
                    Log.e(TAG,"CryptoSecurityException-",e)
                    // The crypto exception name is only logged; the user sees the generic text.
                    scanQRCodeListener?.onFailed("Something went wrong")
                } catch (e: Exception){
                    Log.e(TAG,"Exception-",e)
                    scanQRCodeListener?.onFailed("Something went wrong")
                }
            }
        } else {
            scanQRCodeListener?.onFailed("Something went wrong, Wrong input")
        }
    }

    //API Call : ActivateMobileToken
    fun initializeMT(homeUserDetails: HomeUserDetails?, payload:String?) {
        // onStarted fires before any validation, so an input failure below still follows an
        // onStarted.
        scanQRCodeListener?.onStarted()
        Coroutines.main {
            try {
                // The server URL and JWT come from the preference store, where
                // getRegistrationDetailsUsingToken saved them.
                var serverUrl:String?  = preferenceProvider.getServerUrl()
                var jwtToken:String? = preferenceProvider.getJWTToken()
                var userId:String ?= homeUserDetails?.userId
                // Every value needed for the request must be present; if any is missing, the
                // method reports failure without a network call.
                if(homeUserDetails != null && !userId.isNullOrEmpty() && !payload.isNullOrEmpty()
                    && !serverUrl.isNullOrEmpty() && !jwtToken.isNullOrEmpty()) {
                    val response: AbsoluteResponse = registrationRepository.activateMobileToken(serverUrl+"activateMobileToken",
                            jwtToken, userId, payload)
                    // On success the server's resultData is passed along with the same
                    // homeUserDetails, so the listener gets both together.
                    if(response.resultCode == Constants.RESULT_CODE_SUCCESS){
                        //return homeUserDetails with initialize_success
                        scanQRCodeListener?.onInitializeSuccess(homeUserDetails,response.resultData)
                    } else {
                        scanQRCodeListener?.onFailed(response.resultMessage)
                    }
                } else {
                    scanQRCodeListener?.onFailed("Something went wrong")
                }
            } catch (e: JSONException){
                Log.e(TAG,"JSONException()",e)
                scanQRCodeListener?.onFailed("Something went wrong")
            } catch (e : NoIntenetException){
                Log.e(TAG,"NoIntenetException-",e)
                scanQRCodeListener?.onFailed(e.message!!)
            } catch (e: ServerUnreachableException){
                Log.e(TAG,"ServerUnreachableException-",e)
                scanQRCodeListener?.onFailed(e.message!!)
            } catch (e: ApiException){
                Log.e(TAG,"ApiException()",e)
                scanQRCodeListener?.onFailed(e.message!!)
            } catch (e: Exception) {
                Log.e(TAG,"ServerUnreachableException-",e)
                // Falls back to the generic text when the exception has no message.
                scanQRCodeListener?.onFailed(e.message ?: "Something went wrong")
            }
        }
    }

    /**
     * Inserts the user row, then the app row, then the link row joining them, and reports success
     * only after all three calls return.
     */
    fun saveUser(homeUserDetails: HomeUserDetails?){
        //SaveUser
        homeUserDetails?.let { user ->
            if(!user.userId.isNullOrEmpty()) {
                Coroutines.io {
                    val userDetails = UserDetails(user.userId, user.phone,user.emailId,true)
                    val appDetails = AppDetails(user.appId,user.appName,user.appUrl)
                    val userWithApp = UserWithApp(user.userId, user.appId)
                    registrationRepository.insertUserDetails(userDetails)
                    registrationRepository.insertAppDetails(appDetails)
                    registrationRepository.insertUserWithApp(userWithApp)
                    // This callback is made inside the Coroutines.io block after the inserts; a
                    // null or empty userId skips the inserts and reports failure instead.
                    scanQRCodeListener?.onUserRegisterWithMTSuccess()
                }
            } else {
                scanQRCodeListener?.onFailed("Something went wrong")
            }
        } ?: scanQRCodeListener?.onFailed("Something went wrong")
    }

    /**
     * Returns null when the key is null or empty, and otherwise the decrypted text. Each listed
     * JCE exception is rethrown as a CryptoSecurityException named after it; any other exception
     * reaches the caller unchanged.
     */
    private fun decryptText(encryptedText: String, key:String?): String? {
        var plainText:String? = null
        if (!key.isNullOrEmpty()) {
            // Base64.DEFAULT decoding; input that is not valid Base64 throws
            // IllegalArgumentException, which is not mapped here.
            val decodedKey = Base64.decode(key, Base64.DEFAULT)
            try {
                val decryptedBytes = RSAEncryption().decrypt(decodedKey, encryptedText)
                // The decrypted bytes are read as UTF-8 text; a null result from decrypt throws at
                // !!, which is not mapped here.
                plainText = String(decryptedBytes!!, Charsets.UTF_8)
            } catch (e: BadPaddingException) {
                e.printStackTrace()
                throw CryptoSecurityException("BadPaddingException")
            } catch (e: IllegalBlockSizeException) {
                e.printStackTrace()
                throw CryptoSecurityException("IllegalBlockSizeException")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                throw CryptoSecurityException("NoSuchAlgorithmException")
            } catch (e: InvalidKeySpecException) {
                e.printStackTrace()
                throw CryptoSecurityException("InvalidKeySpecException")
            } catch (e: NoSuchProviderException) {
                e.printStackTrace()
                throw CryptoSecurityException("NoSuchProviderException")
            } catch (e: NoSuchPaddingException) {
                e.printStackTrace()
                throw CryptoSecurityException("NoSuchPaddingException")
            } catch (e: InvalidKeyException) {
                e.printStackTrace()
                throw CryptoSecurityException("InvalidKeyException")
            }
        }
        return plainText
    }

}
