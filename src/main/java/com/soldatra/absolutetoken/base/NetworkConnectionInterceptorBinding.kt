/*
 * Builds a NetworkConnectionInterceptor from the Kodein container, resolving the Android Context
 * it needs by type token with no tag.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.network.NetworkConnectionInterceptor
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object NetworkConnectionInterceptorBinding :
    (NoArgSimpleBindingKodein<Any>) -> NetworkConnectionInterceptor {
    override fun invoke(receiver: NoArgSimpleBindingKodein<Any>): NetworkConnectionInterceptor {
        val kodein = receiver.dkodein
        // The Context comes from the container's untagged Context binding and is the interceptor's
        // only constructor argument.
        return NetworkConnectionInterceptor(
            kodein.Instance(
                TT(
                    NetworkConnectionInterceptorBindingContextRef()
                ),
                null
            )
        )
    }
}
