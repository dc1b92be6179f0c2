/*
 * Gives callers one place for two kinds of work: network calls, each passed as a lambda to the
 * inherited apiRequest and handed back as an AbsoluteResponse, and local storage calls forwarded
 * to db.userDetailsDeo. The class holds no state beyond these two references, so the server URL
 * must be supplied on every network call.
 */
package com.soldatra.absolutetoken.data.repositories

import androidx.lifecycle.LiveData
import com.soldatra.absolutetoken.data.db.AppDatabase
import com.soldatra.absolutetoken.data.db.entity.AppDetails
import com.soldatra.absolutetoken.data.db.entity.UserAppCrossRef
import com.soldatra.absolutetoken.data.db.entity.UserDetails
import com.soldatra.absolutetoken.data.db.entity.UserWithApp
import com.soldatra.absolutetoken.data.network.AbsoluteTokenQrAPI
import com.soldatra.absolutetoken.data.network.SafeApiRequest
import com.soldatra.absolutetoken.data.network.response.AbsoluteResponse
import java.io.IOException

class RegistrationRepository(private val db: AppDatabase,
                             private val absoluteTokenQrAPI: AbsoluteTokenQrAPI) : SafeApiRequest() {


    @Throws(IOException::class)
    suspend fun getRegistrationDetailsUsingToken(serverUrl:String,token: String): AbsoluteResponse {
        return apiRequest { absoluteTokenQrAPI.getRegistrationDetailsUsingToken(serverUrl,token) }
    }

    /**
     * The nullable result is passed back as is, so callers must handle the case where nothing is
     * found for this userId and appId pair.
     */
    suspend fun getUser(userId:String,appId:String): UserWithApp? {
        return db.userDetailsDeo.getUser(userId,appId)
    }


    @Throws(IOException::class)
    suspend fun getMobileTrustLicenseKey(serverUrl:String,jwtToken:String,deviceId:String,appId:String): AbsoluteResponse {
        return apiRequest { absoluteTokenQrAPI.getMobileTrustLicenseKey(serverUrl,jwtToken,deviceId,appId) }
    }


    @Throws(IOException::class)
    suspend fun getJWTToken(serverUrl :String,userId: String): AbsoluteResponse {
        return apiRequest { absoluteTokenQrAPI.getJWTToken(serverUrl,userId) }
    }


    @Throws(IOException::class)
    suspend fun activateMobileToken(serverUrl :String,jwtToken: String,userId: String,clientPayload: String): AbsoluteResponse {
        return apiRequest { absoluteTokenQrAPI.activateMobileToken(serverUrl,jwtToken,userId,clientPayload) }
    }


    /**
     * All nine arguments are passed on as given. Nothing here checks them for empty.
     */
    @Throws(IOException::class)
    suspend fun activatePushToken(serverUrl :String,jwtToken: String,userId: String,deviceToken: String,deviceType: String,deviceName: String,deviceId: String,deviceVersion: String,appId: String): AbsoluteResponse {
        return apiRequest { absoluteTokenQrAPI.activatePushToken(serverUrl,jwtToken,userId,deviceToken,deviceType,deviceName,deviceId,deviceVersion,appId) }
    }

    /**
     * The Long from the DAO is returned unchanged; its meaning is set by the DAO.
     */
    suspend fun insertUserDetails(userDetails: UserDetails):Long{
        return db.userDetailsDeo.insertUserDetails(userDetails)
    }


    suspend fun insertAppDetails(appDetails: AppDetails):Long{
        return db.userDetailsDeo.insertAppDetails(appDetails)
    }

    /**
     * Unlike the other two inserts, this one returns nothing to the caller.
     */
    suspend fun insertUserWithApp( userWithApp:UserWithApp)
    {
        db.userDetailsDeo.insertUserWithApp(userWithApp)
    }

    /**
     * Not suspend: the LiveData is returned at once, and observers receive the list when it is
     * delivered.
     */
    fun getAllUserDetails(): LiveData<List<UserAppCrossRef>> {
        return db.userDetailsDeo.getAllUserDetails()
    }

    /**
     * Not a suspend function, so the DAO call runs on whatever thread the caller uses.
     */
    fun deleteUserDetails(userId:String,appId:String) {
       db.userDetailsDeo.deleteUserByUserIdAndAppId(userId,appId)
    }


}
