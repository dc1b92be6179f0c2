/*
 * Shows an incoming approval request, decoded from a JSON intent extra into NotificationData, and
 * lets the user approve it by sliding or reject it with one of the "its not me" buttons. Approval
 * first loads a vault stored in PreferenceProvider under a userId_appId key and asks it for an
 * OTP, then passes that OTP to ApproveRequestViewModel.approveTransaction. Rejection calls
 * itsNotMe directly. The view model reports back through the PushRequestListener callbacks, which
 * toggle the spinner and swap the visible controls or open SuccessFailedActivity. A CountDownTimer
 * built from the request's issue and expiry times fills a progress bar and shows an expiry failure
 * unless flagOnClick was set first. When local authentication is enabled, onCreate ends by asking
 * for biometrics or the device credential.
 */
package com.soldatra.absolutetoken.views

import android.app.Activity
import android.app.KeyguardManager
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
import com.soldatra.absolutetoken.databinding.ActivityApproveRequestBinding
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
import java.util.zip.Checksum
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * Implements PushRequestListener so the view model can call back into this screen; onCreate
 * registers this instance before any view model request is made.
 */
class ApproveRequestActivity : AppCompatActivity(), KodeinAware, PushRequestListener {

    companion object {
        internal val TAG: String = ApproveRequestActivity::class.java.simpleName

        /**
         * Request code for Authentication activity.
         */
        private const val REQUEST_CODE_LOCALL_AUTH: Int = 100
    }

    override val kodein: Kodein by kodein()
    private val factory: ApproveRequestViewModelFactory by instance()
    private val preferenceProvider: PreferenceProvider by instance()
    /**
     * Null when the launch intent has no details extra; in that case onCreate skips all request
     * setup and only the local authentication check runs.
     */
    private var notificationData: NotificationData? = null
    /**
     * Holds ANDROID_ID, or "NA" when that is null or empty; it is sent with both the approve and
     * the reject calls.
     */
    private var deviceId: String? = null
    private var mViewModel: ApproveRequestViewModel? = null
    /**
     * Set to true once an OTP is obtained or either "its not me" button is tapped, so the timer's
     * onFinish does not open the expired screen for a request that was already acted on.
     */
    var flagOnClick: Boolean = false
    /**
     * Kept so onDestroy can cancel it; otherwise onTick and onFinish would keep running after the
     * screen is gone.
     */
    private var timer: CountDownTimer? = null

    private var axiomOTPResponse: AxiomOTPResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getting notification details from which activity started
        val gson = Gson()
        // Gson returns null for a null JSON string, so a missing extra leaves notificationData
        // null instead of throwing.
        val notificationDetails: String? =
            if (intent != null && intent.extras != null) intent.extras!!.getString(
                getString(R.string.key_notification_details)
            ) else null
        notificationData = gson.fromJson(notificationDetails, NotificationData::class.java)

        // initialize viewmodel
        mViewModel = ViewModelProvider(this, factory)
            .get(ApproveRequestViewModel::class.java)
        // Registered before getJWTToken and the button handlers run, so every view model result
        // reaches this activity.
        mViewModel?.pushRequestListener = this

        val binding: ActivityApproveRequestBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_approve_request
        )
        binding.lifecycleOwner = this
        binding.viewModel = mViewModel

        deviceId =
            Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        if (deviceId.isNullOrEmpty()) deviceId = "NA"

        if (notificationData != null) {
            try {
                val glide = GlideApp.with(this)
                glide.load(notificationData?.mAppUrl)
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.img_app_logo)
                    )
                    .into(findViewById<ImageView>(R.id.imgApproveTrans))

                findViewById<TextView>(R.id.txtApproveTransUserId).text =
                    notificationData?.mAppName
                findViewById<TextView>(R.id.txtApproveTransChallengeCode).text =
                    String.format(
                        getString(R.string.title_challenge_code_is),
                        notificationData?.mChallengeData
                    )
                findViewById<TextView>(R.id.txtApproveTransMessage).text =
                    notificationData?.mMsg

                // Both times must be non-null; otherwise the !! throws inside the try, which skips
                // the timer setup but keeps the labels already set above it.
                val timeTaken: Double = notificationData?.mExpTime!!.minus(
                    notificationData?.mIssueTime!!
                )
                Log.d(TAG, timeTaken.toString())
                // The difference is read as milliseconds, for example issue 1,000,000 and expiry
                // 1,120,000 give 120,000 ms, which is 120 s.
                val timerValue = TimeUnit.MILLISECONDS.toSeconds(timeTaken.toLong())
                Log.d(TAG, timerValue.toString())
                val timerValueOriginal = timerValue.toInt()
                Log.d(TAG, timerValueOriginal.toString())
                // Rounds the countdown down to whole seconds: a 125,500 ms window becomes 125 s
                // and l becomes 125,000 ms.
                val l = timerValue * 1000
                Log.d("timerValue", l.toString())

                // The bar's max is in seconds so that onTick can set progress in the same unit.
                if (findViewById<ProgressBar>(R.id.progressbarApproveReq) != null) {
                    findViewById<ProgressBar>(R.id.progressbarApproveReq).max = timerValueOriginal
                }
                // Ticks once per second for l milliseconds.
                timer = object : CountDownTimer(l, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Elapsed whole seconds: with l = 120,000 and 90,000 ms left, progress is
                        // 30 out of a max of 120.
                        val progress = ((l - millisUntilFinished) / 1000).toInt()
                        Log.d("progress", progress.toString())
                        if (findViewById<ProgressBar>(R.id.progressbarApproveReq) != null) {
                            findViewById<ProgressBar>(R.id.progressbarApproveReq).progress =
                                progress
                        }
                    }

                    override fun onFinish() {
                        // After time out if ItsNotMe did not click,
                        // show error message as experied
                        if (!flagOnClick)
                            // Opens the failed screen on top without finishing this activity.
                            showFailedScreen(getString(R.string.note_time_experied))
                    }
                }.start()
            } catch (e: Exception) {
                // Failures in image loading, label setup or timer setup are only printed; button
                // wiring below still runs.
                e.printStackTrace()
            }

            // mApproveWithSignData picks the mode: when false, the slider and the left "its not
            // me" button are shown; when true, the response code, the back button and the right
            // "its not me" button are shown.
            if (!notificationData!!.mApproveWithSignData) {
                // hide response code, show slide to act and its-not-me button
                findViewById<TextView>(R.id.txtApproveTransResponseCode).visibility =
                    View.INVISIBLE
                findViewById<TextView>(R.id.txtApproveTransResponseCodeTitle).visibility =
                    View.INVISIBLE
                findViewById<SlideToActView>(R.id.swipeForApproveTrans).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtApproveTransLeftItsNotMe).visibility =
                    View.VISIBLE
            } else {
                // calculate CRC32 check-sum and show for response code
                // show response code, back & not me button
                findViewById<TextView>(R.id.txtApproveTransResponseCode).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.txtApproveTransResponseCodeTitle).visibility =
                    View.VISIBLE

                findViewById<TextView>(R.id.txtApproveTranBackButton).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.txtApproveTransRightItsNotMe).visibility =
                    View.VISIBLE

                try {
                    // Uses the UTF-8 bytes of the challenge's string form, so the code the user
                    // sees depends on the exact text of mChallengeData.
                    val challengeBytes = notificationData?.mChallengeData!!
                        .toString().toByteArray()
                    // The CRC32 is an unsigned 32-bit value shown in decimal, from 0 to
                    // 4294967295.
                    val checkSum = getCRC32CheckSum(challengeBytes)
                    findViewById<TextView>(R.id.txtApproveTransResponseCode)
                        .setText(checkSum.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The slide listener is registered in both modes; whether it can be reached depends
            // only on the slider's visibility.
            val slideView = findViewById<SlideToActView>(R.id.swipeForApproveTrans)
            slideView.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                override fun onSlideComplete(view: SlideToActView) {
                    // call generateOTP in mobility trust -> if success then
                    // call approve transaction api
                    generateOTP(notificationData?.mUserId, slideView, notificationData?.mAppId)
                }
            }

            findViewById<TextView>(R.id.txtApproveTransLeftItsNotMe)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // The flag is set before the request is sent, so a timeout that fires
                        // while the call is pending shows no expiry screen.
                        flagOnClick = true
                        mViewModel?.itsNotMe(
                            notificationData?.mUserId,
                            notificationData?.mTransactionId, deviceId,
                            notificationData?.mAppId
                        )
                    }
                })

            // Performs the same rejection as the left button; only one of the two is made visible,
            // depending on the mode.
            findViewById<TextView>(R.id.txtApproveTransRightItsNotMe)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        flagOnClick = true
                        mViewModel?.itsNotMe(
                            notificationData?.mUserId,
                            notificationData?.mTransactionId, deviceId,
                            notificationData?.mAppId
                        )
                    }
                })

            findViewById<TextView>(R.id.txtApproveTranBackButton)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Finishes this screen, then starts HomeActivity with the bypass flag.
                        // NEW_TASK together with CLEAR_TASK replaces the whole existing task.
                        finish()
                        val i = Intent(this@ApproveRequestActivity, HomeActivity::class.java)
                        i.putExtra(getString(R.string.flag_bypass_auth), true)
                        i.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(i)
                    }
                })

            // Called last, after the listener and all handlers are in place.
            mViewModel?.getJWTToken(notificationData?.mUserId)
        }

        // Runs on every launch, including when notificationData is null.
        if (preferenceProvider.hasLocalAuthentication()!!) localAuthentication()
    }

    /**
     * Builds the same "flagFailed" intent as showFailedScreen but accepts a nullable message.
     */
    private fun showMTFailedScreen(msg: String?) {
        val failedIntent = Intent(this, SuccessFailedActivity::class.java)
        failedIntent.putExtra(getString(R.string.view_type), "flagFailed")
        failedIntent.putExtra(getString(R.string.error_message), msg)
        startActivity(failedIntent)
    }

    /**
     * The license, the server public key and the PIN are all read with the key userId + "_" +
     * appId, for example "u1_a1". The userId parameter is used for the vault, while
     * approveTransaction takes its ids from notificationData.
     */
    fun generateOTP(userId: String?, slideView: SlideToActView, appId: String?) {
        val vaultFile = preferenceProvider.getMTLicense(userId + "_" + appId)
        val serverPublicKey = preferenceProvider.getMTPublicKey(userId + "_" + appId)

        // check for any empty value
        if (userId.isNullOrEmpty() || vaultFile.isNullOrEmpty()) {
            // Each failure path finishes this activity before opening the failure screen, so the
            // back button does not return to the request.
            finish()
            val msg = getString(R.string.user_name_is_empty)
            showMTFailedScreen(msg)
            return
        }

        try {
            val vault = MobilityTrustVaultImpl()
            val util = UtilityImpl()
            util.SetContext(applicationContext)
            val loadResult = vault.load(
                applicationContext,
                vaultFile, userId,
                preferenceProvider.getMTPin(userId + "_" + appId), serverPublicKey
            )
            // Any result other than 0 is treated as a failed load and goes to the mt_load_fails
            // screen.
            if (loadResult == 0) {

                // The static systemTimeforOtp is set to the current epoch milliseconds right
                // before GetOTPPlus is called.
                MobilityTrustVaultImpl.systemTimeforOtp = Date().time
                axiomOTPResponse = vault.GetOTPPlus(null)
                if (axiomOTPResponse != null &&
                    !axiomOTPResponse?.otp.isNullOrEmpty()
                ) {
                    // Resets the slider so it can be slid again, then sends both the OTP and the
                    // otpplus value; the spinner and the result arrive through the listener
                    // callbacks.
                    flagOnClick = true
                    slideView.resetSlider()
                    mViewModel?.approveTransaction(
                        notificationData?.mUserId,
                        notificationData?.mTransactionId, deviceId,
                        axiomOTPResponse?.otp,
                        axiomOTPResponse?.otpplus,
                        notificationData?.mAppId
                    )
                } else {
                    finish()
                    val msg = "" + getString(R.string.otp_sending_fails)
                    showMTFailedScreen(msg)
                }
            } else {
                finish()
                val msg = getString(R.string.mt_load_fails)
                showMTFailedScreen(msg)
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
        // Stops a countdown that is still running, so its callbacks do not touch a destroyed
        // activity.
        timer?.cancel()
    }

    override fun onStarted() {
        // Each callback looks up the spinner by id and only touches it when it exists.
        if (findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans) != null)
            findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans).show()
    }

    override fun onFailed(message: String) {
        if (findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans) != null)
            findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans).hide()
        showFailedScreen(message)
    }

    /**
     * Opens the no-internet variant of SuccessFailedActivity while leaving this screen open
     * underneath.
     */
    override fun onNoInternet() {
        if (findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans) != null)
            findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans).hide()
        val noInternetIntent = Intent(this, SuccessFailedActivity::class.java)
        noInternetIntent.putExtra(getString(R.string.view_type), "flagNoInternet")
        startActivity(noInternetIntent)
    }

    /**
     * Only hides the spinner; the visible controls are left as they are.
     */
    override fun onSuccess() {
        if (findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans) != null)
            findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans).hide()
    }

    /**
     * Replaces the slider and the left button with the back button and the approved label, so the
     * request cannot be approved twice from this screen.
     */
    override fun onSuccessApprove() {
        if (findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans) != null)
            findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans).hide()
        // show success message for Approve
        findViewById<SlideToActView>(R.id.swipeForApproveTrans).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.txtApproveTransLeftItsNotMe).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.txtApproveTranBackButton).visibility = View.VISIBLE

        findViewById<TextView>(R.id.txtApproveTransApproved).visibility = View.VISIBLE
    }

    /**
     * Shows the blocked label and the back button, and hides the slider and both "its not me"
     * buttons.
     */
    override fun onSuccessItsNotMe() {
        if (findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans) != null)
            findViewById<ProgressBar>(R.id.progressbarCircularApproveTrans).hide()
        // show success message for ItsNotMe
        findViewById<TextView>(R.id.txtApproveTranBackButton).visibility = View.VISIBLE

        findViewById<TextView>(R.id.txtApproveTransBlock).visibility = View.VISIBLE

        findViewById<SlideToActView>(R.id.swipeForApproveTrans).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.txtApproveTransLeftItsNotMe).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.txtApproveTransRightItsNotMe).visibility = View.INVISIBLE

    }

    /**
     * Used both for timer expiry and for view model failures; it does not finish this activity.
     */
    fun showFailedScreen(msg: String) {
        val failedIntent = Intent(this, SuccessFailedActivity::class.java)
        failedIntent.putExtra(getString(R.string.view_type), "flagFailed")
        failedIntent.putExtra(getString(R.string.error_message), msg)
        startActivity(failedIntent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result other than RESULT_OK finishes this activity and ends the whole process through
        // System.exit(0).
        if (requestCode == REQUEST_CODE_LOCALL_AUTH) {
            if (resultCode != Activity.RESULT_OK) {
                Log.d(TAG, "onActivityResult Cancel")
                finish()
                System.exit(0)
                // Authentication cancelled by the user.

            }
            Log.d(TAG, "onActivityResult")
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun localAuthentication() {
        val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        if (keyguardManager != null && keyguardManager.isKeyguardSecure) {
            // Android Q and later use BiometricPrompt; older versions launch the confirm device
            // credential screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Biometric prompt requires android Q or later version
                val biometricPrompt: BiometricPrompt = BiometricPrompt.Builder(this)
                    .setTitle(getString(R.string.do_authentication))
                    .setDescription(getString(R.string.do_authentication_message))
                    .setDeviceCredentialAllowed(true)
                    .build()

                val cancellationSignal = CancellationSignal()
                cancellationSignal.setOnCancelListener {
                    Log.d(TAG, "CancellationSignal")
                }
                // Callbacks run on the main thread; an error, including the user cancelling the
                // prompt, finishes and exits the process, while failed attempts are only logged
                // and leave the prompt open.
                biometricPrompt.authenticate(cancellationSignal, mainExecutor,
                    object : BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationError(
                            errorCode: Int, errString: CharSequence?
                        ) {
                            super.onAuthenticationError(errorCode, errString)
                            Log.d(TAG, "onAuthenticationError")
                            finish()
                            System.exit(0)
                        }

                        override fun onAuthenticationSucceeded(
                            result: BiometricPrompt.AuthenticationResult?
                        ) {
                            super.onAuthenticationSucceeded(result)
                            Log.d(TAG, "onAuthenticationSucceeded")
                        }

                        override fun onAuthenticationHelp(
                            helpCode: Int, helpString: CharSequence?
                        ) {
                            super.onAuthenticationHelp(helpCode, helpString)
                            Log.d(TAG, "onAuthenticationHelp")
                        }

                        override fun onAuthenticationFailed() {
                            super.onAuthenticationFailed()
                            Log.d(TAG, "onAuthenticationFailed")
                        }
                    })
            } else {
                // below android Q the confirm device credential screen is used.
                val i = keyguardManager.createConfirmDeviceCredentialIntent(
                    getString(R.string.do_authentication),
                    getString(R.string.do_authentication_message)
                )
                // When createConfirmDeviceCredentialIntent returns null, no check takes place and
                // the screen stays usable.
                if (i != null) {
                    startActivityForResult(i, REQUEST_CODE_LOCALL_AUTH)
                }
            }
        } else {
            // Without a secure lock screen no authentication is requested, and the request can be
            // handled directly.
            Log.d(TAG, "Not found")
        }
    }

    /**
     * Runs CRC32 over the whole array; the standard check input "123456789" gives 3421780262.
     */
    fun getCRC32CheckSum(data: ByteArray): Long {
        val checksum: Checksum = CRC32()
        checksum.update(data, 0, data.size)
        return checksum.getValue()
    }

    /**
     * Writes the value big-endian into four bytes, so 1 becomes 00 00 00 01.
     */
    private fun intToBytes(value: Int): ByteArray? {
        val byteBuffer: ByteBuffer = java.nio.ByteBuffer.allocate(java.lang.Integer.BYTES)
        byteBuffer.putInt(value)
        return byteBuffer.array()
    }
}
