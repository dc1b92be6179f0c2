/*
 * Type token for AppDatabase, used by RegistrationRepositoryBinding to resolve the database.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.db.AppDatabase
import org.kodein.di.TypeReference

internal class RegistrationRepositoryBindingAppDatabaseRef : TypeReference<AppDatabase>()
