/*
 * Type token for AppDatabase, which lets Kodein match it by its full type.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.db.AppDatabase
import org.kodein.di.TypeReference

internal class AppDatabaseRef : TypeReference<AppDatabase>()
