/*
 * Single-method callback that passes one DeviceDetails to its implementer.
 */
package com.soldatra.absolutetoken.views

import com.soldatra.absolutetoken.data.network.response.DeviceDetails

interface DeletedDeviceCallBackListener {
    fun onDeviceDeleted(deviceDetails: DeviceDetails)
}
