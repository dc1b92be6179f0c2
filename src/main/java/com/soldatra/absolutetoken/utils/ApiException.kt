/*
 * Defines an IOException that carries only a message text, with no cause attached.
 */
package com.soldatra.absolutetoken.utils

import java.io.IOException

class ApiException(message: String) : IOException(message)
