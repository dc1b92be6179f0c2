/*
 * Supplies a SignatureOneTimePasswordViewModelFactory to Kodein: invoke takes the binding context,
 * switches to its direct container, and resolves a LoginRepository and a PreferenceProvider by
 * type token, with no tag.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.SignatureOneTimePasswordViewModelFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object SignatureOneTimePasswordViewModelFactoryBinding :
    (NoArgSimpleBindingKodein<Any>) -> SignatureOneTimePasswordViewModelFactory {
    override fun invoke(receiver: NoArgSimpleBindingKodein<Any>):
            SignatureOneTimePasswordViewModelFactory {
        val kodein = receiver.dkodein
        // Both lookups run before the constructor is called, in parameter order, and if either
        // type has no untagged binding the factory is not created.
        return SignatureOneTimePasswordViewModelFactory(
            kodein.Instance(
                TT(
                    SignatureOneTimePasswordViewModelFactoryBindingLoginRepositoryRef()
                ),
                null
            ),
            kodein.Instance(
                TT(
                    SignatureOneTimePasswordViewModelFactoryBindingPreferenceProviderRef()
                ),
                null
            )
        )
    }
}
