/*
 * Subclassing TypeReference captures LoginRepository as a generic type so TT can build its token.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.LoginRepository
import org.kodein.di.TypeReference

class ConsentRequestViewModelFactoryBindingLoginRepositoryRef :
    TypeReference<LoginRepository>()
