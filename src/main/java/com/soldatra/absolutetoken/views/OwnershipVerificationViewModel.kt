/*
 * Runs the steps that prove a user owns a device for a given app, and reports each outcome through
 * an attached OwnershipVerificationListener instead of returning values. Most server steps go
 * through OwnerverifcationRepository, compare resultCode with Constants.RESULT_CODE_SUCCESS, and
 * on a mismatch pass the server's resultMessage to onFailed. The JWT token links the steps:
 * sendRegistrationCode fetches it and saves it in PreferenceProvider, while
 * reSendRegistrationCode, verifyCode, initializeMT and receiveEndpointDetails read it back, so
 * sendRegistrationCode has to succeed before them. verifyCode also needs a device token already in
 * preferences, and it stores a license and public key per user and app. saveUser writes the user,
 * the app and the link between them through the repository.
 */
package com.soldatra.absolutetoken.views

import android.util.Log
import androidx.lifecycle.ViewModel
import com.soldatra.absolutetoken.data.db.entity.AppDetails
import com.soldatra.absolutetoken.data.db.entity.UserDetails
import com.soldatra.absolutetoken.data.db.entity.UserWithApp
import com.soldatra.absolutetoken.data.network.RetrofitClient
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.OwnerverifcationRepository
import com.soldatra.absolutetoken.utils.ApiException
import com.soldatra.absolutetoken.utils.Constants
import com.soldatra.absolutetoken.utils.Coroutines
import com.soldatra.absolutetoken.utils.NoIntenetException
import com.soldatra.absolutetoken.utils.ServerUnreachableException
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OwnershipVerificationViewModel (private val ownerverifcationRepository: OwnerverifcationRepository, private val
preferenceProvider: PreferenceProvider) : ViewModel(){
    /**
     * Assigned from outside after construction. Every callback goes through ?., so events raised
     * while it is null are silently dropped.
     */
    var ownershipVerificationListener: OwnershipVerificationListener? = null
    /**
     * Fully qualified class name, used as the tag for the Log.e calls below.
     */
    val TAG = OwnershipVerificationViewModel::class.java.name

    /**
     * Two server calls in sequence: get a JWT for userId and save it, then ask for the
     * registration code using that token. A null or empty userId fails before onStarted, so the
     * listener gets onFailed without a matching onStarted.
     */
    fun sendRegistrationCode(userId : String?, appId: String) {
        if(userId.isNullOrEmpty()){
            ownershipVerificationListener?.onFailed("Something went wrong, Wrong input")
            return
        }
        ownershipVerificationListener?.onStarted()
        Coroutines.main {
            try {
                // First get JWT token from server using userid
                val jwtResponse = ownerverifcationRepository.getJWTToken(userId)
                // The token is saved only on success. On failure return@main leaves the coroutine
                // block, so no code request is sent with a missing token.
                if(jwtResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    // save JWT token
                    preferenceProvider.saveJWTToken(jwtResponse.resultData)
                } else {
                    ownershipVerificationListener?.onFailed(jwtResponse.resultMessage)
                    return@main
                }
                // then pass jwt token to send-registration-code service
                val sendRegistrationResponse = ownerverifcationRepository.sendRegistrationCode(jwtResponse.resultData, userId, appId)
                if(sendRegistrationResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    ownershipVerificationListener?.onSuccess()
                } else {
                    ownershipVerificationListener?.onFailed(sendRegistrationResponse.resultMessage)
                }
            } catch (e: NoIntenetException) {
                Log.e(TAG,"NoInternetException-", e)
                // The exception's own message is shown to the user for the three known exception
                // types.
                ownershipVerificationListener?.onFailed(e.message!!)
            }
            catch (e: ServerUnreachableException) {
                Log.e(TAG,"ServerUnreachableException-", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e : ApiException) {
                Log.e(TAG, "ApiException", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e : Exception) {
                // The catch-all comes after the specific types so they keep their own messages.
                // Any other error maps to this fixed text.
                Log.e(TAG, "Exception-", e)
                ownershipVerificationListener?.onFailed("Something went wrong")
            }
        }
    }

    /**
     * Sends the code again with the token that sendRegistrationCode saved, without fetching a new
     * one. If no token is stored, it fails with the same input error and onStarted is never
     * raised.
     */
    fun reSendRegistrationCode(userId: String?, appId: String) {
        val jwt_token = preferenceProvider.getJWTToken()
        if(userId.isNullOrEmpty() || jwt_token.isNullOrEmpty()) {
            ownershipVerificationListener?.onFailed("Something went wrong, Wrong input")
            return
        }
        ownershipVerificationListener?.onStarted()
        Coroutines.main {
            try {
                // pass saved jwt token to send-registration-code service
                val sendRegistrationResponse = ownerverifcationRepository.sendRegistrationCode(jwt_token, userId, appId)
                if(sendRegistrationResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    ownershipVerificationListener?.onSuccess()
                } else {
                    ownershipVerificationListener?.onFailed(sendRegistrationResponse.resultMessage)
                }
            } catch (e: NoIntenetException) {
                Log.e(TAG,"NoInternetException-", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            }
            catch (e: ServerUnreachableException) {
                Log.e(TAG,"ServerUnreachableException-", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e : ApiException) {
                Log.e(TAG, "ApiException", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e : Exception) {
                Log.e(TAG, "Exception-", e)
                ownershipVerificationListener?.onFailed("Something went wrong")
            }
        }
    }

    /**
     * Calls the remote API directly rather than through the repository. The request is enqueued
     * and answered in the callback, so failures of the call itself arrive in onFailure, not in the
     * catch blocks below.
     */
    fun getExternalIp() {
        ownershipVerificationListener?.onStarted()
        Coroutines.main {
            try {
                // get external ip
                val remoteApiInterface = RetrofitClient.getInstance().myApi
                remoteApiInterface.externalIP.enqueue(object: Callback<String> {
                    override fun onResponse(call: Call<String>?, response: Response<String>?) {
                        // Both a null response and a null body count as failure. Retrofit returns
                        // a null body for non-2xx responses, so server errors also end here.
                        val externalIp = response?.body()
                        if (externalIp == null) {
                            ownershipVerificationListener?.onFailed("Unable to get external ip")
                        } else {
                            ownershipVerificationListener?.onExternalIpSuccess(externalIp)
                        }
                    }

                    override fun onFailure(call: Call<String>?, t: Throwable?) {
                        Log.v("retrofit", "call failed")
                        ownershipVerificationListener?.onFailed("Unable to get external ip")
                    }
                })
            }
            catch (e: NoIntenetException) {
                Log.e(TAG,"NoInternetException-", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            }
            catch (e: ServerUnreachableException) {
                Log.e(TAG,"ServerUnreachableException-", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e : ApiException) {
                Log.e(TAG, "ApiException", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e : Exception) {
                Log.e(TAG, "Exception-", e)
                ownershipVerificationListener?.onFailed("Something went wrong")
            }
        }
    }

    /**
     * Runs three server steps in strict order, each only after the previous one succeeds: verify
     * the code, activate the push token with the stored device token, then fetch the license.
     * appId is not part of the empty check. A null appId throws at the !! below, and the catch-all
     * reports it as "Something went wrong".
     */
    fun verifyCode(userId: String?, code: String?, deviceId: String?, deviceVersion: String?, deviceName: String?, appId: String?) {
        val jwt_token = preferenceProvider.getJWTToken()
        val deviceToken = preferenceProvider.getDeviceToken()
        if(userId.isNullOrEmpty() || code.isNullOrEmpty() || jwt_token.isNullOrEmpty() || deviceToken.isNullOrEmpty()
                || deviceId.isNullOrEmpty() || deviceName.isNullOrEmpty() || deviceVersion.isNullOrEmpty()) {
            ownershipVerificationListener?.onFailed("Something went wrong, Wrong input")
            return
        }
        ownershipVerificationListener?.onStarted()
        Coroutines.main {
            try {
                // verify the registration code
                val verifyResponse = ownerverifcationRepository.verifyRegistrationCode(jwt_token, userId, code, appId!!)
                // A wrong or expired code stops the chain here, so no push token is activated for
                // an unverified user.
                if(verifyResponse.resultCode != Constants.RESULT_CODE_SUCCESS) {
                    ownershipVerificationListener?.onFailed(verifyResponse.resultMessage)
                    return@main
                }

                // if code verified successfully activate push token
                val activatePushTokenResponse = ownerverifcationRepository.activatePushToken(jwt_token, userId, deviceToken, "1",
                        deviceName, deviceId, deviceVersion, appId)
                if(activatePushTokenResponse.resultCode != Constants.RESULT_CODE_SUCCESS) {
                    ownershipVerificationListener?.onFailed(activatePushTokenResponse.resultMessage)
                    return@main
                }

                // if push token activated successfully, get mobile trust license key
                val licenseResponse = ownerverifcationRepository.getMobileTrustLicenseKey(jwt_token, "1", appId!!)
                if(licenseResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    // save license and public key
                    val mobileTrustDetails = licenseResponse.resultData.split(",")
                    // Both values are stored under a key made of userId and appId joined by an
                    // underscore. For userId "u42" and appId "a7" the key is "u42_a7", so each
                    // user and app pair keeps separate values.
                    preferenceProvider.saveMTLicense(mobileTrustDetails.get(0), "${userId}_${appId}")
                    preferenceProvider.saveMTPublicKey(mobileTrustDetails.get(1), "${userId}_${appId}")
                    // onOTPVerifySuccess fires only after the license and key are saved. onSuccess
                    // is used only by the code-sending methods.
                    ownershipVerificationListener?.onOTPVerifySuccess()
                } else {
                    ownershipVerificationListener?.onFailed(licenseResponse.resultMessage)
                }
            } catch (e: NoIntenetException) {
                Log.e(TAG,"NoInternetException-", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            }
            catch (e: ServerUnreachableException) {
                Log.e(TAG,"ServerUnreachableException-", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e : ApiException) {
                Log.e(TAG, "ApiException", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e : Exception) {
                Log.e(TAG, "Exception-", e)
                ownershipVerificationListener?.onFailed("Something went wrong")
            }
        }
    }

    /**
     * Unlike the methods above, the input check runs inside the coroutine after onStarted, and it
     * reports a generic message. The check also requires a stored server URL, even though only the
     * JWT token is sent on.
     */
    fun initializeMT(userId: String?, payload: String?, appId: String) {
        ownershipVerificationListener?.onStarted()
        Coroutines.main{
            try {
                val serverAddress = preferenceProvider.getServerUrl()
                val jwtToken = preferenceProvider.getJWTToken()
                if(userId.isNullOrEmpty() || payload.isNullOrEmpty() || serverAddress.isNullOrEmpty() || jwtToken.isNullOrEmpty()) {
                    ownershipVerificationListener?.onFailed("Something went wrong")
                    return@main
                }
                val activateMobileTokenResponse = ownerverifcationRepository.activateMobileToken(jwtToken, userId, payload,
                        appId)

                if(activateMobileTokenResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    // The server's resultData is passed unchanged to the listener for the caller
                    // to handle.
                    ownershipVerificationListener?.onInitializeSuccess(activateMobileTokenResponse.resultData)
                } else {
                    ownershipVerificationListener?.onFailed(activateMobileTokenResponse.resultMessage)
                }

            }
            catch (e: JSONException) {
                // JSONException is caught before the catch-all so it gets the fixed generic text
                // instead of its own message.
                Log.e(TAG, "JSONException()", e)
                ownershipVerificationListener?.onFailed("Something went wrong")
            } catch (e: NoIntenetException) {
                Log.e(TAG, "NoIntenetException-", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e: ServerUnreachableException) {
                Log.e(TAG, "ServerUnreachableException-", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e: ApiException) {
                Log.e(TAG, "ApiException()", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e: Exception) {
                Log.e(TAG, "ServerUnreachableException-", e)
                // Unlike the earlier methods, this catch-all passes on the exception's own message
                // when one exists, and falls back to the generic text only when it is null.
                ownershipVerificationListener?.onFailed(e.message ?: "Something went wrong")
            }
        }
    }

    /**
     * Local storage only: no onStarted and no server call. A null details object or an empty
     * userId fails immediately.
     */
    fun saveUser(homeUserDetails: HomeUserDetails?) {
        if(homeUserDetails==null || homeUserDetails.userId.isNullOrEmpty()) {
            ownershipVerificationListener?.onFailed("Something went wrong")
            return
        }
        // There is no try/catch here. If an insert throws, onConfirmSuccess is not reached, and
        // the listener is invoked from inside this io block.
        Coroutines.io {
            val userDetails = UserDetails(homeUserDetails.userId, homeUserDetails.phone, homeUserDetails.emailId, true)
            val appDetails = AppDetails(homeUserDetails.appId, homeUserDetails.appName, homeUserDetails.appUrl)
            // The link row holds the two ids, and it is inserted last, after the user and app
            // rows.
            val userWithApp = UserWithApp(homeUserDetails.userId, homeUserDetails.appId)
            ownerverifcationRepository.insertUserDetails(userDetails)
            ownerverifcationRepository.insertAppDetails(appDetails)
            ownerverifcationRepository.insertUserWithApp(userWithApp)
            ownershipVerificationListener?.onConfirmSuccess()
        }
    }

    /**
     * Sends device and network signals (IP addresses, root status, location, OS, timezone) for the
     * user and app to the server. On success it hands userId and appId back to the listener so the
     * caller can continue with the same pair.
     */
    fun receiveEndpointDetails(userId: String, intIP: String, extIP: String, rooted: Boolean, lattitude: String, longitude: String,
                               deviceId: String?, allowedOS: String, timezone: String, appId: String) {
        ownershipVerificationListener?.onStarted()
        Coroutines.main {
            try {
                // The token is asserted non-null rather than checked. If no token is stored, this
                // throws, and the last catch below reports it.
                val jwtToken = preferenceProvider.getJWTToken()!!
                val receiveEndpointDetailsResponse = ownerverifcationRepository.receiveEndpointDetails(jwtToken, userId, intIP, extIP,
                        rooted, lattitude, longitude, deviceId, allowedOS, timezone, appId)
                if(receiveEndpointDetailsResponse.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    ownershipVerificationListener?.onReceiveEndpointDetails(userId, appId)
                } else {
                    ownershipVerificationListener?.onFailed(receiveEndpointDetailsResponse.resultMessage)
                }
            }
            catch (e: JSONException) {
                Log.e(TAG, "JSONException()", e)
                ownershipVerificationListener?.onFailed("Something went wrong")
            } catch (e: NoIntenetException) {
                Log.e(TAG, "NoIntenetException-", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e: ServerUnreachableException) {
                Log.e(TAG, "ServerUnreachableException-", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e: ApiException) {
                Log.e(TAG, "ApiException()", e)
                ownershipVerificationListener?.onFailed(e.message!!)
            } catch (e: Exception) {
                // This catch-all handles every remaining exception type, not only
                // unreachable-server errors, despite the log label.
                Log.e(TAG, "ServerUnreachableException-", e)
                ownershipVerificationListener?.onFailed(e.message ?: "Something went wrong")
            }
        }
    }
}
