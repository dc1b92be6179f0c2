package com.soldatra.absolutetoken.utils

import java.io.IOException

/**
 * The server could not be reached although the device is online.
 */
class ServerUnreachableException(message: String) : IOException(message)
