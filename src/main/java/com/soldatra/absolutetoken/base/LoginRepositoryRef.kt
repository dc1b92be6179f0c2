/*
 * Captures LoginRepository as a generic type for building a TT token.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.LoginRepository
import org.kodein.di.TypeReference

class LoginRepositoryRef :
    TypeReference<LoginRepository>()
