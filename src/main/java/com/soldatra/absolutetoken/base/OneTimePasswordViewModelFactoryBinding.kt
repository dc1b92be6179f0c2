package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.OneTimePasswordViewModelFactory
import org.kodein.di.DKodeinAware
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Builds the one-time password factory; a missing binding for either dependency stops creation.
 */
internal object OneTimePasswordViewModelFactoryBinding :
    (NoArgSimpleBindingKodein<Any>) -> OneTimePasswordViewModelFactory {
    override fun invoke(it: NoArgSimpleBindingKodein<Any>): OneTimePasswordViewModelFactory {
        // The receiver must be DKodeinAware, or the cast throws before any dependency is resolved.
        val kodein = (it as DKodeinAware).dkodein
        // Repository first, then preferences; both are looked up untagged.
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
