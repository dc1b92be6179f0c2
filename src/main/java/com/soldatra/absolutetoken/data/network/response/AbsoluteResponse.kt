/*
 * Holds a server reply's result code, message, timestamp and data kept as raw text.
 */
package com.soldatra.absolutetoken.data.network.response

data class AbsoluteResponse(
	val resultCode : Int,
	val resultMessage :String,
	val resultData :String,
	val timestamp :String
)
