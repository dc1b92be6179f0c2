/*
 * Callback that receives a DeviceDetails, which may be null, from a remove-device action.
 */
package com.soldatra.absolutetoken.utils

import com.soldatra.absolutetoken.data.network.response.DeviceDetails

/**
 * Remove Device Callback Interface
 */
interface RemoveDeviceCallBackListener {
    fun onRemoveDeviceCallBack(deviceDetails: DeviceDetails?)
}
