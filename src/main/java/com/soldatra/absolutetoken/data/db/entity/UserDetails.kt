/*
 * Defines the users_table row keyed by user_id, holding phone and email, where the
 * supress_reg_code flag is nullable and so may stay unset.
 */
package com.soldatra.absolutetoken.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "users_table"
       )
data class UserDetails constructor(

    @PrimaryKey
    @ColumnInfo(name = "user_id")
    var userId : String,

    @ColumnInfo(name = "phone")
    var phone: String,

    @ColumnInfo(name = "email")
    var email: String,

    @ColumnInfo(name = "supress_reg_code")
    var supressRegcode: Boolean?
    )
