/*
 * Creates a LoginRepository for the Kodein container from an AppDatabase and an AbsoluteTokenAPI,
 * both resolved from the same container.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.LoginRepository
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object LoginRepositoryBinding : (NoArgSimpleBindingKodein<*>) -> LoginRepository {
    override fun invoke(receiver: NoArgSimpleBindingKodein<*>): LoginRepository {
        // The database is resolved before the API, and both come untagged from the container.
        val database = receiver.dkodein.Instance(TT(LoginRepositoryBindingAppDatabaseRef()), null)
        val api = receiver.dkodein.Instance(TT(LoginRepositoryBindingAbsoluteTokenApiRef()), null)
        return LoginRepository(database, api)
    }
}
