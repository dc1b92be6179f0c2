/*
 * Creates a SignatureViewModel from the repository and preference provider handed to the factory.
 * The unchecked cast returns that model whatever class is requested.
 */
package com.soldatra.absolutetoken.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository

@Suppress("UNCHECKED_CAST")
class SignatureViewModelFactory(private val loginRepository: LoginRepository,private val preferenceProvider: PreferenceProvider) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return SignatureViewModel(loginRepository,preferenceProvider) as T
    }
}
