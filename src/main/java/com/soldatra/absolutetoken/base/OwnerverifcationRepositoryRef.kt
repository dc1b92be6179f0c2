/*
 * Captures OwnerverifcationRepository as a generic type for building a TT token.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.OwnerverifcationRepository
import org.kodein.di.TypeReference

class OwnerverifcationRepositoryRef :
    TypeReference<OwnerverifcationRepository>()
