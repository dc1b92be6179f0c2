package com.soldatra.absolutetoken.views

/**
 * Reports the sign-in, transaction and consent request calls: the JWT fetch, the approval and
 * "it's not me".
 */
interface PushRequestListener {
    fun onStarted()
    fun onFailed(message: String)
    fun onNoInternet()
    fun onSuccess()
    fun onSuccessApprove()
    fun onSuccessItsNotMe()
}
