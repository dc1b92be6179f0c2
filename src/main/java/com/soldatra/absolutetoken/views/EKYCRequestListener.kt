package com.soldatra.absolutetoken.views

/*Interface to report the status and response of the API call.*/
interface EKYCRequestListener {

    fun onStarted()
    fun onNoInternet()
    fun onSuccess()
    /**
     * The activity passes message on to its failure screen.
     */
    fun onFailed(message: String)
}
