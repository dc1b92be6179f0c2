/*
 * Captures PreferenceProvider as a generic type for the one-time password binding.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import org.kodein.di.TypeReference

class OneTimePasswordViewModelFactoryBindingPreferenceProviderRef :
    TypeReference<PreferenceProvider>()
