/*
 * Builds a ConsentRequestViewModelFactory inside a Kodein binding: invoke reads the direct
 * container from the binding context and resolves each constructor dependency by type token, with
 * no tag.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.ConsentRequestViewModelFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object ConsentRequestViewModelFactoryBinding :
    (NoArgSimpleBindingKodein<Any>) -> ConsentRequestViewModelFactory {
    override fun invoke(receiver: NoArgSimpleBindingKodein<Any>): ConsentRequestViewModelFactory {
        val kodein = receiver.dkodein
        // Arguments are positional: the LoginRepository lookup must stay first and the
        // PreferenceProvider lookup second to match the constructor.
        return ConsentRequestViewModelFactory(
            kodein.Instance(
                TT(
                    ConsentRequestViewModelFactoryBindingLoginRepositoryRef()
                ),
                null
            ),
            kodein.Instance(
                TT(
                    ConsentRequestViewModelFactoryBindingPreferenceProviderRef()
                ),
                null
            )
        )
    }
}
