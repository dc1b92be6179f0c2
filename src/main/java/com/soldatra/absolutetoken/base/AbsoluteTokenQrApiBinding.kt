/*
 * Creates an AbsoluteTokenQrAPI in the Kodein container. Unlike AbsoluteTokenApiBinding, it needs
 * only the network interceptor, which it resolves from the same container.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.network.AbsoluteTokenQrAPI
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object AbsoluteTokenQrApiBinding : (NoArgSimpleBindingKodein<*>) -> AbsoluteTokenQrAPI {
    override fun invoke(receiver: NoArgSimpleBindingKodein<*>): AbsoluteTokenQrAPI {
        val interceptor = receiver.dkodein.Instance(TT(AbsoluteTokenQrApiBindingInterceptorRef()), null)
        return AbsoluteTokenQrAPI(interceptor)
    }
}
