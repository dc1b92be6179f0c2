/*
 * Mutable record of one device and its user and app; version, last access and location may be
 * null.
 */
package com.soldatra.absolutetoken.data.network.response

data class DeviceDetails(
		var type: Int,
		var userId: String,
		var appId: String,
		var deviceId: String,
		var version: String?,
		var deviceName: String,
		var lastAccessOn: String?,
		var location: String?,

)
