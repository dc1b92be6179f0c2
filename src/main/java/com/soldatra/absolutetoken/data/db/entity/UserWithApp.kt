/*
 * Join table, named after the class, that links a user_id to an app_id, with each pair stored only
 * once.
 */
package com.soldatra.absolutetoken.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(primaryKeys = ["user_id", "app_id"])
class UserWithApp constructor(
    @ColumnInfo(name = "user_id")
    val userId: String,
    @ColumnInfo(name = "app_id")
    val appId: String
)
