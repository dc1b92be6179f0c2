/*
 * Creates a DeviceListViewModelFactory when its Kodein binding is resolved, fetching each
 * dependency synchronously from the binding's direct container by type, with no tag.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.DeviceListViewModelFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object DeviceListViewModelFactoryBinding :
    (NoArgSimpleBindingKodein<Any>) -> DeviceListViewModelFactory {
    override fun invoke(receiver: NoArgSimpleBindingKodein<Any>): DeviceListViewModelFactory {
        val kodein = receiver.dkodein
        // A null tag matches only the untagged binding for each type, and the order follows the
        // constructor: repository first, then preferences.
        return DeviceListViewModelFactory(
            kodein.Instance(
                TT(
                    DeviceListViewModelFactoryBindingLoginRepositoryRef()
                ),
                null
            ),
            kodein.Instance(
                TT(
                    DeviceListViewModelFactoryBindingPreferenceProviderRef()
                ),
                null
            )
        )
    }
}
