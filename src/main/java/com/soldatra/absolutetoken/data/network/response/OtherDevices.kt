/*
 * One entry of the other-devices list, with its id, version, name, last access and location.
 */
package com.soldatra.absolutetoken.data.network.response

import com.google.gson.annotations.SerializedName

/**
 * Fields are non-null in Kotlin, but Gson does not enforce this, so a missing key still leaves
 * null.
 */
data class OtherDevices(
		@SerializedName("deviceId")
		val deviceId: String,
		@SerializedName("version")
		val version: String,
		@SerializedName("deviceName")
		val deviceName: String,
		@SerializedName("lastAccessOn")
		val lastAccessOn: String,
		@SerializedName("location")
		val location: String
)
