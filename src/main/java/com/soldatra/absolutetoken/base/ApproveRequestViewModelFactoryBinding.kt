/*
 * Creates an ApproveRequestViewModelFactory for the Kodein container by resolving a
 * LoginRepository and then a PreferenceProvider from the same container and passing both to the
 * factory constructor.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.ApproveRequestViewModelFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object ApproveRequestViewModelFactoryBinding : (NoArgSimpleBindingKodein<*>) -> ApproveRequestViewModelFactory {
    override fun invoke(receiver: NoArgSimpleBindingKodein<*>): ApproveRequestViewModelFactory {
        // Each lookup uses its own type-token class and a null tag, so it matches only the
        // untagged binding.
        val loginRepository = receiver.dkodein.Instance(TT(ApproveRequestViewModelFactoryBindingLoginRepositoryRef()), null)
        val preferenceProvider = receiver.dkodein.Instance(TT(ApproveRequestViewModelFactoryBindingPreferenceProviderRef()), null)
        return ApproveRequestViewModelFactory(loginRepository, preferenceProvider)
    }
}
