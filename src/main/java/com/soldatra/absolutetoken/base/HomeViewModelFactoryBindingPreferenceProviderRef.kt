/*
 * Captures PreferenceProvider as a generic type for the home factory binding.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import org.kodein.di.TypeReference

class HomeViewModelFactoryBindingPreferenceProviderRef :
    TypeReference<PreferenceProvider>()
