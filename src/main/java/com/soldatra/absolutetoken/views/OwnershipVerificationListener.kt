package com.soldatra.absolutetoken.views

/**
 * Reports each step of the ownership verification: code sent, code verified, external IP,
 * endpoint details, token activation and the saved account.
 */
interface OwnershipVerificationListener {
    fun onStarted()
    fun onFailed(message: String)
    fun onSuccess()
    fun onOTPVerifySuccess()
    fun onExternalIpSuccess(ip: String)
    fun onReceiveEndpointDetails(userId: String, appId: String)
    fun onInitializeSuccess(payload: String)
    fun onConfirmSuccess()
}
