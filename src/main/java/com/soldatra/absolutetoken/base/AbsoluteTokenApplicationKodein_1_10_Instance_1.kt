package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.OwnerverifcationRepository
import org.kodein.di.TypeReference

/**
 * Type token for the repository passed first to the ownership verification factory.
 */
class AbsoluteTokenApplicationKodein_1_10_Instance_1 :
    TypeReference<OwnerverifcationRepository>()
