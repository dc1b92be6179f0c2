/*
 * Type token for NetworkConnectionInterceptor, used by AbsoluteTokenApiBinding to resolve its
 * interceptor.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.network.NetworkConnectionInterceptor
import org.kodein.di.TypeReference

internal class AbsoluteTokenApiBindingInterceptorRef : TypeReference<NetworkConnectionInterceptor>()
