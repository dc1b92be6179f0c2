/*
 * Type token for PreferenceProvider, used by EKYCRequestViewModelFactoryBinding when building its
 * view-model factory.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import org.kodein.di.TypeReference

internal class EKYCRequestViewModelFactoryBindingPreferenceProviderRef : TypeReference<PreferenceProvider>()
