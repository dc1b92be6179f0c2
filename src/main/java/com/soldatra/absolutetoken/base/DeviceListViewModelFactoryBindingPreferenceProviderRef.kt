/*
 * Captures PreferenceProvider as a generic type for the device list binding.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import org.kodein.di.TypeReference

class DeviceListViewModelFactoryBindingPreferenceProviderRef :
    TypeReference<PreferenceProvider>()
