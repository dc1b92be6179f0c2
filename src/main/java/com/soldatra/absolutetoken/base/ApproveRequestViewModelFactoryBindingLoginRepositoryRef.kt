/*
 * Type token for LoginRepository, used by ApproveRequestViewModelFactoryBinding to resolve the
 * repository.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.repositories.LoginRepository
import org.kodein.di.TypeReference

internal class ApproveRequestViewModelFactoryBindingLoginRepositoryRef : TypeReference<LoginRepository>()
