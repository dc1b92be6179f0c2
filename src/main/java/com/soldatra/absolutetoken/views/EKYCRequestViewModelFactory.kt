/*
 * Builds EKYCRequestViewModel instances for a ViewModelProvider, passing in the login repository
 * and preference provider given to this factory's constructor.
 */
package com.soldatra.absolutetoken.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository

@Suppress("UNCHECKED_CAST")
class EKYCRequestViewModelFactory(private val loginRepository: LoginRepository,
                            private val preferenceProvider: PreferenceProvider
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never checked, so every request yields this type; the cast to T is
        // unchecked, which the annotation above the class suppresses.
        return EKYCRequestViewModel(loginRepository, preferenceProvider) as T
    }
}
