/*
 * Captures LoginRepository as a generic type for the home factory binding.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.LoginRepository
import org.kodein.di.TypeReference

class HomeViewModelFactoryBindingLoginRepositoryRef :
    TypeReference<LoginRepository>()
