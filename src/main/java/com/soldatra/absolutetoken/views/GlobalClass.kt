/*
 * Holds six nullable strings as process-wide mutable state; each starts null and stays so until
 * some code assigns it.
 */
package com.soldatra.absolutetoken.views

class GlobalClass {

    companion object {
        var pushId: String? = null
        var userId: String?   = null
        var appId: String?   = null
        var readingText: String?   = null
        var photoOfIdentityUrl: String?   = null
        var photoOfAddressUrl: String?   = null
    }
}
