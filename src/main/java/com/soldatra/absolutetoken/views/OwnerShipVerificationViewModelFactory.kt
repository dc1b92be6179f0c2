/*
 * ViewModelProvider asks for a model only when its store lacks one, and each create call builds a
 * fresh OwnershipVerificationViewModel that shares the factory's repository and preferences.
 */
package com.soldatra.absolutetoken.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.OwnerverifcationRepository

/**
 * Builds OwnershipVerificationViewModel from the injected repository and preferences, whatever modelClass is requested.
 */
@Suppress("UNCHECKED_CAST")
class OwnerShipVerificationViewModelFactory(
    private val ownerverifcationRepository: OwnerverifcationRepository,
    private val preferenceProvider: PreferenceProvider
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Generics are erased, so this cast never checks modelClass, and a caller expecting another
     * type gets a ClassCastException only once it uses the result.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return OwnershipVerificationViewModel(ownerverifcationRepository, preferenceProvider) as T
    }
}
