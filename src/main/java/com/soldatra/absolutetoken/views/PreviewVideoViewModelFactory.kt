/*
 * Builds PreviewVideoViewModel with the repository and preference provider it needs, which a plain
 * no-argument factory cannot supply.
 */
package com.soldatra.absolutetoken.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository

class PreviewVideoViewModelFactory(private val loginRepository: LoginRepository, private val preferenceProvider: PreferenceProvider) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so every request returns this view model.
        return PreviewVideoViewModel(loginRepository,preferenceProvider) as T
    }
}
