/*
 * Callbacks for a device operation's start, success kinds and failure message.
 */
package com.soldatra.absolutetoken.views

interface DeviceListListener {
    fun onSuccess()
    fun onSuccessMultiDevice()
    fun onSuccessRemovedDevice()
    fun onFailed(message: String)
    fun onStarted()

}
