/*
 * Captures PreferenceProvider as a generic type for the consent binding's token lookup.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import org.kodein.di.TypeReference

class ConsentRequestViewModelFactoryBindingPreferenceProviderRef :
    TypeReference<PreferenceProvider>()
