package com.soldatra.absolutetoken.utils

/**
 * Remove Account Dialog Callback Interface
 */
interface RemoveAccountCallBackListener {
    /**
     * Receives the user id and app id given to RemoveAccountDialogFragment.newInstance.
     */
    fun onRemoveAccountCallBack(userId: String,appId : String)
}
