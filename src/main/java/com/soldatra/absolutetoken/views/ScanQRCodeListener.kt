package com.soldatra.absolutetoken.views

/**
 * Reports each step of registering an account from a QR code or a typed server URL and token.
 */
interface ScanQRCodeListener {
    fun onStarted()
    fun onFailed(message: String)
    fun onNoInternet()
    fun onUserAlreadyRegistered()
    fun onByPassOwnerVerification(homeUserDetails: HomeUserDetails)
    fun doInitializeOffline(homeUserDetails: HomeUserDetails)
    fun onInitializeSuccess(homeUserDetails: HomeUserDetails, onConfirmPayload: String)
    fun onUserRegisterWithMTSuccess()
}
