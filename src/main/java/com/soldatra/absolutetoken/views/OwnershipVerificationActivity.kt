/*
 * Runs the ownership check for one user and application. It reads user details passed as JSON in
 * the launching intent, shows masked contact data, requests a registration code at once and lets
 * the user submit a seven-character code. After the code is verified, control moves through a
 * chain of OwnershipVerificationListener callbacks from OwnershipVerificationViewModel: fetch the
 * external IP, collect device signals and send them, build and submit an initialization payload
 * from MobilityTrustKickStartImpl, then confirm the returned data and save the user. When the view
 * model reports confirmation success, it asks for the lock screen or biometrics, records the
 * choice and opens SuccessFailedActivity. userId, appId and homeUserDetails are set in onCreate
 * and are read by every later step.
 */
package com.soldatra.absolutetoken.views

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.alimuzaffar.lib.pin.PinEntryEditText
import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.databinding.ActivityOwnershipVerificationBinding
import com.soldatra.absolutetoken.utils.Crypto
import com.soldatra.absolutetoken.utils.hide
import com.soldatra.absolutetoken.utils.hideKeyboard
import com.soldatra.absolutetoken.utils.show
import com.soldatra.vconnectmachine.GPSTracker
import com.google.gson.Gson
import com.solvetia.axiom.mobiletrust.face.AxiomException
import com.solvetia.mobiletrust.face.action.MobilityTrustKickStartImpl
import com.scottyab.rootbeer.RootBeer

import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URLEncoder
import java.util.TimeZone

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * Acts as the view model's listener, so each network step's result comes back here and starts the
 * next step of the chain.
 */
class OwnershipVerificationActivity : AppCompatActivity(), KodeinAware,
    OwnershipVerificationListener {

    /**
     * Kodein container from the enclosing context; the factory and preference provider below are
     * resolved from it lazily on first access.
     */
    override val kodein by closestKodein()

    private val factory: OwnerShipVerificationViewModelFactory by instance()
    private val preferenceProvider: PreferenceProvider by instance()

    private var mViewModel: OwnershipVerificationViewModel? = null
    private var pinEntry: PinEntryEditText? = null
    private var userId: String? = null
    private var appName: String? = null
    private var email: String? = null
    private var phone: String? = null
    private var appId: String? = null
    /**
     * Kept as a whole object because onConfirmData and onUserRegistered need it after the
     * verification steps finish.
     */
    private var homeUserDetails: HomeUserDetails? = null

    /**
     * Device fields start as "NA" so a failed lookup in onCreate still leaves a value to send with
     * verifyCode.
     */
    private var deviceId: String? = "NA"
    private var deviceName: String? = "NA"
    private var deviceVersion: String? = "NA"
    /**
     * Holds the entered code only while it is exactly seven characters; null means nothing valid
     * has been entered.
     */
    private var regcode: String? = null
    /**
     * Request code that onActivityResult matches to recognise the result of the pre-Q device
     * credential screen.
     */
    private val REQUEST_CODE_LOCALL_AUTH = 100

    /**
     * Number of resends still allowed; each tap on the resend text uses one, so the user gets
     * three resends on top of the code sent from onCreate.
     */
    private var resendCount = 3
    private val TAG = OwnershipVerificationActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val gson = Gson()
        // If the extra is missing, fromJson gets null and homeUserDetails stays null, leaving
        // userId, appId and the contact fields null.
        val userJson = intent?.extras?.getString(resources.getString(R.string.key_user_details))
        homeUserDetails = gson.fromJson(userJson, HomeUserDetails::class.java)


        homeUserDetails?.let {
            userId = it.userId
            appName = homeUserDetails?.appName
            email = homeUserDetails?.emailId
            phone = homeUserDetails?.phone
            appId = homeUserDetails?.appId
        }

        // The listener is set before the layout is bound and before any request starts, so no
        // callback can arrive with no receiver.
        mViewModel = ViewModelProvider(this, factory).get(OwnershipVerificationViewModel::class.java)
        mViewModel?.ownershipVerificationListener = this
        val binding: ActivityOwnershipVerificationBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_ownership_verification)

        binding.lifecycleOwner = this
        binding.viewModel = mViewModel

        val userEmail: String? =
            email?.replace("(?<=.{4}).(?=.*@)".toRegex(), "*") // 4 characters
        // mask every digit except the first three and the last three
        val maskPhone: String? = phone?.mapIndexed { index, digit ->
            if (index > 2 && ((phone!!.length - index) > 3)) "*" else digit.toString()
        }?.joinToString("")


        findViewById<TextView>(R.id.txtUserName).text = appName
        findViewById<TextView>(R.id.txtUserEmail).text = userEmail
        findViewById<TextView>(R.id.txtUserPhone).text = maskPhone

        pinEntry = findViewById(R.id.edtVerificationCode)

        /**
         * fetch device details
         */
        try {
            // Any exception here is only printed, so fields not yet assigned keep their "NA"
            // defaults.
            deviceId = Settings.Secure.getString(
                contentResolver, Settings.Secure.ANDROID_ID
            )
            deviceName = Build.MODEL
            deviceVersion = Build.VERSION.SDK_INT.toString()
            if (deviceName.isNullOrEmpty()) {
                deviceName = "NA"
            }
            if (deviceVersion.isNullOrEmpty()) {
                deviceVersion = "NA"
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val codeEntry = findViewById<PinEntryEditText>(R.id.edtVerificationCode)
        // The listener fires when the PIN field is filled; any length other than seven clears
        // regcode, so the verify button rejects it.
        codeEntry.setOnPinEnteredListener {
            if (it.length == 7) {
                regcode = it.toString()
                hideKeyboard(this@OwnershipVerificationActivity)
            } else {
                regcode = null
            }
        }

        // Resending clears both the stored code and the field, so a code typed before the resend
        // cannot be submitted.
        findViewById<TextView>(R.id.txtResendOTP).setOnClickListener {
            if (resendCount > 0) {
                resendCount -= 1
                regcode = null
                findViewById<PinEntryEditText>(R.id.edtVerificationCode).setText("")
                // appId is dereferenced with !!, so the user details must contain an appId here
                // and in the first send at the end of onCreate.
                mViewModel?.reSendRegistrationCode(userId, appId!!)
            } else {
                Toast.makeText(
                    this@OwnershipVerificationActivity,
                    R.string.maxResendClick,
                    Toast.LENGTH_SHORT
                ).show()
            }


        }

        findViewById<ImageView>(R.id.imgHomeBackBtn).setOnClickListener {
            finish()
        }
        // Checks run in order: an empty code fails first, then location, where at least one of the
        // GPS and network providers must be on, since later steps read the device location.
        findViewById<Button>(R.id.btnVerifyCode).setOnClickListener {


            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (regcode.isNullOrEmpty()) {
                showFailedScreen("Something went wrong, Wrong input")
            } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ) {
                showFailedScreen("Your GPS seems to be disabled, enable device GPS")
            } else {
                // deviceId is forced non-null; the verification result returns through
                // onOTPVerifySuccess or onFailed.
                mViewModel?.verifyCode(
                    userId,
                    regcode,
                    deviceId!!,
                    deviceVersion,
                    deviceName,
                    appId
                )
            }
        }

        // The first code is requested as soon as the screen is created, before the user taps
        // anything.
        mViewModel?.sendRegistrationCode(userId, appId!!)
    }

    /**
     * Callbacks may arrive off the main thread, so progress-bar changes are posted with
     * runOnUiThread.
     */
    override fun onStarted() {
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progressBarOwnerVerification)?.let { show(it) }
        }
    }

    /**
     * Hides the progress bar and opens the failure screen in one main-thread block.
     */
    override fun onFailed(message: String) {
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progressBarOwnerVerification)?.let { hide(it) }
            showFailedScreen(message)
        }
    }

    override fun onSuccess() {
        runOnUiThread { findViewById<ProgressBar>(R.id.progressBarOwnerVerification)?.let { hide(it) } }
    }

    /**
     * First link of the chain after a verified code: requesting the external IP leads to
     * onExternalIpSuccess.
     */
    override fun onOTPVerifySuccess() {
        mViewModel?.getExternalIp()
    }

    override fun onExternalIpSuccess(ip: String) {
        getLocalIpAddress(ip)
    }

    /**
     * Returns true at the first positive check: test-keys in the build tags, a Superuser.apk file,
     * RootBeer's own checks, and finally whether a "su" process can be started at all.
     */
    fun isRooted(): Boolean {
        val buildTags = android.os.Build.TAGS
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true
        }

        try {
            val file = File("/system/app/Superuser.apk")
            if (file.exists()) {
                return true
            }
        } catch (e1: Exception) {
            // ignore
        }

        val rootBeer = RootBeer(this)
        if (rootBeer.isRooted) {
            return true
        }
        return try {
            // exec only launching the process counts as root, because exec throws when no su
            // binary can be found.
            Runtime.getRuntime().exec("su")
            true
        } catch (ignored: Exception) {
            false
        }
    }

    /**
     * Gathers the device signals sent with the external IP and passes them to
     * receiveEndpointDetails, whose reply comes back through onReceiveEndpointDetails.
     */
    fun getLocalIpAddress(extIp: String) {
        val rooted = isRooted()

        val device_id = Settings.Secure.getString(
            this@OwnershipVerificationActivity.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // TimeZone.toString() gives a descriptive string that is URL-encoded in ISO-8859-1; if
        // encoding throws, the raw string is sent.
        val timeZoneStr = TimeZone.getDefault().toString()
        val timeZone = try {
            URLEncoder.encode(timeZoneStr, "ISO-8859-1")
        } catch (exception: Exception) {
            timeZoneStr
        }


        // Ends as the last non-loopback IPv4 address found across all interfaces, stays empty if
        // there is none, and becomes "NA" when listing interfaces throws SocketException.
        var localIp = ""
        try {

            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        if (inetAddress is Inet4Address) {
                            localIp = inetAddress.getHostAddress()!!
                        }
                    }
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
            localIp = "NA"
        }

        // Coordinates stay "NA" when GPSTracker reports that it cannot get a location.
        var latitude = "NA"
        var longitude = "NA"

        val gpsTracker = GPSTracker(this@OwnershipVerificationActivity)
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude().toString()
            longitude = gpsTracker.getLongitude().toString()
        }

        // userId and appId are forced non-null here; the platform field is always "android".
        mViewModel?.receiveEndpointDetails(
            userId!!,
            localIp,
            extIp,
            rooted,
            latitude,
            longitude,
            device_id,
            "android",
            timeZone,
            appId!!
        )
    }

    /**
     * Reply to the endpoint details step; moves on to building the initialization payload.
     */
    override fun onReceiveEndpointDetails(userId: String, appId: String) {
        generateInitializePayload(userId, appId)
    }

    /**
     * The payload returned by initializeMT is handed to the confirm step along with the stored
     * user details.
     */
    override fun onInitializeSuccess(payload: String) {
        onConfirmData(homeUserDetails!!, payload)
    }

    /**
     * Confirmation is the last server step, so the spinner is hidden before the lock-screen prompt
     * appears.
     */
    override fun onConfirmSuccess() {
        runOnUiThread { findViewById<ProgressBar>(R.id.progressBarOwnerVerification)?.let { hide(it) } }

        localAuthentication()
    }


    /**
     * Debug is turned off and this activity is loaded as the delegate before the userId check, so
     * an empty userId returns after setup without sending anything.
     */
    fun generateInitializePayload(userId: String, appId: String) {

        val mobilityTrust = MobilityTrustKickStartImpl()
        mobilityTrust.enableORDisableDebug(false)
        mobilityTrust.loadDelgate(this)
        if (userId.isEmpty()) {
            return
        }
        try {

            // License, public key and PIN are all stored under the key "userId_appId";
            // onConfirmData looks them up with the same key, so both steps need identical ids.
            val axiomLicense: String? = preferenceProvider.getMTLicense("${userId}_$appId")
            val axiomPublickey = preferenceProvider.getMTPublicKey("${userId}_$appId")

            // Eight random digits from Crypto.randomDigits are passed along with the value from
            // newMTPin; an AxiomException stops the chain and shows its message on the failure
            // screen.
            val initializePayload = mobilityTrust.initialize(
                applicationContext, axiomLicense, userId, Crypto.randomDigits(8),
                preferenceProvider.newMTPin("${userId}_$appId"), axiomPublickey
            )

            mViewModel?.initializeMT(userId, initializePayload, appId)
        } catch (e: AxiomException) {
            e.printStackTrace()
            findViewById<ProgressBar>(R.id.progressBarOwnerVerification)?.let { hide(it) }
            showFailedScreen(e.message.toString())
        }
    }


    /**
     * Runs confirm on the server's reply and saves the user only when it returns 0; any other
     * return value or any exception hides the spinner and shows the same generic failure.
     */
    private fun onConfirmData(homeUserDetails: HomeUserDetails, confirmData: String) {

        try {
            val mobilityTrust = MobilityTrustKickStartImpl()
            val axiomLicense: String? = preferenceProvider.getMTLicense("${homeUserDetails.userId}_${homeUserDetails.appId}")
            val axiomPublickey = preferenceProvider.getMTPublicKey("${homeUserDetails.userId}_${homeUserDetails.appId}")

            // The PIN comes from getMTPin under the key that generateInitializePayload passed to
            // newMTPin, so initialization must come before this call.
            val ret = mobilityTrust.confirm(
                this,
                axiomLicense,
                homeUserDetails.userId,
                preferenceProvider.getMTPin("${homeUserDetails.userId}_${homeUserDetails.appId}"),
                confirmData,
                axiomPublickey
            )
            if (ret == 0) {
                mViewModel?.saveUser(homeUserDetails)
            } else {
                findViewById<ProgressBar>(R.id.progressBarOwnerVerification)?.let { hide(it) }
                showFailedScreen("Something went wrong, Please try again")
            }
        } catch (e: AxiomException) {
            e.printStackTrace()
            findViewById<ProgressBar>(R.id.progressBarOwnerVerification)?.let { hide(it) }
            showFailedScreen("Something went wrong, Please try again")
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<ProgressBar>(R.id.progressBarOwnerVerification)?.let { hide(it) }
            showFailedScreen("Something went wrong, Please try again")
        }


    }

    /**
     * Opens SuccessFailedActivity in failure mode without finishing this one, so going back
     * returns the user to this screen.
     */
    private fun showFailedScreen(message: String) {
        val intent = Intent(this@OwnershipVerificationActivity, SuccessFailedActivity::class.java)
        intent.putExtra(resources.getString(R.string.view_type), "flagFailed")
        intent.putExtra(resources.getString(R.string.error_message), message)
        startActivity(intent)

    }

    /**
     *
     *  Handle Local user authentication
     */
    private fun localAuthentication() {
        // Without a secure lock screen, local authentication is turned off and registration
        // completes at once.
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (keyguardManager != null && keyguardManager.isKeyguardSecure) {
            // From Android Q the biometric prompt allows device credentials; older versions use
            // the confirm-credential intent, whose result arrives in onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val biometricPrompt: BiometricPrompt =
                    BiometricPrompt.Builder(this)
                        .setTitle(getString(R.string.enable_authentication))
                        .setDescription(getString(R.string.enable_authentication_message))
                        .setDeviceCredentialAllowed(true)
                        .build()
                // The cancel listener only logs, and the signal is never cancelled here.
                val cancellationSignal = CancellationSignal()
                cancellationSignal.setOnCancelListener {
                    Log.d(TAG, "CancellationSignal")
                }

                biometricPrompt.authenticate(
                    cancellationSignal,
                    mainExecutor,
                    object : BiometricPrompt.AuthenticationCallback() {
                        // An error or a cancellation turns local authentication off but still
                        // completes registration, so the user is never left on this screen.
                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                            super.onAuthenticationError(errorCode, errString)
                            Log.d(TAG, "onAuthenticationError")
                            preferenceProvider.enableLocalAuthentication(false)
                            onUserRegistered()
                        }

                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                            super.onAuthenticationSucceeded(result)
                            Log.d(TAG, "onAuthenticationSucceeded")
                            preferenceProvider.enableLocalAuthentication(true)
                            onUserRegistered()
                        }

                        // Help and single failed attempts only log; the prompt stays open for
                        // another try.
                        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                            super.onAuthenticationHelp(helpCode, helpString)
                            Log.d(TAG, "onAuthenticationHelp")
                        }

                        override fun onAuthenticationFailed() {
                            super.onAuthenticationFailed()
                            Log.d(TAG, "onAuthenticationFailed")
                        }

                    })
            } else {
                val authIntent: Intent? = keyguardManager.createConfirmDeviceCredentialIntent(
                    getString(R.string.enable_authentication),
                    getString(R.string.enable_authentication_message)
                )
                if (authIntent != null) {
                    startActivityForResult(authIntent, REQUEST_CODE_LOCALL_AUTH)
                }
            }
        } else {
            Log.d(TAG, "Not found")
            preferenceProvider.enableLocalAuthentication(false)
            onUserRegistered()
        }
    }


    /**
     * Applies the same rule as the biometric callbacks: RESULT_OK turns local authentication on,
     * and any other result turns it off; both paths still complete registration.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_LOCALL_AUTH) {
            if (resultCode == Activity.RESULT_OK) {

                Log.d(TAG, "onActivityResult")
                preferenceProvider.enableLocalAuthentication(true)
                onUserRegistered()
            } else {
                preferenceProvider.enableLocalAuthentication(false)
                onUserRegistered()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * finish only schedules closing, so the intent below still starts. The user details are
     * serialized back to JSON under the same key onCreate read them from.
     */
    fun onUserRegistered() {
        finish()

        val intent = Intent(this@OwnershipVerificationActivity, SuccessFailedActivity::class.java)
        intent.putExtra(resources.getString(R.string.view_type), "flagFinalRegister")
        intent.putExtra(resources.getString(R.string.key_user_details), Gson().toJson(homeUserDetails))
        startActivity(intent)

    }
}
