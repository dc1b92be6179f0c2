/*
 * Shows one success or failure screen, picked by a view-type string in the launching Intent. Each
 * case sets the background colour, title, message, button label, image and button action. User
 * details arrive as a JSON extra, are parsed with Gson in onCreate and are passed on as JSON when
 * the next screen starts. In the QR-registration case the button starts a device-credential check:
 * a biometric prompt on Android 10 and up, or the confirm-credential screen below that. When that
 * check errors, succeeds or returns a result, the outcome is stored in preferences and this
 * activity relaunches itself in the final-registration state.
 */
package com.soldatra.absolutetoken.views

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.utils.GlideApp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_success_failed.*

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * The same activity class is started again by onUserRegistered, so one instance can lead to a
 * second instance with a different view type.
 */
class SuccessFailedActivity : AppCompatActivity(), KodeinAware {
    override val kodein: Kodein by kodein()
    /**
     * Resolved lazily through Kodein. It is only read on the local-authentication paths, so the
     * other view types never touch it.
     */
    private val preferenceProvider: PreferenceProvider by instance()

    private val TAG = SuccessFailedActivity::class.java.simpleName
    /**
     * Null when the extra is absent; then no when branch matches and the views keep whatever the
     * layout inflated.
     */
    private var viewType: String? = null
    /**
     * Sent with the pre-Android-10 confirm-credential Intent and matched in onActivityResult to
     * tell that result apart from others.
     */
    private val REQUEST_CODE_LOCALL_AUTH = 100
    /**
     * Stays null when the user-details extra is missing, because Gson returns null for a null JSON
     * string. Serialising null later gives the text "null", which parses back to null in the next
     * screen.
     */
    private var homeUserDetails: HomeUserDetails? = null
    /**
     * Read only by the flagFailed branch; every other branch shows fixed text.
     */
    private var message: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success_failed)
        // Extra keys are string resources, so the sender must use the same resource strings or
        // these reads return null.
        viewType = intent.getStringExtra(getString(R.string.view_type))
        message = intent.getStringExtra(getString(R.string.error_message))
        val gson = Gson()
        // Safe calls keep a missing extras bundle from throwing; the result is just a null
        // homeUserDetails.
        this.homeUserDetails =
            gson.fromJson(
                intent?.extras?.getString(getString(R.string.key_user_details)),
                HomeUserDetails::class.java
            )
        // Each branch sets every visible element itself, so adding a case means setting colour,
        // texts, image and click action together.
        when (viewType) {
            "flagSuccessEKYC" -> {
                containerSuccessFailed.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorGreen
                    )
                )
                txtSuccessFailedTitle.text = getString(R.string.title_thank_you)
                txtSuccessFailedMessage.text = getString(R.string.title_message_ekyc)
                btnSuccessFailed.text = getString(R.string.button_ok)
                imgSuccessFailed.setImageResource(R.drawable.img_success)
                // finish() only schedules teardown, so the startActivity call after it still runs,
                // and this screen is gone from the back stack when HomeActivity appears.
                btnSuccessFailed.setOnClickListener {
                    finish()
                    val intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                }

            }
            "flagFinalRegister" -> {
                // Both caches are turned off, so the image at appUrl is fetched from the network
                // every time. The success drawable is shown as a placeholder until then.
                GlideApp.with(this)
                    .load(homeUserDetails?.appUrl)
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.img_success)
                    )
                    .into(imgSuccessFailed)

                containerSuccessFailed.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorGreen
                    )
                )
                txtSuccessFailedTitle.text = getString(R.string.title_success_congo)
                txtSuccessFailedMessage.text = getString(R.string.title_success_registered)
                btnSuccessFailed.text = getString(R.string.button_next)

                // Unlike the other branches this one does not call finish(); the task-clearing
                // flags below remove this activity together with everything under it.
                btnSuccessFailed.setOnClickListener {

                    val intent = Intent(this, HomeActivity::class.java)
                    // CLEAR_TASK with NEW_TASK makes HomeActivity the only activity in the task,
                    // so Back cannot return to any registration screen.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
            "flagFailedOTP" -> {
                containerSuccessFailed.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorDarkRed
                    )
                )
                txtSuccessFailedTitle.text = getString(R.string.title_failed_oops)
                txtSuccessFailedMessage.text = getString(R.string.note_failed_otp)
                btnSuccessFailed.text = getString(R.string.button_back)
                imgSuccessFailed.setImageResource(R.drawable.img_error_failed)
                btnSuccessFailed.setOnClickListener {
                    finish()
                }
            }
            "flagFailed" -> {
                containerSuccessFailed.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorDarkRed
                    )
                )
                txtSuccessFailedTitle.text = getString(R.string.title_failed_oops)
                // Shows the caller-supplied error text; a null message leaves the text view empty.
                txtSuccessFailedMessage.text = message
                btnSuccessFailed.text = getString(R.string.button_back)
                imgSuccessFailed.setImageResource(R.drawable.img_error_failed)
                btnSuccessFailed.setOnClickListener {
                    finish()
                }
            }
            "flagNoInternet" -> {
                containerSuccessFailed.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorDarkRed
                    )
                )
                txtSuccessFailedTitle.text = getString(R.string.title_failed_oops)
                txtSuccessFailedMessage.text = getString(R.string.title_no_internet)
                btnSuccessFailed.text = getString(R.string.button_back)
                imgSuccessFailed.setImageResource(R.drawable.img_error_failed)
                btnSuccessFailed.setOnClickListener {
                    finish()
                }
            }
            "flagUserAlreadyRegister" -> {
                containerSuccessFailed.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorDarkRed
                    )
                )
                txtSuccessFailedTitle.text = getString(R.string.title_failed_oops)
                txtSuccessFailedMessage.text = getString(R.string.title_user_already_register)
                btnSuccessFailed.text = getString(R.string.button_back)
                imgSuccessFailed.setImageResource(R.drawable.img_error_failed)
                btnSuccessFailed.setOnClickListener {
                    finish()
                }
            }
            "flagFailedUserRegister" -> {
                containerSuccessFailed.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorDarkRed
                    )
                )
                txtSuccessFailedTitle.text = getString(R.string.title_failed_oops)
                txtSuccessFailedMessage.text = getString(R.string.title_failed_qr)
                btnSuccessFailed.text = getString(R.string.button_back)
                imgSuccessFailed.setImageResource(R.drawable.img_error_failed)
                btnSuccessFailed.setOnClickListener {
                    finish()
                }
            }
            "flagQRUserRegister" -> {
                containerSuccessFailed.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorGreen
                    )
                )
                txtSuccessFailedTitle.text = getString(R.string.title_success_great)
                txtSuccessFailedMessage.text = getString(R.string.title_success_qr)
                btnSuccessFailed.text = getString(R.string.button_next)
                imgSuccessFailed.setImageResource(R.drawable.img_success)
                // Finishing is left to onUserRegistered, which runs only after the credential
                // check reports back.
                btnSuccessFailed.setOnClickListener {
                    localAuthentication()
                }

            }
            "flagBypassOtp" -> {
                containerSuccessFailed.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorGreen
                    )
                )
                txtSuccessFailedTitle.text = getString(R.string.title_success_great)
                txtSuccessFailedMessage.text = getString(R.string.title_success_qr)
                btnSuccessFailed.text = getString(R.string.button_next)
                imgSuccessFailed.setImageResource(R.drawable.img_success)
                // Same look as flagQRUserRegister, but it skips the credential step and forwards
                // the user details as JSON to OwnershipVerificationActivity.
                btnSuccessFailed.setOnClickListener {
                    finish()
                    val intent = Intent(this, OwnershipVerificationActivity::class.java)
                    intent.putExtra(getString(R.string.key_user_details), Gson().toJson(homeUserDetails))
                    startActivity(intent)
                }

            }
            "vcDENY" -> {
                containerSuccessFailed.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorGreen
                    )
                )
                // These two branches use literal strings instead of string resources, so they are
                // not localised.
                txtSuccessFailedTitle.text = "Video Call"
                txtSuccessFailedMessage.text = "You denied video call request successfully"
                btnSuccessFailed.text = "OK"
                imgSuccessFailed.setImageResource(R.drawable.img_success)
                btnSuccessFailed.setOnClickListener {
                    finish()
                }

            }
            "poDENY" -> {

                containerSuccessFailed.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorGreen
                    )
                )
                txtSuccessFailedTitle.text = "Success"
                txtSuccessFailedMessage.text = "Your response successfully updated"
                btnSuccessFailed.text = "OK"
                imgSuccessFailed.setImageResource(R.drawable.img_success)
                btnSuccessFailed.setOnClickListener {
                    finish()
                }
            }
        }

    }

    /**
     * Handles only the pre-Android-10 credential screen. RESULT_OK enables local authentication,
     * and any other result, including a cancel, disables it. Both paths then continue to
     * onUserRegistered.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_LOCALL_AUTH) {
            if (resultCode == RESULT_OK) {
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
     * Takes one of three routes: no secure lock screen, the BiometricPrompt on Android 10 and up,
     * or the older confirm-credential Intent. Each route finally calls onUserRegistered, except a
     * null credential Intent, which leaves the screen as it is.
     */
    private fun localAuthentication() {
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        // True when a PIN, pattern or password (or a SIM lock) protects the device; without one
        // there is nothing to confirm against.
        if (km.isKeyguardSecure) {

            // setDeviceCredentialAllowed exists only from API 29, so older devices use the
            // KeyguardManager Intent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                val biometricPrompt = BiometricPrompt.Builder(this)
                    .setTitle(getString(R.string.enable_authentication))
                    .setDescription(getString(R.string.enable_authentication_message))
                    .setDeviceCredentialAllowed(true)
                    .build()

                // authenticate requires a signal. Nothing here cancels it, so the listener only
                // logs if the system cancels.
                val cancellationSignal = CancellationSignal()

                cancellationSignal.setOnCancelListener {
                    Log.d(TAG, "CancellationSignal")
                }

                // Callbacks run on mainExecutor, so the preference writes and onUserRegistered's
                // finish/startActivity happen on the UI thread.
                biometricPrompt.authenticate(
                    cancellationSignal,
                    mainExecutor,
                    object : BiometricPrompt.AuthenticationCallback() {

                        // Terminal errors include the user dismissing the prompt, so a dismissal
                        // is stored as local authentication being off.
                        override fun onAuthenticationError(
                            errorCode: Int,
                            errString: CharSequence?
                        ) {
                            super.onAuthenticationError(errorCode, errString)
                            Log.d(TAG, "onAuthenticationError")
                            preferenceProvider.enableLocalAuthentication(false)
                            onUserRegistered()
                        }

                        // Help messages do not end the prompt, so no preference is written here.
                        override fun onAuthenticationHelp(
                            helpCode: Int,
                            helpString: CharSequence?
                        ) {
                            super.onAuthenticationHelp(helpCode, helpString)
                            Log.d(TAG, "onAuthenticationHelp")
                        }

                        // A biometric that did not match; the prompt stays open for another try,
                        // so nothing is stored or navigated yet.
                        override fun onAuthenticationFailed() {
                            super.onAuthenticationFailed()
                            Log.d(TAG, "onAuthenticationFailed")
                        }

                        // Biometric or device-credential success turns local authentication on
                        // before moving to the final-registration screen.
                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                            super.onAuthenticationSucceeded(result)
                            Log.d(TAG, "onAuthenticationSucceeded")
                            preferenceProvider.enableLocalAuthentication(true)
                            onUserRegistered()
                        }
                    }
                )
            } else {
                // The pre-Android-10 credential screen; its result comes back through
                // onActivityResult with REQUEST_CODE_LOCALL_AUTH.
                val authIntent = km.createConfirmDeviceCredentialIntent(
                    getString(R.string.enable_authentication),
                    getString(R.string.enable_authentication_message)
                )
                // createConfirmDeviceCredentialIntent can return null; apply is then skipped, and
                // the button can be pressed again.
                authIntent?.apply {
                    startActivityForResult(authIntent, REQUEST_CODE_LOCALL_AUTH)
                }
            }

        } else {
            // No secure lock screen: continue without local authentication
            Log.d(TAG, "Not found")
            preferenceProvider.enableLocalAuthentication(false)
            onUserRegistered()
        }

    }

    /**
     * Replaces this instance with a new one in the flagFinalRegister state. The user details are
     * re-serialised so the new instance can load appUrl into the image.
     */
    fun onUserRegistered() {
        finish()
        val intent = Intent(this@SuccessFailedActivity, SuccessFailedActivity::class.java)
        intent.putExtra(getString(R.string.view_type), "flagFinalRegister")
        intent.putExtra(getString(R.string.key_user_details), Gson().toJson(homeUserDetails))
        startActivity(intent)
    }

}
