/*
 * Gson payload with the current device, the list of other devices and a multi-device flag.
 */
package com.soldatra.absolutetoken.data.network.response

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys contain spaces, so only SerializedName links them to these properties.
 */
data class DeviceData(
		@SerializedName("This Device")
		val thisDevice: ThisDevice,
		@SerializedName("Other Devices")
		val otherDevices: List<OtherDevices>,
		@SerializedName("multiDeviceStatus")
		val multiDeviceStatus: Boolean
)
