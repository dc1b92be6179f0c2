/*
 * Type token for AppDatabase, used by LoginRepositoryBinding to resolve the database.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.db.AppDatabase
import org.kodein.di.TypeReference

internal class LoginRepositoryBindingAppDatabaseRef : TypeReference<AppDatabase>()
