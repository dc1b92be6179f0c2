/*
 * Creates a SignInRequestViewModelFactory when Kodein resolves its binding, reading the direct
 * container from the binding context and fetching each dependency synchronously by type token.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.SignInRequestViewModelFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object SignInRequestViewModelFactoryBinding :
    (NoArgSimpleBindingKodein<Any>) -> SignInRequestViewModelFactory {
    override fun invoke(receiver: NoArgSimpleBindingKodein<Any>): SignInRequestViewModelFactory {
        val kodein = receiver.dkodein
        // Lookups use a null tag and run in constructor order: LoginRepository first,
        // PreferenceProvider second.
        return SignInRequestViewModelFactory(
            kodein.Instance(
                TT(
                    SignInRequestViewModelFactoryBindingLoginRepositoryRef()
                ),
                null
            ),
            kodein.Instance(
                TT(
                    SignInRequestViewModelFactoryBindingPreferenceProviderRef()
                ),
                null
            )
        )
    }
}
