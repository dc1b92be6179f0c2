/*
 * Creates a RegistrationRepository for the Kodein container. Unlike LoginRepositoryBinding, it
 * pairs the AppDatabase with AbsoluteTokenQrAPI rather than AbsoluteTokenAPI, and resolves both
 * from the same container without a tag.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.RegistrationRepository
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object RegistrationRepositoryBinding : (NoArgSimpleBindingKodein<*>) -> RegistrationRepository {
    override fun invoke(receiver: NoArgSimpleBindingKodein<*>): RegistrationRepository {
        val database = receiver.dkodein.Instance(TT(RegistrationRepositoryBindingAppDatabaseRef()), null)
        val qrApi = receiver.dkodein.Instance(TT(RegistrationRepositoryBindingAbsoluteTokenQrApiRef()), null)
        return RegistrationRepository(database, qrApi)
    }
}
