/*
 * Captures OwnerverifcationRepository as a generic type so the ownership verification binding can
 * build its token.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.OwnerverifcationRepository
import org.kodein.di.TypeReference

class OwnerShipVerificationViewModelFactoryBindingOwnerverifcationRepositoryRef :
    TypeReference<OwnerverifcationRepository>()
