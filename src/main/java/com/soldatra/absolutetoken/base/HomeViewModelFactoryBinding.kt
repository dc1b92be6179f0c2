/*
 * Supplies a HomeViewModelFactory to Kodein by resolving its two dependencies, a LoginRepository
 * then a PreferenceProvider, through type tokens built from this package's reference classes.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.HomeViewModelFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object HomeViewModelFactoryBinding :
    (NoArgSimpleBindingKodein<Any>) -> HomeViewModelFactory {
    override fun invoke(receiver: NoArgSimpleBindingKodein<Any>): HomeViewModelFactory {
        val kodein = receiver.dkodein
        // Each Instance call resolves while the factory is being built, so both untagged bindings
        // must exist before this factory is requested.
        return HomeViewModelFactory(
            kodein.Instance(
                TT(
                    HomeViewModelFactoryBindingLoginRepositoryRef()
                ),
                null
            ),
            kodein.Instance(
                TT(
                    HomeViewModelFactoryBindingPreferenceProviderRef()
                ),
                null
            )
        )
    }
}
