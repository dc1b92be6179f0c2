/*
 * Type token for Android Context, used by AppDatabaseBinding to build the database.
 */
package com.soldatra.absolutetoken.base

import android.content.Context
import org.kodein.di.TypeReference

internal class AppDatabaseBindingContextRef : TypeReference<Context>()
