/*
 * Creates the AppDatabase for the Kodein container from the Android Context held in that
 * container, so a Context binding must be available when it runs.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.db.AppDatabase
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object AppDatabaseBinding : (NoArgSimpleBindingKodein<*>) -> AppDatabase {
    override fun invoke(receiver: NoArgSimpleBindingKodein<*>): AppDatabase {
        val context = receiver.dkodein.Instance(TT(AppDatabaseBindingContextRef()), null)
        return AppDatabase(context)
    }
}
