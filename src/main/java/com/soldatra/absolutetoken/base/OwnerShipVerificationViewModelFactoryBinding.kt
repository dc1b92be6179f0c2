/*
 * Builds an OwnerShipVerificationViewModelFactory for Kodein. Unlike the login-based factories, it
 * takes an OwnerverifcationRepository plus a PreferenceProvider, both resolved by type token with
 * no tag.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.OwnerShipVerificationViewModelFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object OwnerShipVerificationViewModelFactoryBinding :
    (NoArgSimpleBindingKodein<Any>) -> OwnerShipVerificationViewModelFactory {
    override fun invoke(receiver: NoArgSimpleBindingKodein<Any>):
            OwnerShipVerificationViewModelFactory {
        // The direct container lets Instance resolve synchronously while this
        // factory is created.
        val kodein = receiver.dkodein
        // The repository lookup comes first and the preferences lookup second, matching the
        // constructor's parameter order, and each lookup needs an untagged binding for its type.
        return OwnerShipVerificationViewModelFactory(
            kodein.Instance(
                TT(
                    OwnerShipVerificationViewModelFactoryBindingOwnerverifcationRepositoryRef()
                ),
                null
            ),
            kodein.Instance(
                TT(
                    OwnerShipVerificationViewModelFactoryBindingPreferenceProviderRef()
                ),
                null
            )
        )
    }
}
