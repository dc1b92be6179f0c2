/*
 * Captures Android Context as a generic type for the interceptor's lookup.
 */
package com.soldatra.absolutetoken.base

import android.content.Context
import org.kodein.di.TypeReference

class NetworkConnectionInterceptorBindingContextRef : TypeReference<Context>()
