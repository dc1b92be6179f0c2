/*
 * Shows an incoming sign-in push request, decoded from a JSON intent extra, and lets the user
 * approve it by sliding or reject it with an "its not me" button. The view model reports back
 * through the PushRequestListener callbacks. onCreate fills the views and starts a countdown sized
 * by the request's issue and expiry times. It then picks one of two layouts: one shows a CRC32
 * response code and a back button, the other shows the slider. Approval runs generateOTP, which
 * loads a vault from license, PIN and public key stored under "userId_appId" and passes the OTP to
 * the view model. flagOnClick is shared state: once set, timer expiry no longer opens the failure
 * screen.
 */
package com.soldatra.absolutetoken.views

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
import com.soldatra.absolutetoken.databinding.ActivitySignInRequestBinding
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

import java.math.BigInteger
import java.nio.ByteBuffer
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32

import kotlin.system.exitProcess

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * Registers itself with the view model as its PushRequestListener, so spinner, result screens and
 * button swaps are all driven from the callbacks below.
 */
class SignInRequestActivity : AppCompatActivity(), KodeinAware, PushRequestListener {
    override val kodein by kodein()
    private val factory: SignInRequestViewModelFactory by instance()
    private val preferenceProvider: PreferenceProvider by instance()
    private var mViewModel: SignInRequestViewModel? = null
    /**
     * Stays null when the extra is absent, because Gson returns null for null input; every
     * request-specific step in onCreate is then skipped.
     */
    private var notificationData: NotificationData? = null
    private var timer: CountDownTimer? = null
    /**
     * Sent with both approve and reject calls; falls back to "NA" when the platform gives no
     * ANDROID_ID.
     */
    private var deviceId:String?=null
    private var axiomOTPResponse: AxiomOTPResponse? = null
    /**
     * Set once the user has acted (rejected, or an OTP was produced); the countdown's onFinish
     * checks it so an expiry after a decision does not show the failure screen.
     */
    internal var flagOnClick = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gson = Gson()
        val notificationJson = intent?.extras?.getString(getString(R.string.key_notification_details))
        notificationData =gson.fromJson(notificationJson, NotificationData::class.java)
        // The listener is set before the binding receives the view model, so callbacks triggered
        // during binding already reach this activity.
        mViewModel = ViewModelProvider(this, factory).get<SignInRequestViewModel>(SignInRequestViewModel::class.java)
        mViewModel?.pushRequestListener = this
        val binding: ActivitySignInRequestBinding = DataBindingUtil.setContentView(this, R.layout.activity_sign_in_request)
        binding.lifecycleOwner = this
        binding.viewModel = mViewModel
         deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        if (deviceId.isNullOrEmpty()) {
            deviceId = "NA"
        }
        if (notificationData != null) {
            // Any exception in image, text or timer setup is only printed, so the layout choice
            // and button wiring below still run.
            try {
                GlideApp.with(this).load(notificationData?.mAppUrl)
                    .apply(
                        RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .placeholder(R.drawable.img_app_logo)
                    )
                    .into(findViewById<ImageView>(R.id.imgSignInReq))
                findViewById<TextView>(R.id.txtSignInReqUserId).text = notificationData?.mAppName
                findViewById<TextView>(R.id.txtSignInReqChallengeCode).text = String.format(
                    getString(R.string.title_challenge_code_is), notificationData?.mChallengeData
                )
                findViewById<TextView>(R.id.txtSignInReqDeviceName).text = notificationData?.mDeviceName
                findViewById<TextView>(R.id.txtSignInReqLocation).text = notificationData?.mLocation
                findViewById<TextView>(R.id.txtSignInReqDate).text = this.notificationData?.mDate
                // Request lifetime in milliseconds, e.g. issue 1,000,000 and expiry 1,060,000 give
                // 60,000. A missing time throws here and is caught, so no timer starts.
                val expTime = notificationData?.mExpTime!! - notificationData?.mIssueTime!!
                // Truncates to whole seconds, so 60,500 ms becomes 60; the timer length below is
                // rebuilt from this, not from expTime.
                val duration = TimeUnit.MILLISECONDS.toSeconds(expTime.toLong())
                val progress = duration.toInt()
                val totalTimeCountInMilliseconds: Long = (1000 * duration)
                if (findViewById<ProgressBar>(R.id.progressbarSignInReq) != null) {
                    // The bar counts in seconds, so for a 60 s request it runs from 0 to a max of
                    // 60.
                    findViewById<ProgressBar>(R.id.progressbarSignInReq).max = progress
                }
                // Ticks once a second for the whole lifetime; the activity keeps the reference so
                // onDestroy can cancel it.
                timer = object : CountDownTimer(
                    totalTimeCountInMilliseconds,
                    1000
                ) {
                    override fun onTick(leftTimeInMilliseconds: Long) {
                        // Progress shows the seconds elapsed since the countdown started
                        var seconds =
                            ((totalTimeCountInMilliseconds - leftTimeInMilliseconds) / 1000).toInt()
                        if (findViewById<ProgressBar>(R.id.progressbarSignInReq) != null) {
                            findViewById<ProgressBar>(R.id.progressbarSignInReq).progress =
                                seconds
                        }
                    }

                    override fun onFinish() {
                        // Expiry only reports failure while the user has not yet approved or
                        // rejected.
                        if (!flagOnClick)
                            showFailedScreen(getString(R.string.note_time_experied))
                    }
                }.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // True selects the signed-data layout: response code, back button and the right-hand
            // reject button. False hides the code and shows the slider and the left-hand reject
            // button.
            if (this.notificationData?.mApproveWithSignData!!) {
                findViewById<TextView>(R.id.txtSignInReqResponseCode).visibility=View.VISIBLE
                findViewById<TextView>(R.id.txtSignInReqResponseCodeTitle).visibility=View.VISIBLE
                findViewById<TextView>(R.id.txtSignInReqBackButton).visibility=View.VISIBLE
                findViewById<TextView>(R.id.txtSignInReqItsNotMeRightButton).visibility=View.VISIBLE

                try {
                    // The response code is the CRC32 of the challenge value
                    val textBytes = notificationData?.mChallengeData!!.toString()
                        .toByteArray()
                    // CRC32 yields an unsigned 32-bit value held in a Long, so the code shown is a
                    // decimal between 0 and 4294967295.
                    val checkSum: Long = getCRC32CheckSum(textBytes)
                 findViewById<TextView>(R.id.txtSignInReqResponseCode).text =checkSum.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }else{
                findViewById<TextView>(R.id.txtSignInReqResponseCode).visibility=View.INVISIBLE
                findViewById<TextView>(R.id.txtSignInReqResponseCodeTitle).visibility=View.INVISIBLE
                findViewById<SlideToActView>(R.id.swipeForSignInReq).visibility=View.VISIBLE
               findViewById<TextView>(R.id.txtSignInReqItsNotMeLeftButton).visibility=View.VISIBLE

            }
            val slideView = findViewById<SlideToActView>(R.id.swipeForSignInReq)
            // Wired in both layouts; completing the slide starts OTP generation and approval.
            slideView.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                override fun onSlideComplete(view: SlideToActView) {
                    generateOTP(notificationData?.mUserId, slideView,notificationData?.mAppId)
                }
            }
            findViewById<TextView>(R.id.txtSignInReqItsNotMeRightButton).setOnClickListener {
                // The flag is set before the request is sent, so a timer expiry during the network
                // call cannot cover the result.
                flagOnClick=true
                mViewModel?.itsNotMe(
                    notificationData?.mUserId,
                    notificationData?.mTransactionId,
                    deviceId,
                    notificationData?.mAppId
                )
            }
            // Same action as the right-hand button; only one of the two is made visible by the
            // layout branch above.
            findViewById<TextView>(R.id.txtSignInReqItsNotMeLeftButton).setOnClickListener {
                flagOnClick=true
                mViewModel?.itsNotMe(
                    notificationData?.mUserId,
                    notificationData?.mTransactionId,
                    deviceId,
                    notificationData?.mAppId
                )
            }
            findViewById<TextView>(R.id.txtSignInReqBackButton).setOnClickListener {
                // Finishes this screen and opens HomeActivity in a fresh task. The bypass extra is
                // passed so that activity can skip its own authentication step.
                finish()
                val intent = Intent(this, HomeActivity::class.java)
                intent.putExtra(getString(R.string.flag_bypass_auth), true)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
            // Requested only after all listeners are wired, so its callbacks find the views ready.
            mViewModel?.getJWTToken(notificationData?.mUserId)
        }
        // Runs even when no request data was decoded; the stored flag is nullable and asserted
        // non-null here.
        if (preferenceProvider.hasLocalAuthentication()!!) {
            localAuthentication()
        }
    }


    /**
     * Same extras as showFailedScreen; generateOTP calls it right after finish(), so the failure
     * screen replaces this one.
     */
    private fun showMTFailedScreen(error_message: String) {
        var intent = Intent(this, SuccessFailedActivity::class.java)
        intent.putExtra(getString(R.string.view_type), "flagFailed")
        intent.putExtra(getString(R.string.error_message), error_message)
        startActivity(intent)
    }

    fun generateOTP(userId: String?, slideView: SlideToActView,appID:String?) {
        // Both keys are built before validation, so a null userId gives the key "null_" plus
        // appID; the check below returns before that value is used.
        var mtLicense = preferenceProvider.getMTLicense(userId+"_"+appID)
        var mtPK = preferenceProvider.getMTPublicKey(userId+"_"+appID)
        // Only userId and license are required; a missing public key or PIN still reaches the
        // vault load.
        if (userId.isNullOrEmpty() || mtLicense.isNullOrEmpty()) {
            finish()
            showMTFailedScreen(getString(R.string.user_name_is_empty))
            return
        }
        try {
            val vault = MobilityTrustVaultImpl()
            // The utility receives the application context before the vault is loaded from the
            // stored license, user, PIN and public key.
            UtilityImpl().SetContext(applicationContext)
            val status = vault.load(applicationContext, mtLicense, userId, preferenceProvider.getMTPin(userId + "_" + appID), mtPK)
            // Status 0 is the only path to an OTP; any other status shows the load-failure screen.
            if (status == 0) {
                // The static OTP time is set to the current time just before GetOTPPlus runs.
                MobilityTrustVaultImpl.systemTimeforOtp = Date().time
                axiomOTPResponse = vault.GetOTPPlus(null)
                if (axiomOTPResponse != null && !axiomOTPResponse?.otp.isNullOrEmpty()) {
                    // The slider is reset so it can be used again, and the flag is set before
                    // approval so expiry cannot override the outcome.
                    flagOnClick=true
                    slideView.resetSlider()
                    mViewModel?.approveTransaction(
                        notificationData?.mUserId,
                        notificationData?.mTransactionId,
                        deviceId,
                        axiomOTPResponse?.otp,
                        axiomOTPResponse?.otpplus,
                        notificationData?.mAppId
                    )
                } else {
                    finish()
                    showMTFailedScreen(getString(R.string.otp_sending_fails))
                }
            } else {
                finish()
                showMTFailedScreen(getString(R.string.mt_load_fails))
            }
        } catch (e: AxiomException) {
            e.printStackTrace()
            finish()
            showMTFailedScreen(e.toString() + "")
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
            showMTFailedScreen(e.toString() + "")
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onFinish from opening a failure screen after this activity is gone.
        timer?.cancel()
    }

    override fun onStarted() {
        // The null check lets layouts without the circular spinner skip it.
        if (findViewById<ProgressBar>(R.id.progressbarCircularSignInReq) != null) {
            findViewById<ProgressBar>(R.id.progressbarCircularSignInReq).show()
        }
    }

    override fun onFailed(message: String) {
        if (findViewById<ProgressBar>(R.id.progressbarCircularSignInReq) != null) {
            findViewById<ProgressBar>(R.id.progressbarCircularSignInReq).hide()
        }
        // Unlike generateOTP failures, this screen is not finished, so returning from the failure
        // screen lands back here.
        showFailedScreen(message)
    }


    override fun onNoInternet() {
        if (findViewById<ProgressBar>(R.id.progressbarCircularSignInReq) != null) {
            findViewById<ProgressBar>(R.id.progressbarCircularSignInReq).hide()
        }
        var intent = Intent(this,SuccessFailedActivity::class.java)
        // No error message is passed; the target screen chooses its text from the view type alone.
        intent.putExtra(getString(R.string.view_type),"flagNoInternet")
        startActivity(intent)
    }

    override fun onSuccess() {
        if (findViewById<ProgressBar>(R.id.progressbarCircularSignInReq) != null) {
            findViewById<ProgressBar>(R.id.progressbarCircularSignInReq).hide()
        }
    }

    override fun onSuccessApprove() {
        if (findViewById<ProgressBar>(R.id.progressbarCircularSignInReq) != null) {
            findViewById<ProgressBar>(R.id.progressbarCircularSignInReq).hide()
        }
        // Swaps the slider and left reject button for the approved label and back button, leaving
        // only the way out.
        findViewById<SlideToActView>(R.id.swipeForSignInReq).visibility=View.INVISIBLE
        findViewById<TextView>(R.id.txtSignInReqItsNotMeLeftButton).visibility=View.INVISIBLE
        findViewById<TextView>(R.id.txtSignInReqBackButton).visibility=View.VISIBLE
        findViewById<TextView>(R.id.txtSignInApproved).visibility=View.VISIBLE
    }

    /**
     * Also hides both reject buttons and shows the blocked label, so a rejected request cannot be
     * sent again.
     */
    override fun onSuccessItsNotMe() {
        if (findViewById<ProgressBar>(R.id.progressbarCircularSignInReq) != null) {
            findViewById<ProgressBar>(R.id.progressbarCircularSignInReq).hide()
        }
        findViewById<TextView>(R.id.txtSignInReqBackButton).visibility=View.VISIBLE
        findViewById<TextView>(R.id.txtSignInBlocked).visibility=View.VISIBLE
        findViewById<SlideToActView>(R.id.swipeForSignInReq).visibility=View.INVISIBLE
        findViewById<TextView>(R.id.txtSignInReqItsNotMeLeftButton).visibility=View.INVISIBLE
        findViewById<TextView>(R.id.txtSignInReqItsNotMeRightButton).visibility=View.INVISIBLE
    }

    /**
     * Shared by timer expiry and onFailed; it starts the failure screen without finishing this
     * one.
     */
    fun showFailedScreen(errorMessage:String){
        var intent = Intent(this,SuccessFailedActivity::class.java)
        intent.putExtra(getString(R.string.view_type),"flagFailed")
        intent.putExtra(getString(R.string.error_message),errorMessage)
        startActivity(intent)
    }

    /**
     * Ties the credential confirmation started in localAuthentication to its result in
     * onActivityResult.
     */
    private var REQUEST_CODE_LOCALL_AUTH = 100

    companion object {
        internal val TAG = SignInRequestActivity::class.java.simpleName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_LOCALL_AUTH) {
            when (resultCode) {
                // Success only logs; the request screen stays as it was set up.
                RESULT_OK -> {
                    Log.d(TAG, "onActivityResult")
                }
                else -> {
                    Log.d(TAG, "onActivityResult Cancel")
                    finish()
                    // Any non-OK result, including back or cancel, closes the screen and ends the
                    // whole process.
                    exitProcess(0)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * On Q and later, a prompt allowing the device PIN, pattern or password is shown. Older
     * versions launch the keyguard confirmation for a result instead. Without a secure lock screen
     * nothing is asked.
     */
    private fun localAuthentication() {
        (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).also {
            if (it != null && it.isKeyguardSecure) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val prompt = BiometricPrompt.Builder(this)
                        .setTitle(getString(R.string.do_authentication))
                        .setDescription(getString(R.string.do_authentication_message))
                        .setDeviceCredentialAllowed(true)
                        .build()
                    val cancellationSignal = CancellationSignal()
                    cancellationSignal.setOnCancelListener {
                        Log.d(TAG, "CancellationSignal")
                    }
                    prompt.authenticate(
                        cancellationSignal, mainExecutor,
                        object : BiometricPrompt.AuthenticationCallback() {
                            // Errors, including the user dismissing the prompt, end the process.
                            override fun onAuthenticationError(
                                errorCode: Int,
                                errString: CharSequence?
                            ) {
                                super.onAuthenticationError(errorCode, errString)
                                Log.d(TAG, "onAuthenticationError")
                                finish()
                                exitProcess(0)
                            }

                            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                                super.onAuthenticationSucceeded (result)
                                Log.d(TAG, "onAuthenticationSucceeded")
                            }

                            override fun onAuthenticationHelp(
                                helpCode: Int,
                                helpString: CharSequence?
                            ) {
                                super.onAuthenticationHelp(helpCode, helpString)
                                Log.d(TAG, "onAuthenticationHelp")
                            }

                            // A single failed attempt only logs; the prompt stays open for another
                            // try.
                            override fun onAuthenticationFailed() {
                                super.onAuthenticationFailed()
                                Log.d(TAG, "onAuthenticationFailed")
                            }
                        })
                } else {
                    var intent = it.createConfirmDeviceCredentialIntent(
                        getString(R.string.do_authentication),
                        getString(R.string.do_authentication_message)
                    )
                    // The keyguard can return null here, in which case no confirmation is started
                    // and the screen stays usable.
                    if (intent != null) {
                        startActivityForResult(intent, REQUEST_CODE_LOCALL_AUTH)
                    }
                }
            } else {
                Log.d(TAG, "Not found")
            }
        }
    }
    /**
     * Checksums the whole array; the same bytes always give the same value.
     */
    fun getCRC32CheckSum(bytes: ByteArray): Long {
        val crc32 = CRC32()
        crc32.update(bytes, 0, bytes.size)
        return crc32.value
    }
    /**
     * ByteBuffer is big-endian by default, so 1 becomes [0, 0, 0, 1].
     */
    private fun intToBytes(i: Int): ByteArray {
        val bb = ByteBuffer.allocate(Int.SIZE_BYTES)
        bb.putInt(i)
        return bb.array()
    }
    /**
     * Produces the minimal two's-complement form, so 255 becomes two bytes [0x00, 0xFF] and 0 a
     * single zero byte.
     */
    private fun bigIntToByteArray(i: Long): ByteArray? {
        val b = BigInteger.valueOf(i)
        return b.toByteArray()
    }
}
