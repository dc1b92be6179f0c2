/*
 * Defines the Room row kept in app_table, keyed by app_id, holding an app's name and logo URL.
 */
package com.soldatra.absolutetoken.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "app_table"
)
data class AppDetails(
    @PrimaryKey
    @ColumnInfo(name = "app_id")
    val appId: String,
    val name:String,
    val logoUrl: String
)
