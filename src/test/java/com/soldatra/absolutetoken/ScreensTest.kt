/*
 * Walks the app's screens outside push requests: splash routing, guidelines, QR and typed
 * registration, ownership verification, the home account list, OTP and SOTP screens, the device
 * list and the video list. Each test starts a new AbsoluteTokenServer, stops it afterwards, and
 * sets ANDROID_ID so this device's id is known. Screens are built with Robolectric from intents.
 * What they start is read from the application's queue of started activities through
 * nextActivity(), which waits because many transitions follow server answers. Some setup goes
 * straight to the server over OkHttp through post() and activate(), as another device or an
 * earlier registration would.
 */
package com.soldatra.absolutetoken

import absolutetoken.AbsoluteTokenServer
import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alimuzaffar.lib.pin.PinEntryEditText
import com.google.gson.Gson
import com.soldatra.absolutetoken.data.db.AppDatabase
import com.soldatra.absolutetoken.data.db.entity.AppDetails
import com.soldatra.absolutetoken.data.db.entity.UserDetails
import com.soldatra.absolutetoken.data.db.entity.UserWithApp
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.utils.RemoveAccountDialogFragment
import com.soldatra.absolutetoken.views.DeviceListActivity
import com.soldatra.absolutetoken.views.DeviceListAdapter
import com.soldatra.absolutetoken.views.GuidelinesActivity
import com.soldatra.absolutetoken.views.HomeActivity
import com.soldatra.absolutetoken.views.HomeUserDetails
import com.soldatra.absolutetoken.views.HomeUserListAdapter
import com.soldatra.absolutetoken.views.OneTimePasswordActivity
import com.soldatra.absolutetoken.views.OwnershipVerificationActivity
import com.soldatra.absolutetoken.views.ScanQRCodeActivity
import com.soldatra.absolutetoken.views.SplashActivity
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The screens from the splash to home, accounts, OTP, SOTP, devices and videos. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: AbsoluteTokenServer
    private lateinit var prefs: PreferenceProvider

    @Before fun setUp() {
        server = AbsoluteTokenServer()
        prefs = PreferenceProvider(app)
        // Sets this device's id; the device list test expects it as the entry of type 1.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev-this")
    }

    @After fun tearDown() = server.stop()

    @Test fun splashRoutesToGuidelinesWithoutAServerThenToHome() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // With no server URL saved, the splash routes to the guidelines once its delay has passed;
        // 1500 ms is enough for that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(GuidelinesActivity::class.java.name, nextActivity().component!!.className)

        // Saving a server URL makes the next splash go to home instead.
        prefs.saveServerUrl(server.url())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("Absolute Security Token 3.0.0", splash.findViewById<TextView>(R.id.txtAppVersion).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(HomeActivity::class.java.name, nextActivity().component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test fun guidelinePagesEndInTheScannerForAnAccount() {
        val guide = start<GuidelinesActivity>(Intent())
        val pager = guide.findViewById<ViewPager>(R.id.viewPagerContainer)
        // Four pages; index 3 is the last, where the tab indicator is hidden.
        assertEquals(4, pager.adapter!!.count)
        assertEquals(app.getString(R.string.guideline_title_one), guide.findViewById<TextView>(R.id.txtGuidelineTitle).text.toString())
        pager.currentItem = 3
        idle()
        assertEquals(View.GONE, guide.findViewById<View>(R.id.tabLayoutGuideline).visibility)
        // The last page is found by its section_number argument, which counts from 1.
        val last = guide.supportFragmentManager.fragments.first { it.requireArguments().getInt("section_number") == 4 }
        last.requireView().findViewById<Button>(R.id.btnLetsStart).performClick()
        val scan = nextActivity()
        assertEquals(ScanQRCodeActivity::class.java.name, scan.component!!.className)
        assertEquals("flagToken", scan.getStringExtra(app.getString(R.string.view_type)))
    }

    @Test fun qrCodeRegistersUntilTheLicenceIsRefused() {
        // Unlike the ownership test, the registration's last flag is true, and the flow goes
        // straight on to the licence request.
        server.addRegistration("tok", "u1", "+10000000000", "user1@example.com", "a1", "Bank A", "", true)
        // A stored push token lets the registration send it with activatePushToken.
        prefs.saveDeviceToken("push-1")
        val scan = start<ScanQRCodeActivity>(scanIntent("flagToken"))
        // scan() takes the QR text as if the camera had read it and returns true when the text is
        // accepted.
        assertTrue(scan.mCodeScanner!!.scan(qr("tok")))
        assertEquals("flagFailedUserRegister", nextActivity().getStringExtra(app.getString(R.string.view_type)))
        assertTrue(server.received().any { it.startsWith("activatePushToken?") })
        assertTrue(server.received().any { it.startsWith("getLicenseKey?") })
        // After the refused licence, no server URL remains stored.
        assertNull(prefs.getServerUrl())
    }

    @Test fun ownershipVerificationAskedByTheRegistrationRunsUntilTheLicenceIsRefused() {
        server.addRegistration("tok", "u2", "+10000000000", "user2@example.com", "a2", "Bank B", "", false)
        prefs.saveDeviceToken("push-2")
        start<ScanQRCodeActivity>(scanIntent("flagToken")).mCodeScanner!!.scan(qr("tok"))
        val bypass = nextActivity()
        assertEquals("flagBypassOtp", bypass.getStringExtra(app.getString(R.string.view_type)))
        // Unlike the licence refusal, this flow keeps the server URL.
        assertEquals(server.url(), prefs.getServerUrl())
        launch(bypass).findViewById<Button>(R.id.btnSuccessFailed).performClick()
        val verify = launch(nextActivity())
        assertTrue(verify is OwnershipVerificationActivity)
        // Contact details are masked: here the last character of the mail's local part, and the
        // six middle characters of the twelve-character phone number, become asterisks.
        assertEquals("user*@example.com", verify.findViewById<TextView>(R.id.txtUserEmail).text.toString())
        assertEquals("+10******000", verify.findViewById<TextView>(R.id.txtUserPhone).text.toString())
        // The screen asks the server for a code on start; the test reads that code from the server
        // in order to type it in.
        waitFor("the registration code") { server.registrationCode("u2") != null }

        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        verify.findViewById<PinEntryEditText>(R.id.edtVerificationCode).setText(server.registrationCode("u2"))
        // The pin field hands on the code when its entry animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        verify.findViewById<Button>(R.id.btnVerifyCode).performClick()
        val failed = nextActivity()
        assertEquals("flagFailed", failed.getStringExtra(app.getString(R.string.view_type)))
        assertEquals("No licence is issued for this app", failed.getStringExtra(app.getString(R.string.error_message)))
        assertTrue(server.received().any { it.startsWith("verifyRegistrationCode?") })
    }

    @Test fun badQrCodeAndEmptyServerUrlAreRefused() {
        val scan = start<ScanQRCodeActivity>(scanIntent("flagToken"))
        scan.mCodeScanner!!.scan("not a code of this app")
        idle()
        assertEquals(app.getString(R.string.invalid_qr_code), lastToast())
        // After the refusal, the scanner returns false for a following valid code.
        assertFalse(scan.mCodeScanner!!.scan(qr("tok")))

        scan.findViewById<TextView>(R.id.txtEnterTextManually).performClick()
        idle()
        // Pressing OK with both fields empty only shows a toast.
        dialog(scan, "GetServerUrlDialogFragment").findViewById<Button>(R.id.btnGetInputOk).performClick()
        idle()
        assertEquals(app.getString(R.string.note_please_enter_text), lastToast())

        scan.findViewById<TextView>(R.id.txtEnterTextManually).performClick()
        idle()
        val typed = dialog(scan, "GetServerUrlDialogFragment")
        typed.findViewById<EditText>(R.id.edtEnterServerUrl).setText("not a server")
        typed.findViewById<EditText>(R.id.edtEnterToken).setText("tok")
        typed.findViewById<Button>(R.id.btnGetInputOk).performClick()
        idle()
        assertEquals(app.getString(R.string.note_please_enter_valid_url), lastToast())
        // Neither refused input sent any request to the server.
        assertTrue(server.received().isEmpty())
    }

    @Test fun homeListsTheAccountsAndRemovesOneBySwipe() {
        // Writes straight to the database the screens read: two accounts, each joined to its own
        // app.
        val db = AppDatabase(app)
        runBlocking {
            for ((userId, appId) in listOf("u5" to "a5", "u6" to "a6")) {
                db.userDetailsDeo.insertUserDetails(UserDetails(userId, "+10000000000", "$userId@example.com", true))
                db.userDetailsDeo.insertAppDetails(AppDetails(appId, "Bank $appId", ""))
                db.userDetailsDeo.insertUserWithApp(UserWithApp(userId, appId))
            }
        }
        val controller = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
        val home = controller.get()
        // A dialog is already showing while the screen loads its list.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val list = home.findViewById<RecyclerView>(R.id.recyclerUserList)
        waitFor("two accounts") { list.adapter!!.itemCount == 2 }

        // ItemTouchHelper registers itself as an item decoration, which is how the swipe handler
        // is found; its callback is private and read by reflection.
        val swipe = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(swipe)
        // Remembered so the remaining row can be checked to be the other account.
        val removed = (list.adapter as HomeUserListAdapter).mDetails[0].appId
        (callback as ItemTouchHelper.Callback).onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        idle()
        dialog(home, "RemoveAccountDialogFragment").findViewById<Button>(R.id.btnRemoveAcc).performClick()
        waitFor("one account left") { list.adapter!!.itemCount == 1 }
        assertTrue((list.adapter as HomeUserListAdapter).mDetails[0].appId != removed)

        home.findViewById<TextView>(R.id.txtHomeWebsite).performClick()
        // The website link opens with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, nextActivity().action)

        // Restored in a new process, where newInstance's values are gone, the dialog closes.
        callback.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        idle()
        // Clearing these static values reproduces a new process, where the values set by
        // newInstance no longer exist.
        RemoveAccountDialogFragment.removeAccountCallBackListener = null
        RemoveAccountDialogFragment.dialogUserId = null
        RemoveAccountDialogFragment.dialogAppId = null
        // recreate() restores the dialog from saved state; with its values gone, it must dismiss
        // itself.
        val restored = controller.recreate().get()
        idle()
        assertNull(restored.supportFragmentManager.findFragmentByTag("RemoveAccountDialogFragment"))
    }

    @Test fun otpWithARefusedLicenceOpensTheFailureScreenOnce() {
        // The licence is stored under userId_appId, here for u7 and a7, matching the account
        // passed to the screen.
        prefs.saveMTLicense("not a licence of this app", "u7_a7")
        val otp = start<OneTimePasswordActivity>(Intent().putExtra(app.getString(R.string.key_user_details), user("u7", "a7")))
        assertEquals("flagFailedOTP", nextActivity().getStringExtra(app.getString(R.string.view_type)))
        idle()
        // A second start would show up in the application's queue, which must stay empty.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(otp.isFinishing)
    }

    @Test fun signatureOtpFromAScannedOrTypedChallenge() {
        val intent = scanIntent("flagSotp").putExtra(app.getString(R.string.key_user_details), user("u8", "a8"))
        val scan = start<ScanQRCodeActivity>(intent)
        assertEquals(app.getString(R.string.title_scan_qr_sotp), scan.findViewById<TextView>(R.id.txtScanQRDescription).text.toString())
        // In SOTP mode the scanned text is passed on unchanged as the challenge.
        scan.mCodeScanner!!.scan("challenge-1")
        assertEquals("challenge-1", nextActivity().getStringExtra(app.getString(R.string.key_sotp_data)))
        assertTrue(scan.isFinishing)

        val typed = start<ScanQRCodeActivity>(intent)
        typed.findViewById<TextView>(R.id.txtEnterTextManually).performClick()
        idle()
        val input = dialog(typed, "GetInputDialogFragment")
        input.findViewById<EditText>(R.id.edtGetInputDialog).setText("challenge-2")
        input.findViewById<Button>(R.id.btnGetInputOk).performClick()
        val sotp = nextActivity()
        assertEquals("challenge-2", sotp.getStringExtra(app.getString(R.string.key_sotp_data)))

        // No licence was ever issued: the failure screen opens once and the screen closes.
        val screen = launch(sotp)
        assertEquals("flagFailedOTP", nextActivity().getStringExtra(app.getString(R.string.view_type)))
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(screen.isFinishing)
    }

    @Test fun deviceListShowsThisAndOtherDevicesSwitchesAndRemovesOne() {
        server.addRegistration("tok", "u9", "+10000000000", "user9@example.com", "a9", "Bank C", "", true)
        // The other device registers first; this device's registration also yields the JWT the
        // screen uses.
        activate("u9", "a9", "dev-other")
        prefs.saveServerUrl(server.url())
        prefs.saveJWTToken(activate("u9", "a9", "dev-this"))
        val devices = start<DeviceListActivity>(Intent().putExtra(app.getString(R.string.key_user_details), user("u9", "a9")))
        val list = devices.findViewById<RecyclerView>(R.id.recyclerDeviceList)
        waitFor("both devices") { list.adapter!!.itemCount == 2 }
        // This device, identified through the ANDROID_ID set in setUp, comes first with type 1;
        // the other device follows with type 2.
        assertEquals(listOf(1 to "dev-this", 2 to "dev-other"), (list.adapter as DeviceListAdapter).mList.map { it.type to it.deviceId })

        val switch = devices.findViewById<SwitchCompat>(R.id.switchEnableDisable)
        // Multi-device is off when the screen opens; one click sends status=true.
        assertFalse(switch.isChecked)
        switch.performClick()
        waitFor("multi-device on") { server.received().any { it.startsWith("multiDeviceSelection?") && it.contains("status=true") } }

        // Row 1 is the other device.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.imgDeleteDevice).performClick()
        idle()
        dialog(devices, "RemoveDeviceDialogFragment").findViewById<Button>(R.id.btnRemoveDevice).performClick()
        waitFor("the other device removed") { list.adapter!!.itemCount == 1 }
        assertTrue(server.received().any { it.startsWith("deleteDevice?") && it.contains("deviceId=dev-other") })
        // The switch still shows the on state chosen above after the removal.
        assertTrue(switch.isChecked)
    }

    @Test fun videosListOfAnAccount() {
        server.addRegistration("tok", "u10", "+10000000000", "user10@example.com", "a10", "Bank D", "", true)
        server.addVideo("u10", "a10", "Welcome", "http://127.0.0.1/welcome.mp4")
        prefs.saveServerUrl(server.url())
        // The JWT comes straight from the server's getJWTToken answer, whose resultData holds the
        // token.
        prefs.saveJWTToken(post("getJWTToken?userId=u10", null).getString("resultData"))
        val videos = start<VideoListActivity>(Intent().putExtra("appId", "a10").putExtra("userId", "u10"))
        val list = videos.findViewById<ListView>(R.id.listVideos)
        waitFor("the video") { list.adapter.count == 1 }
        assertEquals("Welcome", list.adapter.getItem(0))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, check: () -> Boolean) {
        // Up to 500 rounds of about 20 ms, so roughly ten seconds; each round idles the main
        // looper before checking, so posted callbacks are seen.
        repeat(500) {
            idle()
            if (check()) return
            Thread.sleep(20)
        }
        fail("waited for $what")
    }

    private fun nextActivity(): Intent {
        var next: Intent? = null
        // Reads the application's queue, so a start from any activity is found; reading removes
        // the intent from the queue.
        waitFor("a next screen") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    private inline fun <reified T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(T::class.java, intent.setClass(app, T::class.java)).setup().get()

    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    private fun scanIntent(viewType: String): Intent {
        // Granted up front so the scanner screen opens without asking for permissions.
        shadowOf(app).grantPermissions(
            "android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO", "android.permission.WAKE_LOCK",
            "android.permission.VIBRATE"
        )
        return Intent().putExtra(app.getString(R.string.view_type), viewType)
    }

    /**
     * The QR content is JSON holding the server URL and the token under the app's resource key
     * names.
     */
    private fun qr(token: String) = JSONObject().put(app.getString(R.string.key_server_url), server.url())
        .put(app.getString(R.string.key_user_token), token).toString()

    private fun user(userId: String, appId: String) =
        Gson().toJson(HomeUserDetails(userId, "$userId@example.com", "+10000000000", appId, "Bank $appId", ""))

    private fun dialog(activity: Activity, tag: String): View =
        ((activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    /**
     * Expects the toast's view to be a TextView, as the default toast layout has.
     */
    private fun lastToast() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    private fun post(path: String, jwt: String?): JSONObject {
        // An empty POST with no media type; authToken carries the JWT when one is given.
        val request = Request.Builder().url(server.url() + path).post(RequestBody.create(null, ByteArray(0)))
        if (jwt != null) request.header("authToken", jwt)
        // The answer body is parsed as JSON, and a body that is not JSON throws.
        return JSONObject(OkHttpClient().newCall(request.build()).execute().body()!!.string())
    }

    /** Registers a device for the account at the server, as a registration on that device would; returns its JWT. */
    private fun activate(userId: String, appId: String, deviceId: String): String {
        val jwt = post("getJWTToken?userId=$userId", null).getString("resultData")
        // Registers the device with a push token and a name derived from its id, so each device id
        // gets its own entry.
        post("activatePushTokenV1?userId=$userId&deviceToken=push-$deviceId&deviceType=1&deviceName=Phone-$deviceId" +
            "&deviceId=$deviceId&deviceVersion=35&appId=$appId", jwt)
        return jwt
    }
}
