/*
 * Callback with one no-argument method that the implementer runs when notified.
 */
package com.soldatra.absolutetoken.utils

interface FragmentCallBackListener {
    fun onConfirmIdentity()
}
