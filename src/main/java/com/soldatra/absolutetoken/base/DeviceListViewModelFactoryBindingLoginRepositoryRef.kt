/*
 * Captures LoginRepository as a generic type for the device list binding.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.LoginRepository
import org.kodein.di.TypeReference

class DeviceListViewModelFactoryBindingLoginRepositoryRef :
    TypeReference<LoginRepository>()
