/*
 * Room relation result that pairs one users_table row with every app_table row linked to it
 * through UserWithApp join rows.
 */
package com.soldatra.absolutetoken.data.db.entity

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

data class UserAppCrossRef constructor(
    @Embedded
    var userDetails: UserDetails,
    @Relation(
        parentColumn = "user_id",
        entityColumn = "app_id",
        associateBy = Junction(UserWithApp::class)
    )
    var app: List<AppDetails>
)
