package com.soldatra.absolutetoken.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.soldatra.absolutetoken.data.db.entity.AppDetails
import com.soldatra.absolutetoken.data.db.entity.UserAppCrossRef
import com.soldatra.absolutetoken.data.db.entity.UserDetails
import com.soldatra.absolutetoken.data.db.entity.UserWithApp

@Dao
interface UserDetailsDeo{



    //onconflict replace means an existing user with the same id is replaced
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUserDetails(userDetails: UserDetails): Long

    /**
     * IGNORE leaves an existing app row untouched and returns -1 instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAppDetails(appDetails: AppDetails) : Long

    /**
     * Not suspend, so it runs on the calling thread. Room rejects it on the main thread.
     */
    @Query("DELETE FROM UserWithApp WHERE user_id = :userId AND app_id = :appId")
    fun deleteUserByUserIdAndAppId(
        userId: String,
        appId: String
    )

    /**
     * The default strategy is ABORT, so inserting an existing user_id and app_id pair throws.
     */
    @Insert
    suspend fun insertUserWithApp(join: UserWithApp)

    @Transaction
    // As soon as the observed data changes the query reruns.
    @Query("SELECT * FROM users_table")
    fun getAllUserDetails(): LiveData<List<UserAppCrossRef>>



    /**
     * Returns null when no such pair exists.
     */
    @Transaction
    //This will be used to get particular user with particular app id
    @Query("SELECT * FROM UserWithApp where user_id = :userId and app_id = :appId")
    suspend fun getUser(userId: String, appId: String) : UserWithApp?

    }
