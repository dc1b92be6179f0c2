package com.soldatra.absolutetoken.views

/**
 * Reports the progress and result of pushing the signature OTP.
 */
interface SignatureOTPListener {
    //Called when the request starts
    fun onStarted()

    //Called when the request fails
    fun onFailed(message: String)

    //Called when the request succeeds
    fun onSuccess()
}
