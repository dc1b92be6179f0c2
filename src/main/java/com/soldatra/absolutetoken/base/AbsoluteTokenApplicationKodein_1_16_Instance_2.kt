package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import org.kodein.di.TypeReference

/**
 * PreferenceProvider token used by the consent request binding.
 */
class AbsoluteTokenApplicationKodein_1_16_Instance_2 :
    TypeReference<PreferenceProvider>()
