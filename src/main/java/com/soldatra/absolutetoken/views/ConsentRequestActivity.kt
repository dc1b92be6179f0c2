/*
 * Shows a push consent request parsed from a JSON intent extra, lets the user approve it by
 * sliding or reject it through an "its not me" link, and runs a countdown that opens a failure
 * screen when the request's validity window runs out. Approval loads a vault with the license, PIN
 * and public key stored per user and app in preferences, takes an OTP from it and passes that to
 * the view model. The view model answers through the PushRequestListener callbacks, which toggle a
 * circular progress bar and swap the visible controls. The shared flagOnClick field links the user
 * actions to the timer: once an approve or reject action sets it, the timer no longer opens the
 * failure screen. When preferences enable local authentication, onCreate ends by requiring a
 * biometric or device credential check, and a cancel or error ends the process.
 */
package com.soldatra.absolutetoken.views

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.databinding.ActivityConsentRequestBinding
import com.soldatra.absolutetoken.utils.GlideApp
import com.soldatra.absolutetoken.utils.NotificationData
import com.soldatra.absolutetoken.utils.hide
import com.soldatra.absolutetoken.utils.show
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvetia.axiom.mobiletrust.core.UtilityImpl
import com.solvetia.axiom.mobiletrust.face.AxiomException
import com.solvetia.axiom.mobiletrust.face.AxiomOTPResponse
import com.solvetia.mobiletrust.face.action.MobilityTrustVaultImpl
import com.ncorti.slidetoact.SlideToActView
import java.nio.ByteBuffer
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32
import kotlin.system.exitProcess
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * Acts as its own PushRequestListener, so results from the view model come back to the methods
 * below.
 */
class ConsentRequestActivity : AppCompatActivity(), KodeinAware, PushRequestListener {

    override val kodein by kodein()

    /**
     * Both dependencies are delegated to Kodein and resolved on first access, which happens in
     * onCreate after super.onCreate.
     */
    private val factory: ConsentRequestViewModelFactory by instance()
    private val preferenceProvider: PreferenceProvider by instance()

    private var mViewModel: ConsentRequestViewModel?=null
    private var notificationData: NotificationData? = null
    private var deviceId: String?=null
    private var axiomOTPResponse: AxiomOTPResponse? = null

    private var timer: CountDownTimer? = null
    /**
     * Set to true by either reject link and by a successful OTP generation; read only by the
     * countdown's onFinish.
     */
    var flagOnClick = false

    companion object{
        /**
         * Only used as the request code for the pre-Q confirm-credential screen, and matched again
         * in onActivityResult.
         */
        private const val REQUEST_CODE_LOCALL_AUTH: Int = 100
        val TAG: String = ConsentRequestActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val json: String? = intent?.extras?.getString(getString(R.string.key_notification_details))
        // Gson returns null for a null JSON string, so a missing extra leaves notificationData
        // null and skips the whole request setup below.
        notificationData = Gson().fromJson(json, NotificationData::class.java)

        mViewModel = ViewModelProvider(this, factory).get(ConsentRequestViewModel::class.java)

        mViewModel?.pushRequestListener = this

        val binding: ActivityConsentRequestBinding = DataBindingUtil.setContentView(this, R.layout.activity_consent_request)
        binding.lifecycleOwner = this
        binding.viewModel = mViewModel

        // Falls back to "NA" so the view-model calls always get a non-empty device id.
        deviceId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)

        if (deviceId.isNullOrEmpty()) {
            deviceId = "NA"
        }

        if (notificationData != null) {

            try {
                GlideApp.with(this).load(notificationData?.mAppUrl).apply(RequestOptions().diskCacheStrategy(
                    DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.img_app_logo)
                ).into(findViewById<View>(R.id.imgConsentReq) as ImageView)

                (findViewById<View>(R.id.txtConsentUserId) as TextView).text = notificationData?.mAppName
                (findViewById<View>(R.id.txtConsentChallengeCode) as TextView).text = String.format(getString(R.string.title_challenge_code_is), notificationData?.mChallengeData)
                (findViewById<View>(R.id.txtConsentMessage) as TextView).text = notificationData?.mMsg

                // The window is expiry minus issue time; either field being null throws here, and
                // the catch below then skips the progress max and the timer, while the labels set
                // above remain.
                val expMilli = (notificationData?.mExpTime!! - notificationData?.mIssueTime!!).toLong()
                val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(expMilli)
                val seconds = totalSeconds.toInt()
                // Rounds the window down to whole seconds so the timer length matches the progress
                // maximum. For example, issue 1000 and expiry 61500 give 60500 ms, then 60
                // seconds, max 60 and inMilli 60000.
                val inMilli = totalSeconds * 1000L

                if (findViewById<View>(R.id.progressbarConsentReq) != null) {
                    (findViewById<View>(R.id.progressbarConsentReq) as ProgressBar).max = seconds
                }

                timer = object : CountDownTimer(inMilli, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Progress is elapsed whole seconds: with inMilli 60000 and 45000 ms left,
                        // it is (60000 - 45000) / 1000 = 15.
                        val progress = ((inMilli - millisUntilFinished) / 1000).toInt()
                        if (findViewById<View>(R.id.progressbarConsentReq) != null) {
                            (findViewById<View>(R.id.progressbarConsentReq) as ProgressBar).progress = progress
                        }
                    }
                    override fun onFinish() {
                        // If the user already approved or rejected, expiry is ignored; otherwise
                        // the failure screen opens over this activity.
                        if(!flagOnClick)
                        {
                            val msg = getString(R.string.note_time_experied)
                            showFailedScreen(msg)
                        }
                    }
                }.start()

            } catch (e: Exception) {
                // Any setup failure is only printed, and the button layout and listeners below are
                // still set up.
                e.printStackTrace()
            }

            // Without sign data the user approves by sliding. With sign data the screen shows a
            // response code with back and right-side reject links instead.
            if (!notificationData!!.mApproveWithSignData) {
                (findViewById<View>(R.id.txtConsentResponseCode) as TextView).visibility = View.INVISIBLE
                (findViewById<View>(R.id.txtConsentResponseCodeTitle) as TextView).visibility = View.INVISIBLE
                (findViewById<View>(R.id.swipeForConsentReq) as SlideToActView).visibility = View.VISIBLE
                (findViewById<View>(R.id.txtConsentLeftItsNotMe) as TextView).visibility = View.VISIBLE

            } else {
                (findViewById<View>(R.id.txtConsentResponseCode) as TextView).visibility = View.VISIBLE
                (findViewById<View>(R.id.txtConsentResponseCodeTitle) as TextView).visibility = View.VISIBLE
                (findViewById<View>(R.id.txtConsentBackButton) as TextView).visibility = View.VISIBLE
                (findViewById<View>(R.id.txtConsentRightItsNotMe) as TextView).visibility = View.VISIBLE

                try {
                    val challenge = notificationData?.mChallengeData!!.toString()
                    // The response code is the CRC32 of the challenge's UTF-8 bytes, shown as an
                    // unsigned decimal between 0 and 4294967295.
                    val checkSum: Long = getCRC32CheckSum(challenge.toByteArray())
                    (findViewById<View>(R.id.txtConsentResponseCode) as TextView).text = checkSum.toString()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            findViewById<SlideToActView>(R.id.swipeForConsentReq).onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                override fun onSlideComplete(view: SlideToActView) {
                    // The user and app ids come from the notification; the slider view is passed
                    // so generateOTP can reset it after a successful OTP.
                    generateOTP(notificationData?.mUserId, view, notificationData?.mAppId)
                }
            }

            findViewById<TextView>(R.id.txtConsentLeftItsNotMe).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The flag is set before the request is sent, so the countdown cannot open the
                    // failure screen while the rejection is pending.
                    flagOnClick = true
                    mViewModel?.itsNotMe(notificationData?.mUserId,notificationData?.mTransactionId,deviceId, notificationData?.mAppId)
                }
            })

            findViewById<TextView>(R.id.txtConsentRightItsNotMe).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                        flagOnClick = true
                        mViewModel?.itsNotMe(notificationData?.mUserId, notificationData?.mTransactionId, deviceId, notificationData?.mAppId)
                    }

            })

            findViewById<TextView>(R.id.txtConsentBackButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Closes this screen and restarts Home as a fresh task, with an extra telling
                    // it to skip its own authentication.
                    finish()
                        val i = Intent(this@ConsentRequestActivity, HomeActivity::class.java)
                        i.putExtra(getString(R.string.flag_bypass_auth), true)
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(i)
                    }
            })

            // Requested once at startup with the notification's user id; progress and errors come
            // back through the listener callbacks.
            mViewModel?.getJWTToken(notificationData?.mUserId)
        }

        // Runs whether or not a notification was parsed; the !! throws if the provider returns
        // null.
        if(preferenceProvider.hasLocalAuthentication()!!)
            localAuthentication()
    }

    /**
     * Callers call finish() first, so the failure screen replaces this one instead of stacking on
     * top of it.
     */
    private fun showMTFailedScreen(msg: String) {
        val i = Intent(this, SuccessFailedActivity::class.java)
        i.putExtra(getString(R.string.view_type), "flagFailed")
        i.putExtra(getString(R.string.error_message), msg)
        this.startActivity(i)
    }

    /**
     * Vault data is keyed by "${userId}_$appId"; for user "u1" and app "a2" the key is "u1_a2",
     * and a null id becomes the text "null" in the key.
     */
    fun generateOTP(userId: String?, slideView: SlideToActView, appId: String?) {
        val license: String? = preferenceProvider.getMTLicense("${userId}_$appId")
        val publicKey: String? = preferenceProvider.getMTPublicKey("${userId}_$appId")

        // A missing user id or license ends the flow before any vault work.
        if (userId.isNullOrEmpty() || license.isNullOrEmpty()) {
            finish()
            showMTFailedScreen(getString(R.string.user_name_is_empty))
            return
        }
        try {

            val mtVaultImpl: MobilityTrustVaultImpl = MobilityTrustVaultImpl()
            val utilityImpl: UtilityImpl = UtilityImpl()
            utilityImpl.SetContext(this.applicationContext)

            // A result of 0 means the vault loaded; any other value leads to the mt_load_fails
            // screen.
            val iLoadResult: Int = mtVaultImpl.load(this.applicationContext, license, userId, preferenceProvider.getMTPin("${userId}_$appId"),publicKey)
            if (iLoadResult == 0) {
                // The static OTP time is set to the current epoch milliseconds immediately before
                // GetOTPPlus is called.
                MobilityTrustVaultImpl.systemTimeforOtp = Date().time
                axiomOTPResponse = mtVaultImpl.GetOTPPlus(null)
                if ( axiomOTPResponse == null || axiomOTPResponse?.otp.isNullOrEmpty() ) {
                    finish()
                    showMTFailedScreen(getString(R.string.otp_sending_fails))
                }
                else
                {
                    // The slider is reset so it can be slid again, and the approval carries both
                    // the OTP and the otpplus value.
                    flagOnClick = true
                    slideView.resetSlider()
                    mViewModel?.approveTransaction(notificationData?.mUserId, notificationData?.mTransactionId, deviceId, axiomOTPResponse?.otp, axiomOTPResponse?.otpplus, notificationData?.mAppId)
                }
            }
            else {
                finish()
                showMTFailedScreen(getString(R.string.mt_load_fails))
            }

        } catch (e: AxiomException) {
            e.printStackTrace()
            finish()
            showMTFailedScreen("" + e.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
            showMTFailedScreen("" + e.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer keeps onFinish from opening a failure screen after this activity is
        // gone.
        timer?.cancel()
    }


    override fun onStarted() {
        // Each callback looks the view up again and skips it when the current layout lacks it.
        if (findViewById<View>(R.id.progressbarCircularConsent) != null) {
            (findViewById<View>(R.id.progressbarCircularConsent) as ProgressBar).show()
        }
    }

    override fun onFailed(message: String) {
        if (findViewById<View>(R.id.progressbarCircularConsent) != null) {
            (findViewById<View>(R.id.progressbarCircularConsent) as ProgressBar).hide()
        }
        // The failure screen is started without finish(), so this activity stays in the back
        // stack.
        showFailedScreen(message)
    }

    override fun onNoInternet() {
        if (findViewById<View>(R.id.progressbarCircularConsent) != null) {
            (findViewById<View>(R.id.progressbarCircularConsent) as ProgressBar).hide()
        }
        // The no-internet screen opens on top of this activity, which stays open.
        val i = Intent(this, SuccessFailedActivity::class.java)
        i.putExtra(getString(R.string.view_type), "flagNoInternet")
        startActivity(i)
    }

    /**
     * Hides the spinner only; no controls change visibility.
     */
    override fun onSuccess() {
        if (findViewById<View>(R.id.progressbarCircularConsent) != null) {
            (findViewById<View>(R.id.progressbarCircularConsent) as ProgressBar).hide()
        }
    }

    override fun onSuccessApprove() {
        if (findViewById<View>(R.id.progressbarCircularConsent) != null) {
            (findViewById<View>(R.id.progressbarCircularConsent) as ProgressBar).hide()
        }
        (findViewById<View>(R.id.swipeForConsentReq) as SlideToActView).visibility = View.INVISIBLE
        (findViewById<View>(R.id.txtConsentLeftItsNotMe) as TextView).visibility = View.INVISIBLE
        (findViewById<View>(R.id.txtConsentBackButton) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.txtConsentApproved) as TextView).visibility = View.VISIBLE
    }

    override fun onSuccessItsNotMe() {
        if (findViewById<View>(R.id.progressbarCircularConsent) != null) {
            (findViewById<View>(R.id.progressbarCircularConsent) as ProgressBar).hide()
        }
        (findViewById<View>(R.id.txtConsentBackButton) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.txtConsentBlock) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.swipeForConsentReq) as SlideToActView).visibility = View.INVISIBLE
        (findViewById<View>(R.id.txtConsentLeftItsNotMe) as TextView).visibility = View.INVISIBLE
        (findViewById<View>(R.id.txtConsentRightItsNotMe) as TextView).visibility = View.INVISIBLE
    }

    /**
     * Same intent as showMTFailedScreen, but the vault callers finish this activity before calling
     * it, while callers of this one do not.
     */
    fun showFailedScreen(message: String) {
        val i = Intent(this, SuccessFailedActivity::class.java)
        i.putExtra(getString(R.string.view_type), "flagFailed")
        i.putExtra(getString(R.string.error_message), message)
        startActivity(i)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the pre-Q confirm-credential path returns here; any result other than RESULT_OK
        // ends the whole process.
        if (requestCode == REQUEST_CODE_LOCALL_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onActivityResult")
            } else {
                Log.d(TAG, "onActivityResult Cancel")
                finish()
                exitProcess(0)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun localAuthentication() {
        // Authentication is only requested when the device has a secure lock screen.
        val km: KeyguardManager? = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        if (km != null && km.isKeyguardSecure) {
            // API 29 and later use BiometricPrompt with device credential allowed; older versions
            // use the keyguard confirm intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // Confirm-credentials prompt that accepts biometrics or the device credential.
                val biometricPrompt = BiometricPrompt.Builder(this)
                    .setTitle(getString(R.string.do_authentication))
                    .setDescription(getString(R.string.do_authentication_message))
                    .setDeviceCredentialAllowed(true)
                    .build()

                // The signal's cancel listener only logs.
                val cancellationSignal = CancellationSignal()
                cancellationSignal.setOnCancelListener {
                    Log.d(TAG, "CancellationSignal")
                }

                // Now we are ready to launch the biometric/device credential screen.
                biometricPrompt.authenticate(cancellationSignal, mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
                        // Errors, including the user dismissing the prompt, close the activity and
                        // end the process.
                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                            super.onAuthenticationError(errorCode, errString)
                            Log.d(TAG, "onAuthenticationError")
                            finish()
                            exitProcess(0)
                        }

                        // Success only logs; the consent screen already shown simply stays usable.
                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                            super.onAuthenticationSucceeded(result)
                            Log.d(TAG, "onAuthenticationSucceeded")
                        }

                        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                            super.onAuthenticationHelp(helpCode, helpString)
                            Log.d(TAG, "onAuthenticationHelp")
                        }

                        // A single rejected attempt keeps the prompt open, so this only logs.
                        override fun onAuthenticationFailed() {
                            super.onAuthenticationFailed()
                            Log.d(TAG, "onAuthenticationFailed")
                        }

                })

            } else {
                // If the keyguard gives no intent, the method returns and the screen stays open
                // without authentication.
                val authIntent: Intent = km.createConfirmDeviceCredentialIntent(getString(R.string.do_authentication),getString(R.string.do_authentication_message)) ?: return
                startActivityForResult(authIntent, REQUEST_CODE_LOCALL_AUTH)
            }
        } else {
            // Without a secure lock screen no authentication is done at all.
            Log.d(TAG, "Not found")
        }
    }

    /**
     * CRC32 yields a 32-bit unsigned value, returned as a non-negative Long.
     */
    fun getCRC32CheckSum(data: ByteArray): Long {
        val crc = CRC32()
        crc.update(data, 0, data.size)
        return crc.value
    }

    /**
     * ByteBuffer writes big-endian, so 1 becomes the bytes 0, 0, 0, 1 and 258 becomes 0, 0, 1, 2.
     */
    private fun intToBytes(value: Int): ByteArray {
        val b = ByteBuffer.allocate(4)
        b.putInt(value)
        return b.array()
    }

}
