package com.soldatra.absolutetoken.utils

/**
 * Get Server Url Dialog Callback Interface
 */
interface GetServerUrlCallBackListener {
    /**
     * Called with the URL and token as typed, which may be empty.
     */
    fun onReturnServerUrlCallBack(serverUrl: String?, token: String?)
}
