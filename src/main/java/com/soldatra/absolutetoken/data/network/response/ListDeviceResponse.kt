/*
 * Typed Gson envelope for a device list reply, nesting DeviceData where AbsoluteResponse keeps raw
 * text.
 */
package com.soldatra.absolutetoken.data.network.response

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName repeats its property name, so renaming a property keeps its JSON key.
 */
data class ListDeviceResponse(
		@SerializedName("resultMessage")
		val resultMessage: String,
		@SerializedName("resultData")
		val resultData: DeviceData,
		@SerializedName("resultCode")
		val resultCode: Int,
		@SerializedName("timestamp")
		val timestamp: String
)
