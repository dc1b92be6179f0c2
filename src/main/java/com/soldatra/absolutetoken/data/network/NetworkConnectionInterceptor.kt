/*
 * Checks device connectivity before each outgoing OkHttp request and turns low-level connection
 * failures into app exceptions. intercept first asks isInternetAvailable. With no connected
 * network it throws NoIntenetException before the request is sent. Otherwise it proceeds down the
 * chain and rethrows ConnectException and SocketTimeoutException as ServerUnreachableException.
 * Other IOExceptions pass through unchanged.
 */
package com.soldatra.absolutetoken.data.network

import android.content.Context
import android.net.ConnectivityManager
import com.soldatra.absolutetoken.utils.NoIntenetException
import com.soldatra.absolutetoken.utils.ServerUnreachableException
import okhttp3.Interceptor
import okhttp3.Response
import java.net.ConnectException
import java.net.SocketTimeoutException

/**
 * Refuses every request while the device has no connection, and reports a server that does not
 * answer as ServerUnreachableException.
 */
class NetworkConnectionInterceptor(context: Context) : Interceptor {

    /**
     * Keeps the application context, so an Activity passed in is not held by the interceptor.
     */
    private val applicationContext = context.applicationContext

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isInternetAvailable())
            throw NoIntenetException("Make sure you have an active data connection")
        try {
            return chain.proceed(chain.request())
        } catch (e: ConnectException) {
            throw ServerUnreachableException("Server is unreachable, please try again later")
        } catch (e: SocketTimeoutException) {
            throw ServerUnreachableException("Server is unreachable, please try again later")
        }
    }

    /**
     * Suppresses the deprecation warning for activeNetworkInfo.
     */
    @Suppress("DEPRECATION")
    private fun isInternetAvailable(): Boolean {
        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Missing network info counts as offline, because the safe call yields null and null ==
        // true is false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
