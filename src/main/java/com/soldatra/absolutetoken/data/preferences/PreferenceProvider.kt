/*
 * Keeps app settings and credentials in the app's default SharedPreferences, one key per value.
 * Only the server URL is AES-encrypted through Crypto on save and decrypted on read; every other
 * value is stored as given. License, public key and PIN entries are kept per user and app by
 * adding an underscore and userIdAppId to the base key. Every write uses apply(), so the new value
 * is readable at once while the disk write happens in the background.
 */
package com.soldatra.absolutetoken.data.preferences

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.preference.PreferenceManager
import com.soldatra.absolutetoken.utils.Constants
import com.soldatra.absolutetoken.utils.Crypto

private const val KEY_SERVER_URL = "key_server_url"
private const val KEY_DEVICE_TOKEN = "key_device_token"
private const val KEY_CURRENT_USER = "key_current_user"
private const val KEY_MT_LICENSE = "key_mt_license"
private const val KEY_MT_PUBLIC_KEY = "key_mt_public_key"
private const val KEY_MT_PIN = "key_mt_pin"
private const val KEY_JWT_TOKEN = "key_jwt_token"
private const val KEY_REMEMBER_ME_USER_NAME = "key_remember_me_user_name"
private const val KEY_REMEMBER_ME_PASSWORD = "key_remember_me_password"
private const val KEY_ENABLE_LOCAL_AUTH = "key_local_auth"

class PreferenceProvider(mContext: Context) {

    /**
     * Only the application context is kept, so a provider built from an Activity does not hold
     * that Activity in memory.
     */
    private val appContext = mContext.applicationContext

    /**
     * Looked up on every call rather than cached, so each method reads the one shared default
     * preferences file.
     */
    private fun getPreference(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
    }

    fun saveServerUrl(url: String) {
        try {
            // getServerUrl derives its key with the same character array and size, so values
            // written here can be read back there.
            val encryptionKey = Crypto.generateKeyAESForAndroidInner(
                "ENCRYPTION_KEY_PLACEHOLDER".toCharArray(),
                128
            )
            val encryptedValue = Crypto.encryptAESInner(encryptionKey, url.toByteArray())
            // The encrypted result is stored as a string that getServerUrl later Base64-decodes;
            // if any step throws, the stack trace is printed and nothing is stored.
            getPreference().edit().putString(KEY_SERVER_URL, encryptedValue).apply()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    fun getServerUrl(): String? {
        try {
            val prefString = getPreference().getString(KEY_SERVER_URL, null)
            // An absent entry, bad Base64 or a failed decryption all end in the catch below, so
            // callers get null instead of an exception.
            val encryptedByteArray = Base64.decode(prefString, Base64.DEFAULT)
            val encryptionKey = Crypto.generateKeyAESForAndroidInner(
                "ENCRYPTION_KEY_PLACEHOLDER".toCharArray(),
                128
            )
            return Crypto.decryptAESInner(encryptionKey, encryptedByteArray)
        } catch (exception: Exception) {
            exception.printStackTrace()
            return null
        }
    }

    fun saveDeviceToken(token: String) {
        getPreference().edit().putString(KEY_DEVICE_TOKEN, token).apply()
    }

    fun getDeviceToken(): String? {
        return getPreference().getString(KEY_DEVICE_TOKEN, null)
    }

    fun saveCurrentUser(userId: String) {
        getPreference().edit().putString(KEY_CURRENT_USER, userId).apply()
    }

    fun getCurrentUser(): String? {
        return getPreference().getString(KEY_CURRENT_USER, null)
    }

    fun saveMTLicense(license: String) {
        getPreference().edit().putString(KEY_MT_LICENSE, license).apply()
    }

    /**
     * This overload writes under a separate key, for example "key_mt_license_u1" when userIdAppId
     * is "u1", so the no-argument getMTLicense never sees it.
     */
    fun saveMTLicense(license: String, userIdAppId: String) {
        getPreference().edit().putString("${KEY_MT_LICENSE}_$userIdAppId", license).apply()
    }

    fun getMTLicense(): String? {
        return getPreference().getString(KEY_MT_LICENSE, null)
    }

    fun getMTLicense(userIdAppId: String): String? {
        return getPreference().getString("${KEY_MT_LICENSE}_$userIdAppId", null)
    }

    fun saveMTPublicKey(publicKey: String, userIdAppId: String) {
        getPreference().edit().putString("${KEY_MT_PUBLIC_KEY}_$userIdAppId", publicKey).apply()
    }

    fun getMTPublicKey(userIdAppId: String): String? {
        return getPreference().getString("${KEY_MT_PUBLIC_KEY}_$userIdAppId", null)
    }

    /**
     * Makes a new vault PIN for this user and app when its token is initialized: eight random
     * digits, kept here and not shared by any other install.
     */
    fun newMTPin(userIdAppId: String): String {
        val pin = Crypto.randomDigits(8)
        getPreference().edit().putString("${KEY_MT_PIN}_$userIdAppId", pin).apply()
        return pin
    }

    /**
     * The vault PIN that newMTPin made; a token initialized before PINs were kept here still has
     * the former fixed one, Constants.MT_PASS.
     */
    fun getMTPin(userIdAppId: String): String {
        return getPreference().getString("${KEY_MT_PIN}_$userIdAppId", null) ?: Constants.MT_PASS
    }

    fun saveJWTToken(token: String) {
        getPreference().edit().putString(KEY_JWT_TOKEN, token).apply()
    }

    fun getJWTToken(): String? {
        return getPreference().getString(KEY_JWT_TOKEN, null)
    }

    fun enableLocalAuthentication(enable : Boolean) {
        getPreference().edit().putBoolean(KEY_ENABLE_LOCAL_AUTH, enable).apply()
    }

    fun hasLocalAuthentication() : Boolean? {
        // Returns true when the flag has never been set.
        return getPreference().getBoolean(KEY_ENABLE_LOCAL_AUTH, true)
    }

    /**
     * Only the remembered user name and password are removed; the current user, tokens, licenses
     * and PINs stay stored.
     */
    fun removeUser() {
        getPreference().edit().remove(KEY_REMEMBER_ME_USER_NAME).apply()
        getPreference().edit().remove(KEY_REMEMBER_ME_PASSWORD).apply()
    }
}
