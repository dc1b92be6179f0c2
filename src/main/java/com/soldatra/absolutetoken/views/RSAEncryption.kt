package com.soldatra.absolutetoken.views

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.interfaces.RSAPrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher

/**
 * Decrypts what the server encrypted for the app's RSA key: Base64 text of PKCS#1 blocks, one
 * block per modulus length, each holding one piece of the plain text.
 */
class RSAEncryption {

    fun decrypt(key: ByteArray, text: String): ByteArray? {
        val privateKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(key)) as RSAPrivateKey
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        val blockSize = (privateKey.modulus.bitLength() + 7) / 8
        val encrypted = Base64.decode(text, Base64.DEFAULT)
        val plain = ByteArrayOutputStream()
        for (start in encrypted.indices step blockSize) {
            plain.write(cipher.doFinal(encrypted, start, minOf(blockSize, encrypted.size - start)))
        }
        return plain.toByteArray()
    }
}
