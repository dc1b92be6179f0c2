/*
 * Reads the notification JSON from the launching intent, binds the layout to a view model built by
 * the injected factory, fills the request card, and starts a countdown from issue time to expiry
 * that drives a progress bar. Sliding the card asks the view model for a token with the user and
 * transaction ids. The view model then reports back through the EKYCRequestListener callbacks,
 * which switch the spinner and open the result or guidelines screen. flagOnClick is shared by the
 * slide handler, the later button and the timer, so expiry shows no failure once the user has
 * acted. When preferences ask for local authentication, a lock-screen or biometric check runs over
 * the card, and failing it ends the process.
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
import com.soldatra.absolutetoken.databinding.ActivityEKYCRequestBinding
import com.soldatra.absolutetoken.utils.GlideApp
import com.soldatra.absolutetoken.utils.NotificationData
import com.soldatra.absolutetoken.utils.hide
import com.soldatra.absolutetoken.utils.show
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.ncorti.slidetoact.SlideToActView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * EKYC request screen: shows the push notification card details, runs the expiry
 * countdown and requests the token when the user slides to accept.
 */
class EKYCRequestActivity : AppCompatActivity(), KodeinAware, EKYCRequestListener {

    /**
     * Taken from the Android context; the instance() delegates below resolve from it when first
     * read, which happens in onCreate.
     */
    override val kodein: Kodein by kodein()

    private val factory: EKYCRequestViewModelFactory by instance()

    private val preferenceProvider: PreferenceProvider by instance()

    /**
     * Set in onCreate; its listener is reassigned on every onCreate, so callbacks reach the
     * current activity.
     */
    private var mViewModel: EKYCRequestViewModel? = null
    /**
     * Stays null when the extra is missing, since Gson returns null for null input; then the card,
     * timer and slide handler are not set up.
     */
    private var notificationData: NotificationData? = null
    /**
     * Held in a field so onFinish and onDestroy can cancel it.
     */
    var timer: CountDownTimer? = null
    /**
     * Set by the slide and later handlers and read in onFinish to keep the expiry screen from
     * opening after the user has acted.
     */
    var flagOnClick = false

    companion object {
        internal val TAG = EKYCRequestActivity::class.java.simpleName

        /**
         * Matched in onActivityResult; only the pre-Q credential screen is started for a result.
         */
        private val REQUEST_CODE_LOCALL_AUTH = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val gson = Gson()
        val strNotificationData = intent?.extras?.getString(getString(R.string.key_notification_details))
        notificationData = gson.fromJson(strNotificationData, NotificationData::class.java)


        mViewModel = ViewModelProvider(this, factory).get(EKYCRequestViewModel::class.java)
        mViewModel?.ekycRequestListener = this

        // Sets the content view, so it must run before any findViewById call below.
        val binding: ActivityEKYCRequestBinding = DataBindingUtil.setContentView(this, R.layout.activity_e_k_y_c_request)
        binding.lifecycleOwner = this
        binding.viewModel = mViewModel

        if (null != notificationData) {
            try {

                // Both caches are skipped, so the icon is fetched again each time and the
                // placeholder shows until it loads.
                GlideApp.with(this)
                        .load(notificationData?.mAppUrl)
                        .apply(RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .placeholder(R.drawable.img_app_logo)
                        )
                        .into(findViewById<View>(R.id.imgEKYCReq) as ImageView)

                val userId = findViewById<View>(R.id.txtEKYCReqUserId) as TextView
                userId.text = notificationData?.mAppName

                val challengeCode = findViewById<View>(R.id.txtEKYCReqChallengeCode) as TextView
                challengeCode.text = java.lang.String.format(getString(R.string.title_challenge_code_is), notificationData?.mChallengeData)

                val message = findViewById<View>(R.id.txtEKYCReqMessage) as TextView
                message.text = notificationData?.mMsg

                // Both times are taken as milliseconds. If either is null, the !! throws and the
                // catch below skips the timer and expiry text, though the slide handler is still
                // installed.
                var diffTime = notificationData?.mExpTime!!.toDouble() - notificationData?.mIssueTime!!
                // Truncates to whole seconds: issue 1000000 and expiry 1120500 give 120500 ms,
                // then 120 s and a 120000 ms timer.
                var diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diffTime.toLong())
                val mTimerMilliSeconds = diffSeconds * 1000

                val mProgressBar = findViewById<View>(R.id.progressbarEKYCReq) as ProgressBar
                // The bar counts elapsed seconds upward, from 0 to diffSeconds.
                mProgressBar.max = diffSeconds.toInt()

                timer = object : CountDownTimer(mTimerMilliSeconds, 1000) {

                    override fun onTick(millisUntilFinished: Long) {
                        // Elapsed whole seconds: with 120000 ms in total and 90000 ms left,
                        // progress becomes 30.
                        val mSeconds = ((mTimerMilliSeconds - millisUntilFinished) / 1000).toInt()
                        if (null != findViewById<View>(R.id.progressbarEKYCReq) as ProgressBar?) {
                            (findViewById<View>(R.id.progressbarEKYCReq) as ProgressBar).progress = mSeconds
                        }
                    }

                    // Runs when the countdown reaches zero; the failure screen opens only if
                    // neither slide nor later was used.
                    override fun onFinish() {
                        if (null != timer) {
                            timer!!.cancel()
                        }
                        if (!flagOnClick) {
                            showFailedScreen(getString(R.string.note_time_experied))
                        }
                    }
                }
                timer?.start()

                val mExpTime = findViewById<View>(R.id.txtEKYCReqExpTime) as TextView
                mExpTime.text = notificationData?.mUpdateBeforeDate

            } catch (e: Exception) {
                // Any exception in the card setup is printed and the rest of the try block is
                // skipped; the screen stays open.
                e.printStackTrace()
            }
            val swipe = findViewById<View>(R.id.swipeForEKYCReq) as SlideToActView
            swipe.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                override fun onSlideComplete(view: SlideToActView) {
                    // Puts the slider back so it can be slid again, for example after returning
                    // from a failure screen.
                    swipe.resetSlider()
                    flagOnClick = true
                    // The view model reports the outcome through onStarted, onSuccess, onFailed or
                    // onNoInternet; either id may be null.
                    mViewModel?.getJWTToken(notificationData?.mUserId, notificationData?.mTransactionId)
                }
            }
        }


        // Installed even without notification data, so the user can always leave this screen.
        findViewById<TextView>(R.id.txtEKYCReqLaterButton).setOnClickListener(View.OnClickListener {
            flagOnClick = true
            finish()
            // The bypass flag and the NEW_TASK with CLEAR_TASK flags open HomeActivity as the only
            // screen in a fresh task.
            val intent = Intent(this@EKYCRequestActivity, HomeActivity::class.java)
            intent.putExtra(getString(R.string.flag_bypass_auth), true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        })
        // Runs after the card and timer are set up, so the countdown continues while the prompt is
        // shown.
        if(preferenceProvider.hasLocalAuthentication()!!){
            localAuthentication()
        }
    }
    /**
     * Called when the token request starts; shows the circular spinner.
     */
    override fun onStarted() {
        // Show progress bar circle -
        if (null != findViewById<View>(R.id.progressbarCircularEKYCReq) as ProgressBar?) {
            (findViewById<View>(R.id.progressbarCircularEKYCReq) as ProgressBar).show()
        }
    }

    override fun onFailed(message: String) {
        // Hide progress bar circle -
        if (null != findViewById<View>(R.id.progressbarCircularEKYCReq) as ProgressBar?) {
            (findViewById<View>(R.id.progressbarCircularEKYCReq) as ProgressBar).hide()
        }
        // Request failures use the same result screen as expiry, carrying the view model's
        // message.
        showFailedScreen(message)
    }

    override fun onNoInternet() {
        // Hide progress bar circle -
        if (null != findViewById<View>(R.id.progressbarCircularEKYCReq) as ProgressBar?) {
            (findViewById<View>(R.id.progressbarCircularEKYCReq) as ProgressBar).hide()
        }
        // Opens the no-internet result without a message; this activity stays on the back stack.
        val intent = Intent(this@EKYCRequestActivity, SuccessFailedActivity::class.java)
        intent.putExtra(getString(R.string.view_type), "flagNoInternet")
        startActivity(intent)
    }

    override fun onSuccess() {
        // Hide progress bar circle -
        if (null != findViewById<View>(R.id.progressbarCircularEKYCReq) as ProgressBar?) {
            (findViewById<View>(R.id.progressbarCircularEKYCReq) as ProgressBar).hide()
        }

        // Stores the user, app and transaction ids on GlobalClass, because GuidelinesEKYCActivity
        // is started without extras.
        GlobalClass.userId = notificationData?.mUserId
        GlobalClass.appId = notificationData?.mAppId
        GlobalClass.pushId = notificationData?.mTransactionId

        startActivity(Intent(this@EKYCRequestActivity, GuidelinesEKYCActivity::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        // A timer left running would open the expiry screen after this screen is gone.
        timer?.cancel()
    }

    /**
     * Shared by the timer's expiry and onFailed; each call starts a new result activity.
     */
    fun showFailedScreen(message: String) {
        val intent = Intent(this@EKYCRequestActivity, SuccessFailedActivity::class.java)
        intent.putExtra(getString(R.string.view_type), "flagFailed")
        intent.putExtra(getString(R.string.error_message), message)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_LOCALL_AUTH) {
            // Any result other than OK, including pressing back, ends the activity and the
            // process.
            if (resultCode != RESULT_OK) {
                Log.d(TAG, "onActivityResult Cancel")
                finish()
                System.exit(0)
            } else {
                Log.d(TAG, "onActivityResult")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Asks for device credentials only when a secure lock screen is set. From API 29 it uses
     * BiometricPrompt with a credential fallback; below that it uses the lock-screen confirmation
     * screen, whose answer arrives in onActivityResult.
     */
    private fun localAuthentication() {
        var keyguardManager: KeyguardManager? = null

            // Initialising
             keyguardManager = this.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        //  Checking PIN, Pattern, Password, or Biometric added or not.
        if (null != keyguardManager && keyguardManager.isKeyguardSecure) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                var biometricPrompt = BiometricPrompt.Builder(this)
                        .setTitle(this.getString(R.string.do_authentication))
                        .setDescription(this.getString(R.string.do_authentication_message))
                        .setDeviceCredentialAllowed(true)
                        .build()

                // Passed to authenticate so the prompt can be cancelled through it; its listener
                // only logs.
                var cancellationSignal = CancellationSignal()
                cancellationSignal?.setOnCancelListener {
                    Log.d(TAG, "CancellationSignal")
                }

                // mainExecutor delivers the callbacks on the main thread, where finish() may be
                // called.
                biometricPrompt.authenticate(cancellationSignal, mainExecutor,
                        object : BiometricPrompt.AuthenticationCallback() {
                            // Errors, which include the user dismissing the prompt, end the
                            // activity and the process.
                            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                                super.onAuthenticationError(errorCode, errString)
                                Log.d(TAG, "onAuthenticationError")
                                finish()
                                System.exit(0)
                            }

                            // Success only logs; the already-built screen stays as it is.
                            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                                super.onAuthenticationSucceeded(result)
                                Log.d(TAG, "onAuthenticationSucceeded")
                            }

                            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                                super.onAuthenticationHelp(helpCode, helpString)
                                Log.d(TAG, "onAuthenticationHelp")
                            }

                            // A rejected attempt only logs; the prompt stays open for another try.
                            override fun onAuthenticationFailed() {
                                super.onAuthenticationFailed()
                                Log.d(TAG, "onAuthenticationFailed")
                            }
                        })
            } else {
                // Creating a confirm device screen.
                val  intent = keyguardManager?.createConfirmDeviceCredentialIntent(getString(R.string.do_authentication),
                        getString(R.string.do_authentication_message))
                // The intent is null when no secure lock is set; then nothing is shown.
                if (null != intent) {
                    startActivityForResult(intent, REQUEST_CODE_LOCALL_AUTH)
                }
            }
        } else {
            // Without a secure lock screen, the request card is usable with no check.
            Log.d(TAG, "Not found")
        }
    }
    // Convert milliseconds to a date and time string of the given format
    fun convertDate(milliSeconds: String, dateFormat: String?): String {
        // Uses the default locale, and the calendar uses the default time zone; a non-numeric
        // milliSeconds makes toLong throw.
        val formatter = SimpleDateFormat(dateFormat)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliSeconds.toLong()
        return formatter.format(calendar.time)
    }
}
