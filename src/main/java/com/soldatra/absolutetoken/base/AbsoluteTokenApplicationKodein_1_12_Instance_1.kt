package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.LoginRepository
import org.kodein.di.TypeReference

/**
 * LoginRepository token for the one-time password factory's first argument.
 */
class AbsoluteTokenApplicationKodein_1_12_Instance_1 :
    TypeReference<LoginRepository>()
