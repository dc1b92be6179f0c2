/*
 * Holds one user-and-app record whose six fields Gson maps to same-named JSON keys, shown as a
 * home list row.
 */
package com.soldatra.absolutetoken.views

import com.google.gson.annotations.SerializedName

data class HomeUserDetails(
    @SerializedName("userId") var userId: String,
    @SerializedName("emailId") var emailId: String,
    @SerializedName("phone") var phone: String,
    @SerializedName("appId") var appId: String,
    @SerializedName("appName") var appName: String,
    @SerializedName("appUrl") var appUrl: String
)
