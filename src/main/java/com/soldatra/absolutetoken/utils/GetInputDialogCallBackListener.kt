/*
 * Callback that hands back a single string value, which may be null.
 */
package com.soldatra.absolutetoken.utils

interface GetInputDialogCallBackListener {
    fun onReturnInputValueCallBack(message: String?)
}
