/*
 * Builds a DeviceListViewModel from the login repository and preference provider passed to this
 * factory, whatever view model class is requested.
 */
package com.soldatra.absolutetoken.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository

class DeviceListViewModelFactory(private val loginRepository: LoginRepository, private val preferenceProvider: PreferenceProvider) : ViewModelProvider.NewInstanceFactory(){

    override fun <T: ViewModel?> create(modelClass: Class<T>): T {
        // The requested class is never checked, so each call returns a new DeviceListViewModel
        // cast to T.
        return DeviceListViewModel(loginRepository, preferenceProvider) as T
    }
}
