/*
 * Produces a OneTimePasswordViewModelFactory for Kodein: invoke switches to the direct container
 * and resolves the constructor's dependencies one after another by type token, with no tag.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.OneTimePasswordViewModelFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object OneTimePasswordViewModelFactoryBinding :
    (NoArgSimpleBindingKodein<Any>) -> OneTimePasswordViewModelFactory {
    override fun invoke(receiver: NoArgSimpleBindingKodein<Any>): OneTimePasswordViewModelFactory {
        val kodein = receiver.dkodein
        // The first argument is a LoginRepository and the second a PreferenceProvider, so the
        // lookups must keep the constructor's parameter order or the call no longer type-checks.
        return OneTimePasswordViewModelFactory(
            kodein.Instance(
                TT(
                    OneTimePasswordViewModelFactoryBindingLoginRepositoryRef()
                ),
                null
            ),
            kodein.Instance(
                TT(
                    OneTimePasswordViewModelFactoryBindingPreferenceProviderRef()
                ),
                null
            )
        )
    }
}
