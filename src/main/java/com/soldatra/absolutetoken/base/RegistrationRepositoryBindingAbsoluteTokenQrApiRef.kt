/*
 * Type token for AbsoluteTokenQrAPI, used by RegistrationRepositoryBinding to resolve the QR API.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.network.AbsoluteTokenQrAPI
import org.kodein.di.TypeReference

internal class RegistrationRepositoryBindingAbsoluteTokenQrApiRef : TypeReference<AbsoluteTokenQrAPI>()
