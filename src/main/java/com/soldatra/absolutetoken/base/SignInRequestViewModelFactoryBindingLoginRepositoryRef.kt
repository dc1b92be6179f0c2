/*
 * Captures LoginRepository as a generic type for the sign-in request binding.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.LoginRepository
import org.kodein.di.TypeReference

class SignInRequestViewModelFactoryBindingLoginRepositoryRef :
    TypeReference<LoginRepository>()
