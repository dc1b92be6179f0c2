package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.network.NetworkConnectionInterceptor
import org.kodein.di.DKodeinAware
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Builds the network interceptor from the container each time this binding is asked to produce
 * one.
 */
internal object NetworkConnectionInterceptorBinding :
    (NoArgSimpleBindingKodein<Any>) -> NetworkConnectionInterceptor {
    override fun invoke(it: NoArgSimpleBindingKodein<Any>): NetworkConnectionInterceptor {
        // Direct access needs the receiver to be DKodeinAware; any other receiver fails here with
        // a cast exception.
        val kodein = (it as DKodeinAware).dkodein
        // A null tag resolves the untagged Context; resolution fails if no such binding exists.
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
