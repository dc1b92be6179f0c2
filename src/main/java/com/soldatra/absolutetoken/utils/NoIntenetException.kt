/*
 * An IOException subclass carrying only a message, so existing IOException handlers also catch it.
 */
package com.soldatra.absolutetoken.utils

import java.io.IOException

class NoIntenetException(message: String) : IOException(message)
