/*
 * Shows a one-time password for one user and app pair, and refreshes it each minute. onCreate
 * turns the user details passed as JSON in the intent extras into HomeUserDetails. It then calls
 * generateOTP, which loads the vault with the license, PIN and public key stored under the key
 * "userId_appId". It reads an OTP and a GPS location, and starts a CountDownTimer that fills a
 * progress bar and, on finishing, restarts itself and reads a new OTP. Swiping the slider pushes
 * the current OTP through the view model, and the listener callbacks switch a spinner, the slider
 * and a done label. Missing details, a missing license, a vault load error or an exception all
 * lead to the failed screen.
 */
package com.soldatra.absolutetoken.views

import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.utils.Coroutines
import com.soldatra.absolutetoken.utils.GlideApp
import com.soldatra.absolutetoken.utils.hide
import com.soldatra.absolutetoken.utils.show
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvetia.axiom.mobiletrust.core.AxiomLocation
import com.solvetia.axiom.mobiletrust.face.AxiomException
import com.solvetia.axiom.mobiletrust.face.AxiomOTPResponse
import com.solvetia.mobiletrust.face.action.MobilityTrustVaultImpl
import com.ncorti.slidetoact.SlideToActView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.Date

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class OneTimePasswordActivity : AppCompatActivity(), KodeinAware, OneTimeListener {
    private var mViewModel: OneTimePasswordViewModel? = null
    private var homeUserDetails: HomeUserDetails? = null
    /**
     * The newest OTP response, which is replaced on each refresh; the slide listener reads it when
     * the swipe ends, so a push always sends the OTP on screen at that moment.
     */
    var axiomOTPResponse: AxiomOTPResponse? = null
    var slideView: SlideToActView? = null
    var axiomLocation: AxiomLocation? = null


    override val kodein by closestKodein()
    private val factory: OneTimePasswordViewModelFactory by instance()
    private val preferenceProvider: PreferenceProvider by instance()

    /**
     * Kept in a field so onFinish can restart it and onDestroy can cancel it.
     */
    var timer: CountDownTimer? = null
    /**
     * 60 * 1000 = 60000 ms, one minute. It is the OTP refresh period and
     * the progress bar span.
     */
    private var otpPeriodMillis: Long = 60 * 1000
    private var deviceName: String? = "NA"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gsonforOTP = Gson()
        val bundle: Bundle? = intent?.extras
        val jsonstringforOTP = bundle?.getString(getString(R.string.key_user_details))
        // If the extra is missing, Gson returns null for a null string, so homeUserDetails stays
        // null and the else branch below opens the failed screen.
        homeUserDetails = gsonforOTP.fromJson(jsonstringforOTP, HomeUserDetails::class.java)
        mViewModel = ViewModelProvider(this, factory).get(OneTimePasswordViewModel::class.java)
        // Set before any push, so the view model's results reach onStarted, onFailed and onSuccess
        // here.
        mViewModel?.oneTimeListener = this
        val mBinding: com.soldatra.absolutetoken.databinding.ActivityOneTimePasswordBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_one_time_password)
        mBinding.lifecycleOwner = this
        mBinding.viewModel = mViewModel
        deviceName = android.os.Build.MODEL
        // Build.MODEL is shown as the device label, and "NA" stands in when it is null or empty.
        if (deviceName.isNullOrEmpty()) {
            deviceName = "NA"
        }
        if (homeUserDetails != null) {
            if (!homeUserDetails?.userId.isNullOrEmpty()) {
                val txtOTPUserId = findViewById<TextView>(R.id.txtOTPUserId)
                txtOTPUserId.text = homeUserDetails?.appName
                // With both caches off, the logo is fetched from appUrl each time the screen
                // opens, and the bundled app logo shows until the fetch completes.
                GlideApp.with(this).load(homeUserDetails?.appUrl).apply(
                    RequestOptions().diskCacheStrategy(
                        DiskCacheStrategy.NONE
                    )
                        .skipMemoryCache(true).placeholder(R.drawable.img_app_logo)
                )
                    .into(findViewById<ImageView>(R.id.imgOTP)!!);
                // Runs at once, so by the check further down axiomOTPResponse and axiomLocation
                // already hold the first OTP and location.
                generateOTP(homeUserDetails?.userId, homeUserDetails?.appId)
            } else {
                showMTFailedScreen()
            }
        } else {
            showMTFailedScreen()
        }
        slideView = findViewById(R.id.swipeForOTP)
        slideView?.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
            override fun onSlideComplete(slider: SlideToActView) {
                // Sends the user id, the OTP, its otpplus value and the app id as they stand when
                // the swipe ends; either value may be null if no OTP was read.
                mViewModel?.pushOTPPlus(
                    homeUserDetails?.userId,
                    axiomOTPResponse?.otp,
                    axiomOTPResponse?.otpplus,
                    homeUserDetails?.appId
                )
                // Returns the knob to the start so the same OTP can be pushed again after a
                // failure.
                slideView?.resetSlider()
            }
        }
        // Fills the screen right away with the first OTP, because the timer only refreshes the
        // text after a full period has passed.
        if (axiomOTPResponse != null && !axiomOTPResponse?.otp.isNullOrEmpty()) {
            findViewById<TextView>(R.id.txtOTP).setText(axiomOTPResponse?.otp)
            findViewById<TextView>(R.id.txtDeviceDetails).setText(deviceName)
            // The location is optional; without it the location text is left as it is.
            if (axiomLocation != null) Coroutines.main {
                try {
                    val latitude = axiomLocation!!.lattitude
                    val longitude = axiomLocation!!.longitude
                    // The geocoder's look-up blocks, so it runs off the main thread.
                    val address = withContext(Dispatchers.IO) { getAddress(latitude, longitude) }
                    findViewById<TextView>(R.id.txtLocation).setText("" + address)
                } catch (except: Exception) {
                    except.printStackTrace()
                }
            }
        }
        findViewById<TextView>(R.id.txtOTPBackButton).setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    fun generateOTP(userId: String?, appId: String?) {
        // The stored values are keyed by the two ids joined with an underscore, for example
        // "u7_a3"; a null id takes part as the text "null".
        val license = preferenceProvider.getMTLicense(userId + "_" + appId)
        val publickey = preferenceProvider.getMTPublicKey(userId + "_" + appId)
        // The user id must be non-empty and a license must exist for the pair, otherwise the
        // activity closes and opens the failed screen.
        if (userId.isNullOrEmpty() == false) {
            if (license.isNullOrEmpty()) {
                finish()
                showMTFailedScreen()
                return
            }
        } else {
            finish()
            showMTFailedScreen()
            return
        }
        try {
            val vaultImpl = MobilityTrustVaultImpl()
            val utilityImpl = com.solvetia.axiom.mobiletrust.core.UtilityImpl()
            utilityImpl.SetContext(getApplicationContext())
            val error = vaultImpl.load(applicationContext, license, userId, preferenceProvider.getMTPin(userId + "_" + appId), publickey)
            // Only a zero result from load continues; any other code goes to the failed screen.
            if (error == 0) {
                // The static timestamp is set to now just before each GetOTPPlus call, both here
                // and in onFinish.
                MobilityTrustVaultImpl.systemTimeforOtp = Date().time
                axiomOTPResponse = vaultImpl.GetOTPPlus(null)
                axiomLocation = utilityImpl.gpsLocationDetails

                // Ticks once a second over one period.
                timer = object : CountDownTimer(otpPeriodMillis, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Elapsed whole seconds: with 45000 ms left, (60000 - 45000) / 1000 = 15.
                        val count = ((otpPeriodMillis - millisUntilFinished) / 1000).toInt()
                        if (findViewById<ProgressBar>(R.id.progressbarOTP) != null) {
                            findViewById<ProgressBar>(R.id.progressbarOTP).progress = count
                        }
                    }

                    // Restart the countdown and refresh the OTP once it expires
                    override fun onFinish() {
                        // Restarting first keeps the cycle going even when the refresh below finds
                        // no OTP.
                        timer?.start()
                        Coroutines.main {
                            if (error == 0) {
                                MobilityTrustVaultImpl.systemTimeforOtp = Date().time
                                axiomOTPResponse = vaultImpl.GetOTPPlus(null)
                                axiomLocation = utilityImpl.gpsLocationDetails
                                if (axiomOTPResponse != null && !axiomOTPResponse?.otp.isNullOrEmpty()) {
                                    findViewById<TextView>(R.id.txtOTP).setText(axiomOTPResponse?.otp)
                                    findViewById<TextView>(R.id.txtDeviceDetails).setText(deviceName)
                                    // This shows the slider again and hides the push-done
                                    // label that onSuccess changed, so the new OTP can be
                                    // pushed, with or without a location.
                                    if (slideView != null) {
                                        slideView?.visibility = View.VISIBLE
                                    }
                                    if (findViewById<TextView>(R.id.txtOTPPushDone) != null) {
                                        findViewById<TextView>(R.id.txtOTPPushDone).visibility = View.INVISIBLE
                                    }
                                    if (axiomLocation != null) {
                                        try {
                                            val latitude = axiomLocation!!.lattitude
                                            val longitude = axiomLocation!!.longitude
                                            // The geocoder's look-up blocks, so it runs off the main thread.
                                            val address = withContext(Dispatchers.IO) { getAddress(latitude, longitude) }
                                            findViewById<TextView>(R.id.txtLocation).setText("" + address)
                                        } catch (except: Exception) {
                                            except.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                    }

                }.start()
            } else {
                finish()
                showMTFailedScreen()
            }
        } catch (e: AxiomException) {
            e.printStackTrace()
            finish()
            showMTFailedScreen()
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
            showMTFailedScreen()
        }
    }

    /**
     * Cancelling stops onFinish from restarting the timer and touching views after the activity is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    /**
     * Opens SuccessFailedActivity with the view type "flagFailedOTP"; this method does not close
     * the current screen, so the callers in generateOTP call finish themselves.
     */
    private fun showMTFailedScreen() {
        val failedIntent = Intent(this, SuccessFailedActivity::class.java)
        failedIntent.putExtra(getString(R.string.view_type), "flagFailedOTP")
        startActivity(failedIntent)
    }

    @Throws(IOException::class)
    internal fun getAddress(lat: Double, lng: Double): String {
        val geocoder = Geocoder(this)
        val list = geocoder.getFromLocation(lat, lng, 1)
        // A null or empty result list throws here; both callers run it inside a catch that only
        // prints the stack trace.
        return list!![0].getAddressLine(0)
    }

    /**
     * Shows the circular spinner while a push is under way.
     */
    override fun onStarted() {
        if (findViewById<ProgressBar>(R.id.circularProgressbarOTP) != null) {
            findViewById<ProgressBar>(R.id.circularProgressbarOTP).show()
        }
    }

    override fun onFailed(message: String) {
        if (findViewById<ProgressBar>(R.id.circularProgressbarOTP) != null) {
            findViewById<ProgressBar>(R.id.circularProgressbarOTP).hide()
        }
    }

    /**
     * Hides the slider and shows the push-done label, so the same OTP is not pushed twice;
     * onFinish reverses this when a new OTP arrives.
     */
    override fun onSuccess() {
        if (findViewById<ProgressBar>(R.id.circularProgressbarOTP) != null) {
            findViewById<ProgressBar>(R.id.circularProgressbarOTP).hide()
        }
        if (slideView != null) {
            slideView?.visibility = View.INVISIBLE
        }
        if (findViewById<TextView>(R.id.txtOTPPushDone) != null) {
            findViewById<TextView>(R.id.txtOTPPushDone).visibility = View.VISIBLE
        }
    }

}
