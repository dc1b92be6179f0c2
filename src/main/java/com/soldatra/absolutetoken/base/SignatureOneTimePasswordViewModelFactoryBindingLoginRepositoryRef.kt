/*
 * Captures LoginRepository as a generic type for the signature one-time password binding.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.LoginRepository
import org.kodein.di.TypeReference

class SignatureOneTimePasswordViewModelFactoryBindingLoginRepositoryRef :
    TypeReference<LoginRepository>()
