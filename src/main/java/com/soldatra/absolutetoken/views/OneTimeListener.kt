package com.soldatra.absolutetoken.views

/**
 * Reports the progress and result of pushing the OTP.
 */
interface OneTimeListener {
    fun onStarted()
    fun onFailed(message: String)
    fun onSuccess()
}
