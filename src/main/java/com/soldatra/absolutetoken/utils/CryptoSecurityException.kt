/*
 * SecurityException with only a message, which Crypto's AES methods throw on any failure.
 */
package com.soldatra.absolutetoken.utils

class CryptoSecurityException(message: String) : SecurityException(message)
