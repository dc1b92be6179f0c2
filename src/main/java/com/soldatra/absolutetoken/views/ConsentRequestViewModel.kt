/*
 * Handles the network actions for a push consent request: getting a JWT for a user, approving a
 * pending push, and rejecting it with "it's not me". Each action checks its inputs, calls
 * onStarted on the listener, then runs the repository call through Coroutines.main and turns the
 * result or any exception into listener callbacks. getJWTToken saves the token through the
 * preference provider. The other two actions read that token back, so they fail early unless it
 * has been stored first.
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

class ConsentRequestViewModel(private val loginRepository: LoginRepository, private val preferenceProvider: PreferenceProvider) : ViewModel() {

    private val TAG = ConsentRequestViewModel::class.java.getName()

    /**
     * The view sets this listener. While it is null, every started, success and failure signal is
     * dropped.
     */
    var pushRequestListener: PushRequestListener? = null

    fun getJWTToken(userId: String?){
        // A null or empty id returns here, so the listener gets onFailed without an onStarted
        // before it.
        if(userId.isNullOrEmpty()){
            pushRequestListener?.onFailed("Something went wrong")
            return
        }
        pushRequestListener?.onStarted()
        Coroutines.main(){
            try{
                val response = loginRepository.getJWTToken(userId)
                // Only the success result code counts as success. Any other code passes the
                // server's resultMessage to onFailed.
                if(response.resultCode == Constants.RESULT_CODE_SUCCESS){
                    // Stores resultData so that approveTransaction and itsNotMe can send it with
                    // their requests.
                    preferenceProvider.saveJWTToken(response.resultData)
                    pushRequestListener?.onSuccess()
                }else{
                    pushRequestListener?.onFailed(response.resultMessage)
                }
            }catch (e:NoIntenetException){
                Log.e(TAG,"NoInternetException-",e)
                pushRequestListener?.onNoInternet()
            }catch (e:ServerUnreachableException){
                Log.e(TAG,"ServerUnreachableException-",e)
                pushRequestListener?.onFailed(e.message!!)
            }catch (e:ApiException){
                Log.e(TAG,"ApiException",e)
                pushRequestListener?.onFailed(e.message!!)
            }catch(e:Exception){
                Log.e(TAG,"Exception-",e)
                pushRequestListener?.onFailed("Something went wrong")
            }
        }
    }

    fun approveTransaction(userId:String?,pushId:String?,deviceId:String?,otp:String?,pushPlus: String?,appId: String?) {
        // The token is read before the checks, so a missing or empty saved token stops the call
        // just like a missing id.
        val jwtToken = preferenceProvider.getJWTToken()
        // otp, pushPlus and appId are not checked here and may reach the repository as null or
        // empty.
        if(userId.isNullOrEmpty() || pushId.isNullOrEmpty() || deviceId.isNullOrEmpty() || jwtToken.isNullOrEmpty()){
            pushRequestListener?.onFailed("Something went wrong")
            return
        }
        pushRequestListener?.onStarted()
        Coroutines.main() {
            try {
                val response = loginRepository.approvePushRequest(jwtToken,userId,pushId,deviceId,otp,pushPlus,appId)
                // On success no data is saved, unlike getJWTToken. The listener only gets the
                // approve-specific callback.
                if (response.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    pushRequestListener?.onSuccessApprove()
                } else {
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

    fun itsNotMe(userId:String?,pushId:String?,deviceId:String?,appId: String?) {
        val jwtToken = preferenceProvider.getJWTToken()
        // appId is not checked and is passed to the repository as given.
        if(userId.isNullOrEmpty() || pushId.isNullOrEmpty() || deviceId.isNullOrEmpty() || jwtToken.isNullOrEmpty()){
            pushRequestListener?.onFailed("Something went wrong")
            return
        }
        pushRequestListener?.onStarted()
        Coroutines.main() {
            try {
                val response = loginRepository.itsNotMe(jwtToken,userId,pushId,deviceId,appId)
                if (response.resultCode == Constants.RESULT_CODE_SUCCESS) {
                    // Success uses its own callback, so the view can tell a rejection from an
                    // approval.
                    pushRequestListener?.onSuccessItsNotMe()
                } else {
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
