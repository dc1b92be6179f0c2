/*
 * Builds SignatureOneTimePasswordViewModel instances from the LoginRepository and
 * PreferenceProvider passed in.
 */
package com.soldatra.absolutetoken.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository

class SignatureOneTimePasswordViewModelFactory(
    private val loginRepository: LoginRepository,
    private val preferenceProvider: PreferenceProvider
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so the result is always a SignatureOneTimePasswordViewModel cast
        // to T.
        return SignatureOneTimePasswordViewModel(
            loginRepository,
            preferenceProvider
        ) as T
    }

}
