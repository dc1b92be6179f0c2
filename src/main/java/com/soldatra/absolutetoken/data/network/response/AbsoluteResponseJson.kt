/*
 * Same reply shape as AbsoluteResponse, but the result data is an org.json JSONArray.
 */
package com.soldatra.absolutetoken.data.network.response

import org.json.JSONArray

data class AbsoluteResponseJson(
	val resultCode: Int,
	val resultMessage: String,
	val resultData: JSONArray,
	val timestamp: String
)
