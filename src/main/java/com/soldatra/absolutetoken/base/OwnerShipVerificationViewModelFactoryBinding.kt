package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.OwnerShipVerificationViewModelFactory
import org.kodein.di.DKodeinAware
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Resolves both dependencies of the ownership verification factory and creates it.
 */
internal object OwnerShipVerificationViewModelFactoryBinding :
    (NoArgSimpleBindingKodein<Any>) -> OwnerShipVerificationViewModelFactory {
    override fun invoke(it: NoArgSimpleBindingKodein<Any>):
            OwnerShipVerificationViewModelFactory {
        // The cast exposes the direct container so Instance can resolve synchronously while this
        // factory is created.
        val kodein = (it as DKodeinAware).dkodein
        // Argument order must follow the constructor: repository first, then preferences; each
        // token fixes which binding is fetched.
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
