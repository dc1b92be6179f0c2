/*
 * Creates a SignatureViewModelFactory for the Kodein container by resolving a LoginRepository and
 * a PreferenceProvider from the same container and passing them to the factory. Resolution fails
 * if either binding is missing.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.SignatureViewModelFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object SignatureViewModelFactoryBinding : (NoArgSimpleBindingKodein<*>) -> SignatureViewModelFactory {
    override fun invoke(receiver: NoArgSimpleBindingKodein<*>): SignatureViewModelFactory {
        val loginRepository = receiver.dkodein.Instance(TT(SignatureViewModelFactoryBindingLoginRepositoryRef()), null)
        val preferenceProvider = receiver.dkodein.Instance(TT(SignatureViewModelFactoryBindingPreferenceProviderRef()), null)
        return SignatureViewModelFactory(loginRepository, preferenceProvider)
    }
}
