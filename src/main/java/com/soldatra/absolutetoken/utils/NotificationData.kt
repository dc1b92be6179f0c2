/*
 * Holds one notification's fields as mutable properties with no behaviour. Text fields default to
 * "NA" or null, numbers to null or 0, and flags to false, so readers must handle both kinds of
 * placeholder.
 */
package com.soldatra.absolutetoken.utils

import org.json.JSONArray

class NotificationData() {
    var mType: Int = 0
    var mAppName: String? = "NA"
    var mAppId: String? = null
    var mAppUrl: String? = null

    var mIssueTime: Double? = null
    var mExpTime: Double? = null
    var mExpTimeVC: Long? = null

    var mDeviceName = "NA"
    var mUserId: String? = null
    var mDate = "NA"
    var mLocation = "NA"
    var mTransactionId: String? = null
    var mTitle = "NA"
    var mMsg = "NA"
    var mAuthToken: String? = "NA"
    var mMeetUrl: String? = null
    var mVideoUrl = "NA"

    var mOptions : JSONArray ?= null
    var mChallengeData : Int ?= null

    var mApproveWithSignData = false
    var mUpdateBeforeDate = "NA"
}
