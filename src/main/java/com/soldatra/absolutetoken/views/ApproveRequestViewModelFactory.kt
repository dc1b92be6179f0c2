/*
 * Lets ViewModelProvider create ApproveRequestViewModel with constructor arguments, which the
 * inherited reflective no-argument create can't supply.
 */
package com.soldatra.absolutetoken.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository

/**
 * Builds ApproveRequestViewModel from the injected repository and preferences, whatever modelClass is requested.
 */
@Suppress("UNCHECKED_CAST")
class ApproveRequestViewModelFactory(
    private val loginRepository: LoginRepository,
    private val preferenceProvider: PreferenceProvider
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Each call builds a new instance over the same two dependencies; because the cast is
     * unchecked, a mismatched modelClass fails at the caller.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ApproveRequestViewModel(loginRepository, preferenceProvider) as T
    }
}
