/*
 * Gathers the app's cryptographic helpers: AES-CBC encryption and decryption with keys derived by
 * PBKDF2, RSA encryption and signature checks against the server key from Constants, RSA
 * decryption with a caller-supplied private key, SHA-256 hashing and random digit strings. Most
 * public methods just forward to a private inner counterpart. The server public key is parsed on
 * first use by either encrypt4ServerInner or serverVerifyInner and then kept in a shared field for
 * both. Failures surface differently per method: as exceptions, as null, or as false.
 */
package com.soldatra.absolutetoken.utils

import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.KeySpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object Crypto {

    private const val AES_ALGO = "AES/CBC/PKCS5Padding"

    /**
     * One 16-byte array is shared by both AES methods and the key derivation, so decryption always
     * uses the same IV as encryption.
     */
    private val iv = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

    // server public key, loaded lazily
    private var publicKey: PublicKey? = null

    /**
     * Key must be 16, 24 or 32 bytes. With PKCS5 padding, 5 clear bytes become 16 cipher bytes,
     * and Base64.DEFAULT turns those into 24 characters plus a newline.
     */
    fun encryptAESInner(key: ByteArray, clear: ByteArray): String {
        try {
            val skeySpec = SecretKeySpec(key, "AES")
            val cipher: Cipher = Cipher.getInstance(AES_ALGO)
            val ivParam = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParam)
            val encrypted: ByteArray = cipher.doFinal(clear)
            return String(Base64.encode(encrypted, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, such as a bad key length, surfaces only as this exception, without the
            // original cause.
            throw CryptoSecurityException("Security Exception")
        }
    }

    /**
     * Takes raw cipher bytes, so a caller holding encryptAESInner's output must Base64-decode it
     * first. A wrong key or corrupted data usually fails the padding check and ends in
     * CryptoSecurityException.
     */
    fun decryptAESInner(key: ByteArray, encrypted: ByteArray): String {
        try {
            val skeySpec = SecretKeySpec(key, "AES")
            val cipher: Cipher = Cipher.getInstance(AES_ALGO)
            val ivParam = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParam)
            val decrypted: ByteArray = cipher.doFinal(encrypted)
            return String(decrypted, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            throw CryptoSecurityException("Security Exception")
        }
    }

    /**
     * iLength is in bits: 256 gives a 32-byte key that encryptAESInner accepts. PBKDF2-HMAC-SHA1
     * runs 1000 iterations with the shared IV array as salt. Wrapping the result in SecretKeySpec
     * returns the same raw bytes.
     */
    fun generateKeyAESForAndroidInner(password: CharArray, iLength: Int): ByteArray {
        try {
            val spec: KeySpec = PBEKeySpec(password, iv, 1000, iLength)
            val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec)
            val rawKey: ByteArray = key.encoded
            return SecretKeySpec(rawKey, "AES").encoded
        } catch (e: Exception) {
            e.printStackTrace()
            throw CryptoSecurityException("Security Exception")
        }
    }

    private fun getPublicKey(base64PublicKey: String): PublicKey {
        val keyBytes: ByteArray = Base64.decode(base64PublicKey.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        val spec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")
        return keyFactory.generatePublic(spec)
    }

    /**
     * RSA with PKCS#1 v1.5 padding limits the input to the key's modulus length in bytes minus 11.
     * Longer input throws inside the try block and yields null.
     */
    private fun encrypt4ServerInner(plainData: String): String? {
        var result: String?
        try {
            //get and instantiate public key for first time
            if (Crypto.publicKey == null) {
                Crypto.publicKey = getPublicKey(Constants.SERVER_P_KEY)
            }
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, Crypto.publicKey)
            result = Base64.encodeToString(cipher.doFinal(plainData.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

        } catch (e: Exception) {
            Log.e("encrypt4ServerInner", e.message!!)
            result = null
        }

        return result
    }

    /**
     * Expects single-line Base64, as produced with NO_WRAP. Any failure is rethrown as a plain
     * Exception with no message.
     */
    fun decrypt4Server(encryptedData: String, privateKey: PrivateKey): String {
        return decrypt4ServerInner(encryptedData, privateKey)
    }

    private fun decrypt4ServerInner(encryptedData: String, privateKey: PrivateKey): String {
        try {
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            return String(cipher.doFinal(Base64.decode(encryptedData, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            throw Exception()
        }
    }

    fun getPrivateKey(base64PrivateKey: String): PrivateKey {
        return getPrivateKeyInner(base64PrivateKey)
    }

    /**
     * Expects a single-line Base64 PKCS#8 key. Each rethrow keeps the exception type but drops its
     * message, so callers can still catch by type.
     */
    private fun getPrivateKeyInner(base64PrivateKey: String): PrivateKey {
        try {
            val keyBytes = Base64.decode(base64PrivateKey, Base64.NO_WRAP)
            val spec = PKCS8EncodedKeySpec(keyBytes)
            val kf = KeyFactory.getInstance("RSA")
            return kf.generatePrivate(spec)
        } catch (e1: NoSuchAlgorithmException) {
            e1.printStackTrace()
            throw NoSuchAlgorithmException()
        } catch (e1: InvalidKeySpecException) {
            throw InvalidKeySpecException()
        } catch (e: Exception) {
            e.printStackTrace()
            throw Exception()
        }
    }

    /** Random decimal digits, such as "04918273" for a count of 8. */
    fun randomDigits(count: Int): String {
        // Each digit is drawn independently from 0 to 9, so leading zeros are kept. A count of
        // zero or less gives an empty string.
        val random = SecureRandom()
        return (1..count).joinToString("") { random.nextInt(10).toString() }
    }

    fun encrypt4Server(plainData: String): String? {
        return encrypt4ServerInner(plainData)
    }

    /**
     * A SHA-256 digest is 32 bytes, which becomes 44 Base64 characters ending in one '='. Null is
     * returned only if hashing throws.
     */
    private fun hashToCheckIntegrityInner(sData: String): String? {
        var result: String?
        try {
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(sData.toByteArray(Charsets.UTF_8))
            result = Base64.encodeToString(digest, Base64.NO_WRAP)
        }
        catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Every exception, including a failure to load the key or malformed signature Base64, leaves
     * flag false, so errors read the same as a signature that does not match.
     */
    private fun serverVerifyInner(plainText: String, signature: String): Boolean {
        var flag = false
        try {
            if (publicKey == null) {
                publicKey = getPublicKey(Constants.SERVER_P_KEY)
            }
            val dSign = Signature.getInstance("SHA256withRSA")
            dSign.initVerify(publicKey)
            dSign.update(plainText.toByteArray(Charsets.UTF_8))
            flag = dSign.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
        }
        return flag
    }

    fun serverVerify(plainText: String, signature: String): Boolean {
        return serverVerifyInner(plainText,signature)
    }

    fun hashToCheckIntegrity(sData: String): String? {
        return hashToCheckIntegrityInner(sData)
    }
}
