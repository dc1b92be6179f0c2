/*
 * Holds one device's details parsed from a network response by Gson, each property bound to the
 * JSON key of the same name.
 */
package com.soldatra.absolutetoken.data.network.response

import com.google.gson.annotations.SerializedName

data class ThisDevice(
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
