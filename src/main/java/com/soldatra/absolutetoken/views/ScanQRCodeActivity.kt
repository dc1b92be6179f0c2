/*
 * Scans a QR code, or takes typed input, and routes it by the view type passed in the intent. A
 * signature one-time-password payload is forwarded to SignatureOneTimePasswordActivity. A token
 * payload is parsed as JSON for a server URL and a user token, which go to the view model for
 * registration. The view model answers through the ScanQRCodeListener methods, which toggle the
 * progress bar, open SuccessFailedActivity with a flag for the outcome, or run the two-step
 * MobilityTrustKickStartImpl enrolment: initialize in generateInitializePayload, then confirm in
 * onConfirmData. The camera preview starts only when all seven permissions checked in onResume are
 * granted.
 */
package com.soldatra.absolutetoken.views

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Patterns
import android.webkit.URLUtil
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.databinding.ActivityScanQRCodeBinding
import com.soldatra.absolutetoken.utils.Constants
import com.soldatra.absolutetoken.utils.Crypto
import com.soldatra.absolutetoken.utils.GetInputDialogCallBackListener
import com.soldatra.absolutetoken.utils.GetInputDialogFragment
import com.soldatra.absolutetoken.utils.GetServerUrlCallBackListener
import com.soldatra.absolutetoken.utils.GetServerUrlDialogFragment
import com.soldatra.absolutetoken.utils.hide
import com.soldatra.absolutetoken.utils.show
import com.soldatra.absolutetoken.utils.showCustomToast
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.google.gson.Gson
import com.solvetia.axiom.mobiletrust.face.AxiomException
import com.solvetia.mobiletrust.face.action.MobilityTrustKickStartImpl

import java.net.MalformedURLException

import kotlinx.android.synthetic.main.activity_scan_q_r_code.*

import org.json.JSONException
import org.json.JSONObject

import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * Acts as its own callback target for the view model and for both manual-entry dialogs, so each
 * result arrives back here through one of the overridden listener methods.
 */
class ScanQRCodeActivity : AppCompatActivity(), KodeinAware, ScanQRCodeListener,
    GetInputDialogCallBackListener, GetServerUrlCallBackListener {

    /**
     * Created in onCreate from the scanner view; every later use goes through it, and
     * releaseResources stops the camera until startPreview runs again in onResume or after
     * permissions are granted.
     */
    var mCodeScanner: CodeScanner? = null

    /**
     * The Kodein container comes from the application, and the two delegates below resolve lazily
     * on first access, so the factory is first resolved inside onCreate.
     */
    override val kodein by kodein()
    /**
     * Builds the ScanQRCodeViewModel with whatever dependencies the container supplies.
     */
    private val factory: ScanQRCodeViewModelFactory by instance()
    /**
     * Holds the enrolment license, public key and pin, each looked up under a "userId_appId" key.
     */
    private val preferenceProvider: PreferenceProvider by instance()

    /**
     * Assigned once in onCreate; its scanQRCodeListener is pointed back at this activity before
     * any request can be made.
     */
    var mViewModel: ScanQRCodeViewModel? = null

    /**
     * Parsed from the JSON extra in onCreate and passed on as JSON when the signature
     * one-time-password screen is opened.
     */
    var homeUserDetails: HomeUserDetails? = null
    /**
     * Only "flagSotp" and "flagToken" are acted on; any other value leaves the default description
     * and makes both scanning and manual entry do nothing.
     */
    var viewType: String? = null

    private var scannerView: CodeScannerView? = null

    /**
     * Mirrors the scanner's flash state so each tap on btnFlash flips it.
     */
    private var flagTorch = false

    /**
     * Stays "NA" only if the lookups in onCreate throw before reassigning it.
     */
    var deviceId: String? = "NA"
    var deviceName: String? = "NA"
    var deviceVersion: String? = "NA"


    /**
     * Order matters here: the extras and view model are set up before the layout is bound, and the
     * scanner is created only after the layout exists, because it needs scannerView from that
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //get the arguments
        viewType = intent.getStringExtra(getString(R.string.view_type))

        // If the user-details extra is absent, Gson returns null for the null string, so
        // homeUserDetails can be null and is later serialised as the text null.
        val gson = Gson()
        val strHomeUser =
            intent?.extras?.getString(getString(R.string.key_user_details))
        homeUserDetails = gson.fromJson(strHomeUser, HomeUserDetails::class.java)

        mViewModel =
            ViewModelProvider(this, factory).get(ScanQRCodeViewModel::class.java)

        mViewModel?.scanQRCodeListener = this

        val binding = DataBindingUtil.setContentView<ActivityScanQRCodeBinding>(
            this,
            R.layout.activity_scan_q_r_code
        )
        binding.lifecycleOwner = this
        binding.viewModel = mViewModel

        // Picks the instruction text shown above the camera; unknown view types keep the layout's
        // own text.
        when (viewType) {
            "flagSotp" -> {
                txtScanQRDescription.text = getString(R.string.title_scan_qr_sotp)
            }
            "flagToken" -> {
                txtScanQRDescription.text = getString(R.string.title_scan_qr_token)
            }
        }

        // Any exception while reading the device identifiers is only logged, leaving the "NA"
        // defaults in place for the registration call.
        try {
            deviceId =
                Settings.Secure.getString(contentResolver, "android_id")
            deviceName = Build.MODEL
            deviceVersion = Build.VERSION.SDK_INT.toString()
            // Empty model or version strings are replaced so the server never receives a blank
            // value; deviceId gets no such check.
            if (deviceName.isNullOrEmpty()) {
                deviceName = "NA"
            }
            if (deviceVersion.isNullOrEmpty()) {
                deviceVersion = "NA"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        scannerView = findViewById(R.id.scanner_view)
        // The non-null assertion relies on the layout containing R.id.scanner_view.
        mCodeScanner = CodeScanner(this, scannerView!!)
        // Callbacks
        mCodeScanner?.setDecodeCallback { result ->
            if (!(result.toString().isNullOrEmpty()))
                // Every failure path below shows the same invalid-code toast and releases the
                // scanner, so the camera stays stopped until the activity resumes.
                try {
                    val strQR = result.toString()
                    when (viewType) {
                        "flagSotp" -> {

                            // Finishing before starting the next screen keeps this scanner out of
                            // the back stack, so pressing back from the next screen does not
                            // return here.
                            finish()
                            val intent = Intent(this, SignatureOneTimePasswordActivity::class.java)
                            intent.putExtra(
                                getString(R.string.key_user_details),
                                Gson().toJson(homeUserDetails)
                            )
                            intent.putExtra(getString(R.string.key_sotp_data), strQR)
                            startActivity(intent)
                        }

                        "flagToken" -> {
                            //call APIs
                            val jsonObject = JSONObject(strQR)
                            // Both keys must be present; a missing key or a payload that is not a
                            // JSON object throws JSONException and lands in the catch below.
                            val serverURL = jsonObject.getString(getString(R.string.key_server_url))
                            val userToken = jsonObject.getString(getString(R.string.key_user_token))

                            // Set before each registration request, here and in the manual URL
                            // path, so the view model always has it when the request starts.
                            mViewModel?.hiddenKey = getString(R.string.hidden_key)

                            if (isUrlValid(serverURL)) {
                                when {
                                    serverURL.endsWith("/") -> {
                                        mViewModel?.getRegistrationDetailsUsingToken(
                                            serverURL,
                                            userToken,
                                            deviceId,
                                            deviceName,
                                            deviceVersion
                                        )
                                    }
                                    else -> {
                                        val urlServer = "$serverURL/"
                                        mViewModel?.getRegistrationDetailsUsingToken(
                                            urlServer,
                                            userToken,
                                            deviceId,
                                            deviceName,
                                            deviceVersion
                                        )
                                    }
                                }
                            } else {
                                // Toasts are posted through runOnUiThread because this callback is
                                // not assumed to run on the main thread.
                                runOnUiThread {
                                    Toast(this).showCustomToast(
                                        getString(R.string.invalid_qr_code),
                                        this
                                    )
                                }
                                if (mCodeScanner != null) {
                                    mCodeScanner?.releaseResources()
                                }
                            }


                        }
                    }

                } catch (je: JSONException) {
                    je.printStackTrace()
                    //show error

                    runOnUiThread {
                        Toast(this).showCustomToast(
                            getString(R.string.invalid_qr_code),
                            this
                        )
                    }
                    if (mCodeScanner != null) {
                        mCodeScanner?.releaseResources()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    //show error

                    runOnUiThread {
                        Toast(this).showCustomToast(
                            getString(R.string.invalid_qr_code),
                            this
                        )
                    }
                    if (mCodeScanner != null) {
                        mCodeScanner?.releaseResources()
                    }
                }

            else {
                runOnUiThread {
                    Toast(this).showCustomToast(
                        getString(R.string.invalid_qr_code),
                        this
                    )
                }
                if (mCodeScanner != null) {
                    mCodeScanner?.releaseResources()
                }
            }
        }


        // Each tap inverts flagTorch and writes the new value to the scanner, so the flag and the
        // flash stay in step.
        btnFlash.setOnClickListener {

            if (flagTorch) {
                flagTorch = false

                mCodeScanner!!.isFlashEnabled = false

            } else {
                flagTorch = true
                mCodeScanner!!.isFlashEnabled = true

            }
        }

        // Opens the dialog that fits the view type; its answer comes back through
        // onReturnInputValueCallBack or onReturnServerUrlCallBack.
        txtEnterTextManually.setOnClickListener {

            when (viewType) {
                "flagSotp" -> {
                    GetInputDialogFragment.newInstance(
                        this,
                        getString(R.string.text_manually_title),
                        getString(R.string.text_manually_sub_title)
                    )
                        .show(supportFragmentManager, "GetInputDialogFragment")
                }

                "flagToken" -> {
                    GetServerUrlDialogFragment.newInstance(this)
                        .show(supportFragmentManager, "GetServerUrlDialogFragment")
                }
            }


        }

        txtBackScanQR.setOnClickListener {
            finish()
        }


    }

    /**
     * The check runs on every resume, so a permission revoked in system settings brings the
     * explanation dialog back on the next return.
     */
    override fun onResume() {
        super.onResume()
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WAKE_LOCK
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.VIBRATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Only this branch and a fully granted permission result start the camera.
            mCodeScanner?.startPreview()
        } else {
            // When any permission is missing, the user must tap the positive button before the
            // system request is made; deny or cancel leaves the preview stopped.
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.title_use_location))
            builder.setMessage(getString(R.string.sub_title_use_location))
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            // The order of this array fixes the indices 0 to 6 checked in
            // onRequestPermissionsResult, and the request code must match the one tested there.
            builder.setPositiveButton(getString(R.string.button_allow)) { _, _ ->
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.VIBRATE
                    ), Constants.PERMISSIONS_PHONE_STATE

                )
            }
            builder.setNegativeButton(getString(R.string.button_deny)) { _, _ ->
                //Do nothing while exit
            }

            val alertDialog = builder.create()
            alertDialog.setCancelable(true)
            alertDialog.show()
        }
    }

    /**
     * Releasing here pairs with startPreview in onResume, so the camera is not held while the
     * activity is in the background.
     */
    override fun onPause() {
        super.onPause()
        mCodeScanner?.releaseResources()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored here.
        if (requestCode == Constants.PERMISSIONS_PHONE_STATE) {
            // The isNotEmpty guard covers an interrupted request, which returns empty arrays; all
            // seven entries must be granted to start the preview.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED &&
                grantResults[5] == PackageManager.PERMISSION_GRANTED && grantResults[6] == PackageManager.PERMISSION_GRANTED
            ) {
                mCodeScanner?.startPreview()

            } else {
                // A denial only shows a toast; the explanation dialog appears again on the next
                // onResume.
                Toast(this).showCustomToast(
                    getString(R.string.error_message_you_have_denied_permission),
                    this
                )
            }
        }
    }


    //-------------------------ScanQRCodeListener------------------------------
    override fun onStarted() {
        // The null checks on the synthetic progressBarScanQr view guard against the view being
        // gone when a late callback arrives.
        runOnUiThread {
            if (progressBarScanQr != null) {
                progressBarScanQr.show()
            }
        }
    }

    /**
     * The message argument is not shown; every failure leads to the same registration-failed
     * screen.
     */
    override fun onFailed(message: String) {
        runOnUiThread {
            if (progressBarScanQr != null) {
                progressBarScanQr.hide()
            }
            showMTFailedScreen()
        }
    }

    override fun onNoInternet() {
        runOnUiThread {
            if (progressBarScanQr != null) {
                progressBarScanQr.hide()
            }
        }
        // SuccessFailedActivity reads the view-type extra to decide what to display; this activity
        // is not finished, so it remains beneath it.
        val intent = Intent(this, SuccessFailedActivity::class.java)
        intent.putExtra(getString(R.string.view_type), "flagNoInternet")
        startActivity(intent)
    }

    override fun onUserAlreadyRegistered() {
        runOnUiThread {
            if (progressBarScanQr != null) {
                progressBarScanQr.hide()
            }
        }
        val intent = Intent(this, SuccessFailedActivity::class.java)
        intent.putExtra(
            getString(R.string.view_type),
            "flagUserAlreadyRegister"
        )
        startActivity(intent)
    }

    /**
     * The user details are forwarded as JSON together with "flagBypassOtp".
     */
    override fun onByPassOwnerVerification(homeUserDetails: HomeUserDetails) {
        runOnUiThread {
            if (progressBarScanQr != null) {
                progressBarScanQr.hide()
            }
        }
        val intent = Intent(this, SuccessFailedActivity::class.java)
        intent.putExtra(getString(R.string.key_user_details), Gson().toJson(homeUserDetails))
        intent.putExtra(getString(R.string.view_type), "flagBypassOtp")
        startActivity(intent)
    }

    /**
     * Starts the on-device enrolment for the user the view model supplies.
     */
    override fun doInitializeOffline(homeUserDetails: HomeUserDetails) {
        generateInitializePayload(homeUserDetails)
    }

    /**
     * The second enrolment step: the payload received here is what mobilitySdk.confirm checks in
     * onConfirmData.
     */
    override fun onInitializeSuccess(homeUserDetails: HomeUserDetails, onConfirmPayload: String) {
        onConfirmData(homeUserDetails, onConfirmPayload)
    }

    /**
     * Final success outcome, reported to SuccessFailedActivity as "flagQRUserRegister".
     */
    override fun onUserRegisterWithMTSuccess() {
        runOnUiThread {
            if (progressBarScanQr != null) {
                progressBarScanQr.hide()
            }
        }
        val intent = Intent(this, SuccessFailedActivity::class.java)
        intent.putExtra(
            getString(R.string.view_type),
            "flagQRUserRegister"
        )
        startActivity(intent)
    }

    //-------------------------GetInputDialogCallBackListener------------------------------
    override fun onReturnInputValueCallBack(message: String?) {
        // Null or empty input is ignored with no message; otherwise it follows the same route as a
        // scanned signature one-time-password code.
        if (!message.isNullOrEmpty()) {
            finish()
            val intent = Intent(this, SignatureOneTimePasswordActivity::class.java)
            intent.putExtra(getString(R.string.key_user_details), Gson().toJson(homeUserDetails))
            intent.putExtra(getString(R.string.key_sotp_data), message)
            startActivity(intent)
        }

    }

    //-------------------------GetServerUrlCallBackListener------------------------------
    override fun onReturnServerUrlCallBack(serverUrl: String?, token: String?) {

        mViewModel?.hiddenKey = getString(R.string.hidden_key)

        // Empty fields get a prompt to enter text, while a filled but invalid URL gets a separate
        // prompt, so the user sees which problem to fix.
        if (!serverUrl.isNullOrEmpty() && !token.isNullOrEmpty()) {
            if (isUrlValid(serverUrl)) {

                when {
                    // Same trailing-slash rule as the scanned path, so both routes send identical
                    // URLs for the same input.
                    serverUrl.endsWith("/") -> {
                        mViewModel?.getRegistrationDetailsUsingToken(
                            serverUrl,
                            token,
                            deviceId,
                            deviceName,
                            deviceVersion
                        )
                    }
                    else -> {
                        val urlServer = "$serverUrl/"
                        mViewModel?.getRegistrationDetailsUsingToken(
                            urlServer,
                            token,
                            deviceId,
                            deviceName,
                            deviceVersion
                        )
                    }
                }
            } else {

                runOnUiThread {
                    Toast(this).showCustomToast(
                        getString(R.string.note_please_enter_valid_url),
                        this
                    )
                }

            }
        } else {
            runOnUiThread {
                Toast(this).showCustomToast(
                    getString(R.string.note_please_enter_text),
                    this
                )
            }
        }

    }


    /**
     * Runs the SDK initialize step and hands its response string to the view model.
     */
    private fun generateInitializePayload(homeUserDetails: HomeUserDetails) {

        var strResp: String?

        val mobilitySdk = MobilityTrustKickStartImpl()
        // The SDK is created and given this activity as its delegate before the userId check, so
        // this setup happens even when the method then returns early.
        mobilitySdk.enableORDisableDebug(false)
        mobilitySdk.loadDelgate(this)


        // A null or empty userId returns at once, with no further call and no screen change.
        if (homeUserDetails.userId.isNullOrEmpty()) {
            return
        }

        try {
            // The license, public key and pin are all stored under the same key; for userId "u1"
            // and appId "a2" the key is "u1_a2".
            val license = preferenceProvider.getMTLicense(homeUserDetails.userId + "_" + homeUserDetails.appId)
            val publicKey = preferenceProvider.getMTPublicKey(homeUserDetails.userId + "_" + homeUserDetails.appId)
            // The pin comes from newMTPin here, while onConfirmData reads it with getMTPin under
            // the same key.
            strResp = mobilitySdk.initialize(
                applicationContext,
                license, homeUserDetails.userId, Crypto.randomDigits(8),
                preferenceProvider.newMTPin(homeUserDetails.userId + "_" + homeUserDetails.appId), publicKey
            )
            // An AxiomException raised anywhere in this try block hides the progress bar and opens
            // the registration-failed screen.
            mViewModel?.initializeMT(homeUserDetails, strResp)
        } catch (e: AxiomException) {
            e.printStackTrace()
            runOnUiThread {
                if (progressBarScanQr != null) {
                    progressBarScanQr.hide()
                }
            }
            showMTFailedScreen()
        }

    }

    /**
     * Confirms the payload from the initialize step; only a result of 0 leads to saving the user,
     * and any other result or exception ends on the registration-failed screen.
     */
    private fun onConfirmData(homeUserDetails: HomeUserDetails, confirmData: String) {
        try {
            // A fresh SDK instance is used here, with no delegate loaded and this activity passed
            // directly to confirm.
            val mobilitySdk = MobilityTrustKickStartImpl()
            val license = preferenceProvider.getMTLicense(homeUserDetails.userId + "_" + homeUserDetails.appId)
            val publicKey = preferenceProvider.getMTPublicKey(homeUserDetails.userId + "_" + homeUserDetails.appId)
            val result = mobilitySdk.confirm(
                this, license,
                homeUserDetails.userId, preferenceProvider.getMTPin(homeUserDetails.userId + "_" + homeUserDetails.appId),
                confirmData, publicKey
            )

            // For example, a result of 1 takes the else branch, which hides the progress bar and
            // shows the failure screen without saving.
            if (result == 0) {
                //save data
                mViewModel?.saveUser(homeUserDetails)
            } else {

                runOnUiThread {
                    if (progressBarScanQr != null) {
                        progressBarScanQr.hide()
                    }
                }
                showMTFailedScreen()
            }


        } catch (e: AxiomException) {
            e.printStackTrace()
            runOnUiThread {
                if (progressBarScanQr != null) {
                    progressBarScanQr.hide()
                }
            }

            //show error MT on confirm
            showMTFailedScreen()
        } catch (e: Exception) {
            e.printStackTrace()
            runOnUiThread {
                if (progressBarScanQr != null) {
                    progressBarScanQr.hide()
                }
            }
            //show error MT on Exception
            showMTFailedScreen()
        }


    }

    /**
     * Shared failure exit for view-model failures and for both SDK steps, and the only place the
     * "flagFailedUserRegister" screen is opened.
     */
    private fun showMTFailedScreen() {
        val intent = Intent(this, SuccessFailedActivity::class.java)
        intent.putExtra(
            getString(R.string.view_type),
            "flagFailedUserRegister"
        )
        startActivity(intent)
    }

    /**
     * Both checks must pass: URLUtil.isValidUrl tests the URL's scheme prefix, and
     * Patterns.WEB_URL must match the entire string, so a value with spaces or without a host is
     * rejected.
     */
    fun isUrlValid(urlString: String): Boolean {
        try {
            return URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            return false
        }

    }
}
