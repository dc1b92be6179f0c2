/*
 * Supplies the view model provider with a ConsentRequestViewModel built from the login repository
 * and preference provider passed to the constructor.
 */
package com.soldatra.absolutetoken.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository

@Suppress("UNCHECKED_CAST")
class ConsentRequestViewModelFactory(
    private val loginRepository: LoginRepository,
    private val preferenceProvider: PreferenceProvider
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Whatever modelClass is asked for, the result is a ConsentRequestViewModel cast to T.
        return ConsentRequestViewModel(loginRepository = loginRepository,  preferenceProvider = preferenceProvider) as T
    }
}
