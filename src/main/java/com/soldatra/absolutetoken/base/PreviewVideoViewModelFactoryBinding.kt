/*
 * Creates a PreviewVideoViewModelFactory for the Kodein container. The repository is resolved
 * first and the PreferenceProvider second, both untagged, and the pair is passed to the factory
 * constructor in the order of its parameters.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.PreviewVideoViewModelFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object PreviewVideoViewModelFactoryBinding : (NoArgSimpleBindingKodein<*>) -> PreviewVideoViewModelFactory {
    override fun invoke(receiver: NoArgSimpleBindingKodein<*>): PreviewVideoViewModelFactory {
        val loginRepository = receiver.dkodein.Instance(TT(PreviewVideoViewModelFactoryBindingLoginRepositoryRef()), null)
        val preferenceProvider = receiver.dkodein.Instance(TT(PreviewVideoViewModelFactoryBindingPreferenceProviderRef()), null)
        return PreviewVideoViewModelFactory(loginRepository, preferenceProvider)
    }
}
