/*
 * Shows a one-time code built from secret data passed in the intent, renews it every period and
 * lets the user push it by sliding a control. onCreate parses the user details, wires the view
 * model and slider, then calls generateSOTP. generateSOTP loads the vault with the license, PIN
 * and public key stored under "userId_appId", fills axiomOTPResponse and axiomLocation, and starts
 * a self-restarting CountDownTimer. The view model reports the push through onStarted, onFailed
 * and onSuccess, which switch the spinner, slider and done label. Missing input or a vault error
 * closes this screen and opens the failure screen, and onDestroy cancels the timer.
 */
package com.soldatra.absolutetoken.views

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Build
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
import com.soldatra.absolutetoken.databinding.ActivitySignatureOneTimePasswordBinding
import com.soldatra.absolutetoken.utils.Coroutines
import com.soldatra.absolutetoken.utils.GlideApp
import com.soldatra.absolutetoken.utils.hide
import com.soldatra.absolutetoken.utils.show
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvetia.axiom.mobiletrust.core.AxiomLocation
import com.solvetia.axiom.mobiletrust.core.UtilityImpl
import com.solvetia.axiom.mobiletrust.face.AxiomException
import com.solvetia.axiom.mobiletrust.face.AxiomOTPResponse
import com.solvetia.mobiletrust.face.action.MobilityTrustVaultImpl
import com.ncorti.slidetoact.SlideToActView

import kotlinx.android.synthetic.main.activity_signature_one_time_password.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.IOException
import java.util.Date

import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class SignatureOneTimePasswordActivity : AppCompatActivity(), KodeinAware, SignatureOTPListener {
    override val kodein by kodein()

    private val factory: SignatureOneTimePasswordViewModelFactory by instance()
    private val preferenceProvider: PreferenceProvider by instance()

    private var mViewModel: SignatureOneTimePasswordViewModel? = null
    private var mSOTPData: String?= null
    private var homeUserDetails: HomeUserDetails?= null
    /**
     * Starts as "NA" and is replaced in onCreate by Build.MODEL unless the model is null or empty.
     */
    private var deviceName: String? = "NA"
    /**
     * Both this and axiomOTPResponse are written on every generation and stay null if the vault
     * never loads, so every reader checks them for null.
     */
    var axiomLocation: AxiomLocation? = null
    var axiomOTPResponse: AxiomOTPResponse? = null
    /**
     * One minute in milliseconds; with one-second ticks the progress bar runs from 0 to about 60
     * each period.
     */
    var otpPeriodMillis: Long = (1 * 60000).toLong()
    var timer: CountDownTimer? = null
    var slideView: SlideToActView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // May be null; generateSOTP treats null or empty secret data as a failure.
        mSOTPData = intent.getStringExtra(getString(R.string.key_sotp_data))
        val gson = Gson()
        // Gson returns null for a null string, so a missing extra leaves homeUserDetails null and
        // leads to the failure branch below.
        homeUserDetails = gson.fromJson(intent?.extras?.getString(getString(R.string.key_user_details)), HomeUserDetails::class.java)

        mViewModel = ViewModelProvider(this, factory).get(
                SignatureOneTimePasswordViewModel::class.java
        )

        // The view model reports the push result back through onStarted, onFailed and onSuccess on
        // this activity.
        mViewModel?.signatureOTPListener = this

        val binding: ActivitySignatureOneTimePasswordBinding = DataBindingUtil.setContentView(this, R.layout.activity_signature_one_time_password)
        binding.setLifecycleOwner(this)
        binding.viewModel = mViewModel

        slideView =  findViewById<View>(R.id.swipeForSOTP) as SlideToActView
        slideView?.let {
            it.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                override fun onSlideComplete(view: SlideToActView) {
                    mViewModel?.let {
                        // Sends the code and otpplus of the latest generation; the timer replaces
                        // these each period, so the slide always pushes the current values.
                        it.pushSOTPPlus(homeUserDetails?.userId, axiomOTPResponse?.otp, axiomOTPResponse?.otpplus, homeUserDetails?.appId)
                    }

                    // The slider is reset so the user can slide again after a push.
                    slideView?.resetSlider()
                }
            }
        }

        deviceName = Build.MODEL
        if (deviceName.isNullOrEmpty()) {
            deviceName = "NA"
        }

        // A null user and an empty userId both end in the failure screen.
        if (homeUserDetails != null) {
            if (!homeUserDetails?.userId.isNullOrEmpty()) {
                val txtSOTPUserId = findViewById<TextView>(R.id.txtSOTPUserId)
                txtSOTPUserId.text = homeUserDetails?.appName

                //Load img
                GlideApp
                        .with(this)
                        .load(homeUserDetails?.appUrl)
                        .apply(RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .placeholder(R.drawable.img_app_logo))
                        .into(findViewById<ImageView>(R.id.imgSOTP)!!)

                //Generate SOTP Code and update timer
                generateSOTP(homeUserDetails!!.userId, mSOTPData, homeUserDetails!!.appId)
            } else {
                // finish() only marks the activity to close; the rest of onCreate still runs, and
                // the failure screen is started from here.
                finish()
                showMTFailedScreen()
            }
        } else {
            finish()
            showMTFailedScreen()
        }

        // generateSOTP runs synchronously above, so this holds the first code; after a failed
        // generation it is null and the display is skipped.
        if (axiomOTPResponse != null) {
            if (!axiomOTPResponse?.otp.isNullOrEmpty()) {
                val txtSOTP = findViewById<TextView>(R.id.txtSOTP)
                txtSOTP.text = axiomOTPResponse?.otp

                val txtSOTPDeviceId = findViewById<TextView>(R.id.txtSOTPDeviceId)
                txtSOTPDeviceId.text = deviceName

                // The location comes from the vault utility; if there is none, the location text
                // is left as it is.
                if (axiomLocation != null) Coroutines.main {
                    try {
                        // The geocoder's look-up blocks, so it runs off the main thread.
                        val addressDetail = withContext(Dispatchers.IO) { getAddress(axiomLocation!!.lattitude, axiomLocation!!.longitude) }
                        val txtSOTPLocation = findViewById<TextView>(R.id.txtSOTPLocation)
                        txtSOTPLocation.text = addressDetail
                    } catch (exe: Exception) {
                        exe.printStackTrace()
                    }
                }
            }
        }

        val txtSOTPBackButton = findViewById<TextView>(R.id.txtSOTPBackButton)
        txtSOTPBackButton.setOnClickListener {
            finish()
        }
    }

    override fun onStarted() {
        // The lookup guards the synthetic view property, which only works while the layout is set.
        if (findViewById<ProgressBar>(R.id.circularProgressbarSOTP) != null) {
            circularProgressbarSOTP.show()
        }
    }

    override fun onFailed(message: String) {
        if (findViewById<ProgressBar>(R.id.circularProgressbarSOTP) != null) {
            circularProgressbarSOTP.hide()
        }
    }

    override fun onSuccess() {
        if (findViewById<ProgressBar>(R.id.circularProgressbarSOTP) != null) {
            circularProgressbarSOTP.hide()
        }

        // After a successful push the slider hides and the done label shows; the timer's next
        // onFinish reverses both so the new code can be pushed.
        if (slideView != null) {
            if (slideView != null) {
                slideView?.visibility = View.INVISIBLE
            }
        }

        if (findViewById<TextView>(R.id.txtSOTPPushDone) != null) {
            txtSOTPPushDone.visibility = View.VISIBLE
        }
    }

    fun generateSOTP(userId: String?, secretData: String?, appId: String?) {
        // The storage key joins the ids with an underscore: userId "u1" and appId "a2" give
        // "u1_a2", and the license, public key and PIN are all read under it.
        val license: String? = preferenceProvider.getMTLicense(userId + "_" + appId)
        val publicKey: String? = preferenceProvider.getMTPublicKey(userId + "_" + appId)
        // The checks run in order (userId, then license, then secret data); the first failure
        // finishes, shows the failure screen and returns before the vault is touched.
        if (!userId.isNullOrEmpty()) {
            if (!license.isNullOrEmpty()) {
                if (secretData.isNullOrEmpty()) {
                    finish()
                    showMTFailedScreen()
                    return
                }
            } else {
                finish()
                showMTFailedScreen()
                return
            }
        } else {
            finish()
            showMTFailedScreen()
            return
        }

        // The same secret data fills all three slots of the plain-text input passed to
        // GetSOTPPlus.
        val plainTextData: Array<String?> = arrayOf(secretData, secretData, secretData)
        try {
            val vault: MobilityTrustVaultImpl = MobilityTrustVaultImpl()
            val utilityImpl = UtilityImpl()
            // The context is set on the utility before gpsLocationDetails is read from it below.
            utilityImpl.SetContext(applicationContext)
            val status = vault.load(applicationContext, license, userId, preferenceProvider.getMTPin(userId + "_" + appId), publicKey)
            // Only status 0 goes on to generate a code; any other status takes the failure path.
            if (status == 0) {
                // The current time is stored on the vault class before each GetSOTPPlus call, both
                // here and in onFinish.
                MobilityTrustVaultImpl.systemTimeforOtp = Date().time
                axiomOTPResponse = vault.GetSOTPPlus(null, plainTextData)
                axiomLocation = utilityImpl.gpsLocationDetails

                // Restarts itself on finish and regenerates the SOTP each period
                timer = object : CountDownTimer(otpPeriodMillis, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Elapsed whole seconds: with a 60000 ms period and 45000 ms left, (60000
                        // - 45000) / 1000 = 15.
                        val progressValue = ((otpPeriodMillis - millisUntilFinished) / 1000).toInt()
                        val prgBar = findViewById<ProgressBar>(R.id.progressbarSOTP)
                        prgBar.progress = progressValue
                    }

                    override fun onFinish() {
                        // Restarting first begins the next period straight away; the vault,
                        // plain-text data and status captured from the first load are reused for
                        // every later generation.
                        timer?.start()
                        Coroutines.main {
                            if (status == 0) {
                                MobilityTrustVaultImpl.systemTimeforOtp = Date().time
                                axiomOTPResponse = vault.GetSOTPPlus(null, plainTextData)
                                axiomLocation = utilityImpl.gpsLocationDetails
                                if (axiomOTPResponse != null) {
                                    if (!axiomOTPResponse?.otp.isNullOrEmpty()) {
                                        // The display is only refreshed when the new response has
                                        // a non-empty code; otherwise the old code stays on
                                        // screen.
                                        val txtSOTP = findViewById<TextView>(R.id.txtSOTP)
                                        txtSOTP.text = axiomOTPResponse?.otp

                                        val txtSOTPDeviceId = findViewById<TextView>(R.id.txtSOTPDeviceId)
                                        txtSOTPDeviceId.text = deviceName

                                        // The slider comes back and the done label hides, so the
                                        // code pushed in the last period no longer shows as done.
                                        if (slideView != null) {
                                            slideView?.let {
                                                it.visibility = View.VISIBLE
                                            }
                                        }

                                        if (findViewById<TextView>(R.id.txtSOTPPushDone) != null) {
                                            txtSOTPPushDone.visibility = View.INVISIBLE
                                        }
                                        if (axiomLocation != null) {
                                            try {
                                                // The look-up runs on the IO dispatcher; any
                                                // exception, such as an empty result in getAddress,
                                                // is printed and the location text keeps its old
                                                // value.
                                                val addressDetail = withContext(Dispatchers.IO) {
                                                    getAddress(axiomLocation!!.lattitude, axiomLocation!!.longitude)
                                                }
                                                val txtSOTPLocation = findViewById<TextView>(R.id.txtSOTPLocation)
                                                txtSOTPLocation.text = addressDetail
                                            } catch (exe: Exception) {
                                                exe.printStackTrace()
                                            }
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
        }catch(e : AxiomException) {
            // Both catch branches handle errors the same way: print, close this screen and open
            // the failure screen.
            e.printStackTrace()
            finish()
            showMTFailedScreen()
        }catch(e : Exception) {
            e.printStackTrace()
            finish()
            showMTFailedScreen()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without the cancel, onFinish would keep restarting the timer after this screen is gone.
        timer?.cancel()
    }

    private fun showMTFailedScreen() {
        val intent = Intent(this@SignatureOneTimePasswordActivity, SuccessFailedActivity::class.java)
        // The view_type extra tells SuccessFailedActivity to show its failed-OTP state.
        intent.putExtra(getString(R.string.view_type), "flagFailedOTP")
        startActivity(intent)
    }

    @Throws(IOException::class)
    fun getAddress(lat: Double, lng: Double): String {
        // Asks for at most one match and returns its first address line; an empty result makes
        // list[0] throw, which the callers catch.
        val geocoder = Geocoder(this@SignatureOneTimePasswordActivity)

        val list: List<Address> = geocoder.getFromLocation(lat, lng, 1)
        return list[0].getAddressLine(0)
    }
}
