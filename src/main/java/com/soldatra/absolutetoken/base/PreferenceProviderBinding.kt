/*
 * Creates a PreferenceProvider for the Kodein container and gives it the Android Context resolved
 * untagged from the same container.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object PreferenceProviderBinding : (NoArgSimpleBindingKodein<*>) -> PreferenceProvider {
    override fun invoke(receiver: NoArgSimpleBindingKodein<*>): PreferenceProvider {
        val context = receiver.dkodein.Instance(TT(PreferenceProviderBindingContextRef()), null)
        return PreferenceProvider(context)
    }
}
