/*
 * Captures ScanQRCodeViewModelFactory as a generic type for building a TT token.
 */
package com.soldatra.absolutetoken.base

import com.soldatra.absolutetoken.views.ScanQRCodeViewModelFactory
import org.kodein.di.TypeReference

class ScanQRCodeViewModelFactoryRef :
    TypeReference<ScanQRCodeViewModelFactory>()
