/*
 * Shows the saved user and app accounts in a list and sends the user on to the token screens.
 * onCreate reads the bypass flag, connects HomeViewModel to the layout and observes getAllUsers.
 * Each emission is flattened into one mList row per user/app pair. It then asks for a screen-lock
 * check and for permissions. Row buttons call getJWTToken with a view type of 1, 2 or 3 plus the
 * device id. The view model answers through the HomeListener callbacks, and onSuccess opens the
 * screen that matches the view type. Swiping a row opens a removal dialog, and the dialog's
 * callback asks the view model to delete that entry.
 */
package com.soldatra.absolutetoken.views

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.VideoListActivity
import com.soldatra.absolutetoken.data.db.entity.UserAppCrossRef
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.databinding.ActivityHomeBinding
import com.soldatra.absolutetoken.utils.Constants
import com.soldatra.absolutetoken.utils.RemoveAccountCallBackListener
import com.soldatra.absolutetoken.utils.RemoveAccountDialogFragment
import com.soldatra.absolutetoken.utils.SwipeToDeleteCallback
import com.soldatra.absolutetoken.utils.hide
import com.soldatra.absolutetoken.utils.show
import com.soldatra.absolutetoken.utils.showCustomToast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_home.*

import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * Acts as the HomeListener for both the view model and the adapter, and as the listener for the
 * removal dialog, so all list events come back here.
 */
class HomeActivity : AppCompatActivity(), KodeinAware, HomeListener, RemoveAccountCallBackListener {
    override val kodein by kodein()

    private val factory: HomeViewModelFactory by instance()
    private var mAdapter: HomeUserListAdapter? = null
    /**
     * Backing list handed to the adapter as the same instance. The observer edits it in place, so
     * the adapter only shows changes after notifyDataSetChanged.
     */
    private val mList = ArrayList<HomeUserDetails>()
    private var mViewModel: HomeViewModel? = null
    /**
     * Holds ANDROID_ID, or "NA" when that is unavailable. It is passed unchanged to every
     * getJWTToken call.
     */
    private var deviceId: String? = null
    /**
     * True only when the launching intent carries the bypass extra. It suppresses the screen-lock
     * prompt for this launch.
     */
    private var byPassAuth: Boolean = false
    private val preferenceProvider: PreferenceProvider by instance()

    companion object {
        val TAG: String = HomeActivity::class.java.simpleName
        // Request code for the confirm-credential screen used below Android Q. onActivityResult
        // matches on it.
        private const val REQUEST_CODE_LOCALL_AUTH = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras != null) {
            // A missing key reads as false, so authentication stays on by default.
            byPassAuth = extras.getBoolean(getString(R.string.flag_bypass_auth), false)
        }
        // The view model is created before the binding so binding.viewModel is non-null.
        // homeListener is set so its callbacks reach this activity.
        mViewModel = ViewModelProvider(this, factory).get(HomeViewModel::class.java)
        mViewModel?.homeListener = this
        val binding: ActivityHomeBinding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        binding.lifecycleOwner = this
        binding.viewModel = mViewModel

        recyclerUserList.layoutManager = LinearLayoutManager(this)
        mAdapter = HomeUserListAdapter(this, mList, this)
        try {
            // A null or empty ANDROID_ID and any exception all fall back to "NA", so deviceId is
            // never null after this block.
            deviceId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
            if (deviceId.isNullOrEmpty()) {
                deviceId = "NA"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            deviceId = "NA"
        }
        recyclerUserList.adapter = mAdapter
        recyclerUserList.addItemDecoration(
            DividerItemDecoration(
                recyclerUserList.context,
                DividerItemDecoration.VERTICAL
            )
        )
        // A swipe does not delete anything itself. It opens a confirmation dialog, and the actual
        // removal only happens through onRemoveAccountCallBack.
        val swipeHandler = object : SwipeToDeleteCallback(this) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Indexes mList directly, which relies on the adapter showing rows in the same
                // order as mList.
                val position = viewHolder.adapterPosition
                val homeUserDetails: HomeUserDetails = mList[position]
                RemoveAccountDialogFragment.newInstance(
                    this@HomeActivity,
                    homeUserDetails.userId, homeUserDetails.appUrl, homeUserDetails.appId
                ).show(supportFragmentManager, "RemoveAccountDialogFragment")
                // Redraws the list so the swiped row slides back while the dialog is open. If
                // removal is confirmed, the observer rebuilds the list later.
                if (mAdapter != null) {
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(recyclerUserList)

        // Each emission clears mList and rebuilds it as one row per app of each user. For example,
        // one user with three apps and one with a single app give four rows. A user with no apps
        // gives no row.
        mViewModel?.getAllUsers()?.observe(
            this,
            Observer<List<UserAppCrossRef>> { stateList ->
                if (stateList != null) {
                    mList.clear()
                    for (userApps: UserAppCrossRef in stateList) {
                        Log.d(userApps.userDetails.userId, userApps.userDetails.email)
                        Log.d(userApps.userDetails.userId, userApps.userDetails.phone)
                        Log.d(userApps.userDetails.userId, userApps.userDetails.userId)
                        for (apps in userApps.app) {
                            Log.d(userApps.userDetails.userId, apps.appId)
                            Log.d(userApps.userDetails.userId, apps.name)
                            Log.d(userApps.userDetails.userId, apps.logoUrl)
                            val homeUserDetails = HomeUserDetails(
                                userApps.userDetails.userId,
                                userApps.userDetails.email,
                                userApps.userDetails.phone,
                                apps.appId,
                                apps.name,
                                apps.logoUrl
                            )
                            mList.add(homeUserDetails)
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            })
        btnAddUser.setOnClickListener {
            val intent = Intent(this, ScanQRCodeActivity::class.java)
            intent.putExtra(getString(R.string.view_type), "flagToken")
            startActivity(intent)
        }
        // The !! assumes the preference never returns null.
        val hasLocalAuth: Boolean = preferenceProvider.hasLocalAuthentication()!!
        // The lock-screen prompt runs only when the preference enables it and the intent did not
        // ask to bypass it.
        if (hasLocalAuth && !byPassAuth){
            localAuthentication()
        }
        // The explanation dialog appears if any one of the four permissions is missing. Allow then
        // requests all four together under Constants.PERMISSIONS_PHONE_STATE.
        if (
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.title_use_location))
            //set content area
            builder.setMessage(getString(R.string.sub_title_use_location))
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setPositiveButton(
                getString(R.string.button_allow)
            ) { _: DialogInterface?, _: Int ->
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    Constants.PERMISSIONS_PHONE_STATE
                )
            }
            // Deny only dismisses the dialog; nothing is requested.
            builder.setNegativeButton(getString(R.string.button_deny)) { _: DialogInterface?, _: Int -> }
            //set other dialog properties
            builder.setCancelable(true)
            //show dialog
            val alertDialog = builder.create()

            // A dialog that was just created is not showing yet, so this check passes each time
            // onCreate reaches it.
            if (!alertDialog.isShowing) {
                alertDialog.show()
            }
        }
        imgHomeBackButton.setOnClickListener {
            finish()
        }
        // Opens the vendor site in a browser. Failures such as no app handling ACTION_VIEW are
        // printed and otherwise ignored.
        txtHomeWebsite.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://www.tokenvendor.example")
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results arrive in request order: camera, phone state, fine location, coarse location.
        // All four must be granted; any denial shows the custom toast.
        if (requestCode == Constants.PERMISSIONS_PHONE_STATE) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                grantResults[3] == PackageManager.PERMISSION_GRANTED
            ) {
                Log.d(TAG, "PERMISSION_GRANTED")
            } else {
                val resultToast = Toast(this)
                showCustomToast(
                    toast = resultToast,
                    resultMsg = getString(R.string.error_message_you_have_denied_permission),
                    activity = this
                )
            }
        }
    }

    /**
     * Called when a token request starts; shows the progress indicator if the view exists.
     */
    override fun onStarted() {
        if (progressHomeScreen != null) {
            progressHomeScreen.show()
        }
    }

    /**
     * Hides progress, then opens the shared result screen in failed mode with the view model's
     * message.
     */
    override fun onFailed(message: String) {
        if (progressHomeScreen != null) {
            progressHomeScreen?.hide()
        }
        showFailedScreen(message)
    }

    /**
     * Hides progress and opens the same result screen in no-internet mode. It carries no message.
     */
    override fun onNoInternet() {
        if (progressHomeScreen != null) {
            progressHomeScreen?.hide()
        }
        val noInternetIntent = Intent(this, SuccessFailedActivity::class.java)
        noInternetIntent.putExtra(getString(R.string.view_type), "flagNoInternet")
        startActivity(noInternetIntent)
    }

    /**
     * viewType is the number the click handler passed to getJWTToken: 1 opens the OTP screen, 2
     * opens QR scanning in "flagSotp" mode, and 3 opens the device list. Each receives the row
     * serialised to JSON with Gson. Any other value only hides the progress indicator.
     */
    override fun onSuccess(userDetails: HomeUserDetails, viewType: Int) {
        if (progressHomeScreen != null) {
            progressHomeScreen?.hide()
        }
        if (viewType == 1) {
            val otpIntent = Intent(this, OneTimePasswordActivity::class.java)
            val json: String = Gson().toJson(userDetails)
            otpIntent.putExtra(getString(R.string.key_user_details), json)
            startActivity(otpIntent)
        } else if (viewType == 2) {
            val qrScanIntent = Intent(this, ScanQRCodeActivity::class.java)
            qrScanIntent.putExtra(getString(R.string.view_type), "flagSotp")
            val json: String = Gson().toJson(userDetails)
            qrScanIntent.putExtra(getString(R.string.key_user_details), json)
            startActivity(qrScanIntent)
        } else if (viewType == 3) {
            val deviceListIntent = Intent(this, DeviceListActivity::class.java)
            val json: String = Gson().toJson(userDetails)
            deviceListIntent.putExtra(getString(R.string.key_user_details), json)
            startActivity(deviceListIntent)
        }
    }

    /**
     * Type 1 leads to the one-time password screen once the token request succeeds.
     */
    override fun onOTPButtonClick(homeUserDetails: HomeUserDetails) {
        mViewModel?.getJWTToken(homeUserDetails, 1, deviceId)
    }

    /**
     * Type 2 leads to QR scanning in "flagSotp" mode.
     */
    override fun onSOTPButtonClick(homeUserDetails: HomeUserDetails) {
        mViewModel?.getJWTToken(homeUserDetails, 2, deviceId)
    }

    /**
     * Type 3 leads to the device list.
     */
    override fun onDeviceListButtonClick(homeUserDetails: HomeUserDetails) {
        mViewModel?.getJWTToken(homeUserDetails, 3, deviceId)
    }

    /**
     * Skips the token request and opens the video list directly, passing appId and userId as plain
     * string extras.
     */
    override fun onVideoBtnClick(homeUserDetails: HomeUserDetails) {
        val intent = Intent(this, VideoListActivity::class.java)
        intent.putExtra("appId", homeUserDetails.appId)
        intent.putExtra("userId", homeUserDetails.userId)
        startActivity(intent)
    }
    /**
     * Opens the shared result screen in failed mode, with the message under the error_message key.
     */
    private fun showFailedScreen(message: String) {
        val failedIntent = Intent(this, SuccessFailedActivity::class.java)
        failedIntent.putExtra(getString(R.string.view_type), "flagFailed")
        failedIntent.putExtra(getString(R.string.error_message), message)
        startActivity(failedIntent)
    }

    /**
     * Invoked by the removal dialog, which received this activity in newInstance. The view model
     * deletes the pair, and the observed list then emits without that row.
     */
    override fun onRemoveAccountCallBack(userId: String, appId: String) {
        mViewModel?.removeUser(userId, appId)
    }

    /**
     * Handles the confirm-credential result used below Android Q. Success only logs. Any other
     * result closes the activity and ends the process, so the list is not shown without
     * authentication.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_LOCALL_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onActivityResult")
            } else {
                Log.d(TAG, "onActivityResult Cancel")
                finish()
                System.exit(0)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun localAuthentication() {
        // Casts the system service; the null check below still guards the result.
        val keyguardManager: KeyguardManager? = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // check if the keyguard manager objects is null or the keyguard is
        // not secure this means no screen lock has been setup in the device
        // fail and log
        if (keyguardManager != null && keyguardManager.isKeyguardSecure) {

            // On Q and above, BiometricPrompt allows device credentials, so a PIN, pattern or
            // password is accepted as well as biometrics.
            if (SDK_INT >= Build.VERSION_CODES.Q) {
                val biometricPrompt: BiometricPrompt = BiometricPrompt.Builder(this)
                    .setTitle(getString(R.string.do_authentication))
                    .setDescription(getString(R.string.do_authentication_message))
                    .setDeviceCredentialAllowed(true)
                    .build()
                val cancellationSignal = CancellationSignal()
                cancellationSignal.setOnCancelListener { Log.d(TAG, "CancellationSignal") }
                // Callbacks run on the main executor. A failed attempt only logs because the
                // prompt stays open for another try. Success just logs and leaves the list
                // visible.
                biometricPrompt.authenticate(
                    cancellationSignal, mainExecutor,
                    object : BiometricPrompt.AuthenticationCallback() {

                        override fun onAuthenticationHelp(
                            helpCode: Int,
                            helpString: CharSequence?
                        ) {
                            super.onAuthenticationHelp(helpCode, helpString)
                            Log.d(TAG, "onAuthenticationHelp")
                        }

                        // Errors, including the user cancelling the prompt, close the activity and
                        // end the process.
                        override fun onAuthenticationError(
                            errorCode: Int,
                            errString: CharSequence?
                        ) {
                            super.onAuthenticationError(errorCode, errString)
                            Log.d(TAG, "onAuthenticationError")
                            finish()
                            System.exit(0)
                        }

                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                            super.onAuthenticationSucceeded(result)
                            Log.d(TAG, "onAuthenticationSucceeded")
                        }

                        override fun onAuthenticationFailed() {
                            super.onAuthenticationFailed()
                            Log.d(TAG, "onAuthenticationFailed")
                        }
                    })
            } else {
                // Below Q, the keyguard's confirm-credential screen is launched for a result,
                // which onActivityResult handles.
                val authIntent = keyguardManager.createConfirmDeviceCredentialIntent(
                    getString(R.string.do_authentication),
                    getString(R.string.do_authentication_message)
                )
                // The intent can be null, and then no screen is started and the list stays
                // accessible.
                if (authIntent != null) {
                    startActivityForResult(
                        authIntent,
                        REQUEST_CODE_LOCALL_AUTH
                    )
                }
            }
        } else {
            // Reached when there is no secure lock screen. Authentication is skipped and only a
            // log line is written.
            Log.d(TAG, "Not found")
        }
    }
}
