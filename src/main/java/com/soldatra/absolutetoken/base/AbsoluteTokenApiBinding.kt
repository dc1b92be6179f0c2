/*
 * Creates an AbsoluteTokenAPI inside the Kodein container by resolving its two dependencies from
 * the same container and passing them to the constructor.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.network.AbsoluteTokenAPI
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object AbsoluteTokenApiBinding : (NoArgSimpleBindingKodein<*>) -> AbsoluteTokenAPI {
    override fun invoke(receiver: NoArgSimpleBindingKodein<*>): AbsoluteTokenAPI {
        // A null tag selects the untagged binding, and resolution fails if none exists for this
        // type.
        val interceptor = receiver.dkodein.Instance(TT(AbsoluteTokenApiBindingInterceptorRef()), null)
        val preferenceProvider = receiver.dkodein.Instance(TT(AbsoluteTokenApiBindingPreferenceProviderRef()), null)
        return AbsoluteTokenAPI(interceptor, preferenceProvider)
    }
}
