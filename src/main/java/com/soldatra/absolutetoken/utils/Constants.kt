/*
 * Holds app-wide compile-time constants in a companion object: result and device identifiers,
 * permission request codes, string flags for registration, network and QR-scan outcomes, numeric
 * request types, deny markers, and the Base64 server public key that Crypto parses for RSA
 * encryption and signature checks. Because each value is const, it is inlined where it is used, so
 * changing one takes effect only after those callers are rebuilt.
 */
package com.soldatra.absolutetoken.utils

class Constants {
    companion object {

        const val DATABASE_KEY = "DATABASE_KEY_PLACEHOLDER"

        const val RESULT_CODE_SUCCESS = 0

        //device type for android is 1
        const val DEVICE_TYPE = "1"
        const val DEVICE_NAME = "Android"

        /**
         * The three permission codes differ from each other so a result can be matched back to its
         * request; a new code must not reuse 1111, 1000 or 2222.
         */
        const val PERMISSIONS_VIDEO_RECORDING = 1111
        const val PERMISSIONS_CAMERA = 1000
        const val PERMISSIONS_PHONE_STATE = 2222

        //RPSE Flag
        const val FLAG_FAILED_USER_REGISTER = "flagFailedUserRegister"
        const val FLAG_SUCCESS_QR_USER_REGISTER = "flagQRUserRegister"
        const val FLAG_SUCCESS_FINAL_REGISTER = "flagFinalRegister"
        const val FLAG_SUCCESS_EKYC = "flagSuccessEKYC"
        const val FLAG_FAILED_OTP = "flagFailedOTP"
        const val FLAG_USER_ALREADY_REGISTER = "flagUserAlreadyRegister"
        const val FLAG_SUCCESS_BYPASS_OTP = "flagBypassOtp"

        //RPSE Common Flag
        const val FLAG_FAILED = "flagFailed"
        const val FLAG_NO_INTERNET = "flagNoInternet"

        //QR Code Scan Flag
        const val FLAG_SCAN_QR_CODE_TOKEN = "flagToken"
        const val FLAG_SCAN_QR_CODE_SOTP = "flagSotp"
        const val FLAG_SCAN_QR_CODE_ADD_TOKEN = "flagAddToken"

        const val MT_REGCODE = "12345678"
        const val MT_PASS = "1234"

        //request types
        const val REQUEST_TYPE_SIGN_IN = 1
        const val REQUEST_TYPE_APPROVE_TRANS = 2
        const val REQUEST_TYPE_CONSENT = 3
        const val REQUEST_TYPE_EKYC = 4
        const val REQUEST_TYPE_VC = 5
        const val REQUEST_TYPE_POPUP = 6
        const val REQUEST_PLAY_VIDEO = 7

        const val PO_DENY = "poDENY"
        const val VC_DENY = "vcDENY"



        //public key used to encrypt data sent to the server and to verify its signatures
        const val SERVER_P_KEY = "MIIBIjA NBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAm7/yiKcgEfzKG/" +
                "6BoCype9tvNENSGscOwwsZorFhWtLR6fLiX3X7hIZQhho7Vq0tVOx4ME9BQ7cPXjmmIw0nD9rpBdEK0UphoyYW4hgLg5XfvVX9DMYrvIBV0EgwqkvT5xaqmPjl+HpPGWQsNCvx7RSRi3pVXQe2gV1LcIYrrVCDl+GoZjaz5BKlbtzYneapCdOQ9faOsPaCNoKe9iXa3JTifkyZgGwHsCghMs9yacdU1OdmhzXKuJCU8tDM8gLHGs48htL0NtQCNW9o5Fp21xtPer4uM7mOyavAceqlDRDk04jadfCyJeKgdP1wI/vnyd9bK0jGqGcHb03tF8Y9AwIDAQAB"
    }
}
