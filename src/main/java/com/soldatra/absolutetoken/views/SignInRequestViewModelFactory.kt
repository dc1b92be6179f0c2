/*
 * Builds SignInRequestViewModel instances from the LoginRepository and PreferenceProvider passed
 * in.
 */
package com.soldatra.absolutetoken.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository

class SignInRequestViewModelFactory(
    private val loginRepository: LoginRepository,
    private val preferenceProvider: PreferenceProvider
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted, so every request gets a SignInRequestViewModel cast to T.
        return SignInRequestViewModel(
            loginRepository,
            preferenceProvider
        ) as T
    }

}
