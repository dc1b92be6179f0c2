/*
 * Defines a Room row in push_table for one push request sent to a user: its transaction id,
 * message, requested action, status, source IP, location and several times kept as plain strings,
 * plus an integer notification id.
 */
package com.soldatra.absolutetoken.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Keying on user_id and transaction_id lets one transaction id appear once per user, and CASCADE
 * deletes these rows when a UserWithApp row with that user_id is deleted.
 */
@Entity(
    tableName = "push_table",
    primaryKeys = ["user_id", "transaction_id"],
    foreignKeys = [ForeignKey(
        entity = UserWithApp::class,
        parentColumns = ["user_id"],
        childColumns = ["user_id"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class PushDetails constructor(
    @ColumnInfo(name = "user_id")
    var userId : String,

    @ColumnInfo(name = "transaction_id")
    var transactionId: String,

    @ColumnInfo(name = "ip_address")
    var ipAddress: String,

    @ColumnInfo(name = "action")
    var action: String,

    @ColumnInfo(name = "message")
    var message: String,

    @ColumnInfo(name = "exp_time")
    var expTime: String,

    @ColumnInfo(name = "date")
    var date: String,

    @ColumnInfo(name = "location")
    var location: String,

    @ColumnInfo(name = "status")
    var status: String,

    @ColumnInfo(name = "issue_time")
    var issueTime: String,

    @ColumnInfo(name = "notificationId")
    var notificationId: Int

)
