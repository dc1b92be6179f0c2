/*
 * Creates an EKYCRequestViewModelFactory when Kodein asks for one. It resolves a LoginRepository
 * and a PreferenceProvider from the same container, each by its own type token with no tag, and
 * passes them to the factory.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.EKYCRequestViewModelFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object EKYCRequestViewModelFactoryBinding : (NoArgSimpleBindingKodein<*>) -> EKYCRequestViewModelFactory {
    override fun invoke(receiver: NoArgSimpleBindingKodein<*>): EKYCRequestViewModelFactory {
        val loginRepository = receiver.dkodein.Instance(TT(EKYCRequestViewModelFactoryBindingLoginRepositoryRef()), null)
        val preferenceProvider = receiver.dkodein.Instance(TT(EKYCRequestViewModelFactoryBindingPreferenceProviderRef()), null)
        return EKYCRequestViewModelFactory(loginRepository, preferenceProvider)
    }
}
