/*
 * Type token for AbsoluteTokenAPI, used by LoginRepositoryBinding to resolve the network API.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.network.AbsoluteTokenAPI
import org.kodein.di.TypeReference

internal class LoginRepositoryBindingAbsoluteTokenApiRef : TypeReference<AbsoluteTokenAPI>()
