/*
 * Type token for NetworkConnectionInterceptor, used by AbsoluteTokenQrApiBinding when building the
 * QR API.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.network.NetworkConnectionInterceptor
import org.kodein.di.TypeReference

internal class AbsoluteTokenQrApiBindingInterceptorRef : TypeReference<NetworkConnectionInterceptor>()
