package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.ConsentRequestViewModelFactory
import org.kodein.di.DKodeinAware
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Creates the consent request factory; resolution fails if either dependency is unbound.
 */
internal object ConsentRequestViewModelFactoryBinding :
    (NoArgSimpleBindingKodein<Any>) -> ConsentRequestViewModelFactory {
    override fun invoke(it: NoArgSimpleBindingKodein<Any>): ConsentRequestViewModelFactory {
        // Requires a DKodeinAware receiver; otherwise a cast exception stops creation here.
        val kodein = (it as DKodeinAware).dkodein
        // Repository first, then preferences, both resolved with a null tag.
        return ConsentRequestViewModelFactory(
            kodein.Instance(
                TT(
                    ConsentRequestViewModelFactoryBindingLoginRepositoryRef()
                ),
                null
            ),
            kodein.Instance(
                TT(
                    ConsentRequestViewModelFactoryBindingPreferenceProviderRef()
                ),
                null
            )
        )
    }
}
