/*
 * Combines the remote token API with the local database to verify an owner and register a device.
 * Each network method wraps one AbsoluteTokenAPI call in a lambda, hands it to apiRequest from
 * SafeApiRequest and returns that result unchanged. The insert methods pass entities straight to
 * the userDetailsDeo DAO. Only the two injected dependencies are held, and no call order is
 * enforced here: callers supply the JWT themselves, such as one obtained through getJWTToken.
 */
package com.soldatra.absolutetoken.data.repositories

import com.soldatra.absolutetoken.data.db.AppDatabase
import com.soldatra.absolutetoken.data.db.entity.AppDetails
import com.soldatra.absolutetoken.data.db.entity.UserDetails
import com.soldatra.absolutetoken.data.db.entity.UserWithApp
import com.soldatra.absolutetoken.data.network.AbsoluteTokenAPI
import com.soldatra.absolutetoken.data.network.SafeApiRequest
import com.soldatra.absolutetoken.data.network.response.AbsoluteResponse
import java.io.IOException

/**
 * Subclassing SafeApiRequest supplies apiRequest, which every network method here goes through.
 */
class OwnerverifcationRepository (private val db : AppDatabase,private val absoluteTokenAPI: AbsoluteTokenAPI): SafeApiRequest()
{


    @Throws(IOException::class)
    suspend fun getJWTToken(userId: String):AbsoluteResponse
    {
        return apiRequest { absoluteTokenAPI.getJWTToken(userId) }
    }

    @Throws(IOException::class)
    suspend fun sendRegistrationCode(jwtToken: String, userId: String, appId: String) : AbsoluteResponse
    {
        return apiRequest { absoluteTokenAPI.sendRegistrationCode(jwtToken,userId,appId)}
    }

    @Throws(IOException::class)
    suspend fun verifyRegistrationCode(jwtToken: String,userId:String,registrationCode:String,appId: String) : AbsoluteResponse
    {
        return  apiRequest { absoluteTokenAPI.verifyRegistrationCode(jwtToken,userId,registrationCode,appId) }
    }

    @Throws(IOException::class)
    suspend fun getExternalIp(serverUrl:String) : String
    {
        // The second argument is a fixed literal rather than a caller value, so only serverUrl
        // changes between calls.
        return apiRequest { absoluteTokenAPI.getExternalIP(serverUrl,"123") }
    }


    @Throws(IOException::class)
    suspend fun receiveEndpointDetails(jwtToken: String?, userId: String, intIP: String,extIP:String,rooted:Boolean,lattitude:String,longitude:String,deviceId:String?,allowedOS:String,timezone:String,appId: String) : AbsoluteResponse
    {
        // jwtToken and deviceId are nullable in the signature, but the !! inside the lambda throws
        // NullPointerException when either is null, before the API method runs.
        return apiRequest { absoluteTokenAPI.receiveEndpointDetails(jwtToken!!,userId,intIP,extIP,rooted,lattitude,longitude,deviceId!!,allowedOS,timezone,appId) }
    }

    @Throws(IOException::class)
    suspend fun activatePushToken(jwtToken: String,userId: String,deviceToken: String,deviceType: String,deviceName: String,deviceId: String,deviceVersion: String,appId: String): AbsoluteResponse
    {
        return apiRequest { absoluteTokenAPI.activatePushToken(jwtToken,userId,deviceToken,deviceType,deviceName,deviceId,deviceVersion,appId) }
    }

    @Throws(IOException::class)
    suspend fun getMobileTrustLicenseKey(jwtToken: String,deviceId: String,appId: String) : AbsoluteResponse
    {
        return apiRequest { absoluteTokenAPI.getMobileTrustLicenseKey(jwtToken,deviceId,appId) }
    }

    @Throws(IOException::class)
    suspend fun activateMobileToken(jwtToken: String, userId: String,clientPayload: String,appId: String): AbsoluteResponse
    {
        return apiRequest { absoluteTokenAPI.activateMobileToken(jwtToken,userId,clientPayload,appId) }
    }

    suspend fun insertUserDetails(userDetails: UserDetails): Long {
        // Returns the Long from the DAO insert unchanged.
        return db.userDetailsDeo.insertUserDetails(userDetails)
    }


    suspend fun insertAppDetails(appDetails: AppDetails): Long {
        return db.userDetailsDeo.insertAppDetails(appDetails)
    }

    suspend fun insertUserWithApp(userWithApp: UserWithApp)
    {
        return db.userDetailsDeo.insertUserWithApp(userWithApp)
    }




}
