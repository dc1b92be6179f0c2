/*
 * Callbacks for a request's start, its success with user details and an integer view type, a
 * failure message or a lack of internet, and four button taps that each pass the user details.
 */
package com.soldatra.absolutetoken.views

interface HomeListener {

    fun onStarted()
    fun onSuccess(userDetails: HomeUserDetails, viewType: Int)
    fun onOTPButtonClick(homeUserDetails: HomeUserDetails)
    fun onSOTPButtonClick(homeUserDetails: HomeUserDetails)
    fun onDeviceListButtonClick(homeUserDetails: HomeUserDetails)
    fun onVideoBtnClick(homeUserDetails: HomeUserDetails)
    fun onFailed(message: String)
    fun onNoInternet()
}
