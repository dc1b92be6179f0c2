package com.soldatra.absolutetoken.data.network

import com.soldatra.absolutetoken.utils.ApiException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

/**
 * Unwraps a Retrofit answer: a 2xx body is returned, any other status becomes ApiException carrying
 * the server's resultMessage when the error body has one, and the status code.
 */
open class SafeApiRequest {

    suspend fun <T : Any> apiRequest(call: suspend () -> Response<T>): T {
        val response = call.invoke()
        if (response.isSuccessful) {
            return response.body()!!
        }
        val message = StringBuilder()
        val error = response.errorBody()?.string()
        if (!error.isNullOrEmpty()) {
            try {
                message.append(JSONObject(error).getString("resultMessage")).append("\n")
            } catch (e: JSONException) {
            }
        }
        message.append("Error Code: ${response.code()}")
        throw ApiException(message.toString())
    }
}
