package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.SignatureOneTimePasswordViewModelFactory
import org.kodein.di.DKodeinAware
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Assembles the signature one-time password factory from two container lookups.
 */
internal object AbsoluteTokenApplicationKodein_1_13 :
    (NoArgSimpleBindingKodein<Any>) -> SignatureOneTimePasswordViewModelFactory {
    override fun invoke(it: NoArgSimpleBindingKodein<Any>):
            SignatureOneTimePasswordViewModelFactory {
        // Direct container access is required for the synchronous Instance calls below.
        val kodein = (it as DKodeinAware).dkodein
        // Argument order mirrors the constructor: login repository, then preference provider, each
        // untagged.
        return SignatureOneTimePasswordViewModelFactory(
            kodein.Instance(
                TT(
                    AbsoluteTokenApplicationKodein_1_13_Instance_1()
                ),
                null
            ),
            kodein.Instance(
                TT(
                    AbsoluteTokenApplicationKodein_1_13_Instance_2()
                ),
                null
            )
        )
    }
}
