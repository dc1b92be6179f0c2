/*
 * Type token for Android Context, used by PreferenceProviderBinding to build preferences.
 */
package com.soldatra.absolutetoken.base

import android.content.Context
import org.kodein.di.TypeReference

internal class PreferenceProviderBindingContextRef : TypeReference<Context>()
