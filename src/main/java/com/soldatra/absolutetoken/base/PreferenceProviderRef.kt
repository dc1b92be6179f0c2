/*
 * Captures PreferenceProvider as a generic type for building a TT token.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import org.kodein.di.TypeReference

class PreferenceProviderRef :
    TypeReference<PreferenceProvider>()
