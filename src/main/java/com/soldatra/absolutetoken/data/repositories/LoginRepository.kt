/*
 * Gives the rest of the app one entry point for stored user records and for the remote token API.
 * The two local methods go straight to the database's userDetailsDeo. Each network method passes
 * its arguments unchanged to the matching AbsoluteTokenAPI call, inside the apiRequest block
 * inherited from SafeApiRequest, and returns that block's result. The repository keeps no state of
 * its own beyond the two injected dependencies.
 */
package com.soldatra.absolutetoken.data.repositories

import androidx.lifecycle.LiveData
import com.soldatra.absolutetoken.data.db.AppDatabase
import com.soldatra.absolutetoken.data.db.entity.UserAppCrossRef
import com.soldatra.absolutetoken.data.network.AbsoluteTokenAPI
import com.soldatra.absolutetoken.data.network.SafeApiRequest
import com.soldatra.absolutetoken.data.network.response.AbsoluteResponse
import com.soldatra.absolutetoken.data.network.response.ListDeviceResponse
import okhttp3.MultipartBody
import java.io.IOException

/**
 * Both dependencies come in through the constructor, so callers decide which database and API
 * instances the repository uses.
 */
class LoginRepository(
    private val db: AppDatabase,
    private val absoluteTokenAPI: AbsoluteTokenAPI
): SafeApiRequest() {

    /**
     * Returns the DAO's LiveData as-is, so callers observe it instead of getting a one-time list.
     */
    fun getAllUserDetails(): LiveData<List<UserAppCrossRef>> {
        return db.userDetailsDeo.getAllUserDetails()
    }

    /**
     * Not a suspend function, so the DAO delete runs on whichever thread calls it; both userId and
     * appId select the row.
     */
    fun deleteUserDetails(userId: String, appId: String ) {
        db.userDetailsDeo.deleteUserByUserIdAndAppId(userId, appId)
    }

    @Throws(IOException::class)
    suspend fun getJWTToken(
        userId: String
    ) : AbsoluteResponse {
        // Needs only userId; every other network method takes a jwtToken as its first parameter.
        return apiRequest{ absoluteTokenAPI.getJWTToken(userId) }
    }

    @Throws(IOException::class)
    suspend fun getReadingText(
        jwtToken : String,
        userId: String,
        pushId: String
    ) : AbsoluteResponse {
        return apiRequest{ absoluteTokenAPI.getReadingText(jwtToken,userId, pushId) }
    }

    @Throws(IOException::class)
    suspend fun getCurrentDeviceStatus(
        jwtToken : String,
        userId: String,
        deviceId: String,
        appId: String
    ) : AbsoluteResponse {
        return apiRequest{ absoluteTokenAPI.getCurrentDeviceStatus(jwtToken,userId, deviceId, appId) }
    }

    @Throws(IOException::class)
    suspend fun approvePushRequest(
        jwtToken : String,
        userId: String,
        pushId: String,
        deviceId: String,
        otp: String?,
        pushPlus: String?,
        appId: String?
    ) : AbsoluteResponse {
        // otp, pushPlus and appId may be null and are handed on as null without any checks.
        return apiRequest{ absoluteTokenAPI.approvePushRequest(jwtToken,userId, pushId, deviceId, otp, pushPlus, appId) }
    }

    @Throws(IOException::class)
    suspend fun itsNotMe(
        jwtToken : String,
        userId: String,
        pushId: String,
        deviceId: String,
        appId: String?
    ) : AbsoluteResponse {
        return apiRequest{ absoluteTokenAPI.itsNotMe(jwtToken,userId, pushId, deviceId, appId) }
    }

    @Throws(IOException::class)
    suspend fun updateUserDocs(
        jwtToken : String,
        userId: String,
        pushId: String,
        identityDoc: MultipartBody.Part?,
        addressDoc: MultipartBody.Part?,
        aliveVideo: MultipartBody.Part?,
        appId: String?
    ) : AbsoluteResponse {
        // Any of the three document parts may be null and is passed through unchanged.
        return apiRequest{ absoluteTokenAPI.updateUserDocs(jwtToken,userId, pushId, identityDoc, addressDoc, aliveVideo, appId) }
    }

    @Throws(IOException::class)
    suspend fun updateHandSignature(
        jwtToken : String,
        userId: String,
        pushId: String,
        signatureDoc: MultipartBody.Part?,
        appId: String?
    ) : AbsoluteResponse {
        return apiRequest{ absoluteTokenAPI.updateHandSignature(jwtToken,userId, pushId, signatureDoc, appId) }
    }

    @Throws(IOException::class)
    suspend fun getDeviceList(
        jwtToken : String,
        userId: String,
        appId: String,
        deviceId: String
    ) : ListDeviceResponse {
        // The API takes appId before deviceId here, while getCurrentDeviceStatus takes deviceId
        // before appId, so keep the positional order matched to each API method.
        return apiRequest{ absoluteTokenAPI.getDeviceList(jwtToken, userId, appId, deviceId) }
    }

    @Throws(IOException::class)
    suspend fun pushOTPPlus(
        jwtToken : String,
        userId: String,
        otp: String,
        otpPlus: String,
        type: String,
        appId: String?
    ) : AbsoluteResponse {
        return apiRequest{ absoluteTokenAPI.pushOTPPlus(jwtToken, userId, otp, otpPlus, type, appId) }
    }

    @Throws(IOException::class)
    suspend fun pushSOTPPlus(
        jwtToken : String,
        userId: String,
        sotp: String,
        sotpPlus: String,
        type: String,
        appId: String?
    ) : AbsoluteResponse {
        // Same shape as pushOTPPlus, but it sends the sotp and sotpPlus values.
        return apiRequest{ absoluteTokenAPI.pushSOTPPlus(jwtToken, userId, sotp, sotpPlus, type, appId) }
    }

    @Throws(IOException::class)
    suspend fun multiDeviceSelection(
        jwtToken : String,
        userId: String,
        deviceId: String,
        status: Boolean,
        appId: String
    ) : AbsoluteResponse {
        // status goes to the API as a Boolean and is not converted.
        return apiRequest{ absoluteTokenAPI.multiDeviceSelection(jwtToken, userId, deviceId, status, appId) }
    }

    @Throws(IOException::class)
    suspend fun logoutFromDevice(
        jwtToken : String,
        userId: String,
        appId: String,
        deviceId: String
    ) : AbsoluteResponse {
        // Same argument order as getDeviceList: appId, then deviceId.
        return apiRequest{ absoluteTokenAPI.logoutFromDevice(jwtToken, userId, appId, deviceId) }
    }

}
