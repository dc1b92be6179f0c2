/*
 * Drives the app's view models and repositories, as its Kodein container builds them, against an
 * AbsoluteTokenServer that the companion object starts once for the whole class and seeds with
 * five QR registrations. Each view model gets a recording proxy as its listener, and the proxy
 * appends every callback to a shared log. After each action, result() pumps the main looper until
 * a callback other than onStarted arrives, returns the log and clears it, so every action has to
 * be followed by result() before the next one starts. Server state such as activated devices and
 * answered requests lasts across tests, which is why each test works with its own user where it
 * can.
 */
package com.soldatra.absolutetoken

import absolutetoken.AbsoluteTokenServer
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.util.Base64
import com.soldatra.absolutetoken.base.AbsoluteTokenApplication
import com.soldatra.absolutetoken.data.db.AppDatabase
import com.soldatra.absolutetoken.data.network.AbsoluteTokenAPI
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.views.*
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.security.KeyPairGenerator
import java.security.Permission
import java.util.Collections

/**
 * The view models and repositories as the application's Kodein container builds them, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {

    /**
     * One server serves every test in the class. The accounts it holds, and what it records in
     * received(), therefore build up from test to test.
     */
    companion object {
        lateinit var server: AbsoluteTokenServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The server is started once before any test and stopped once after all of them.
            server = AbsoluteTokenServer()
            // This JVM-wide property sends external-IP lookups to the test server;
            // ownershipLookUpsThatFailEndOnFailure changes it for a while and puts it back.
            System.setProperty("absolutetoken.externalIpUrl", server.url())
            val logo = server.url() + "logo.png"
            // Alice's true flag makes her QR scan go on to the licence request, which is refused;
            // bob's false flag ends his scan at onByPassOwnerVerification instead.
            server.addRegistration("QR-ALICE", "alice", "+111", "alice@example.com", "bank", "Bank", logo, true)
            server.addRegistration("QR-BOB", "bob", "+222", "bob@example.com", "shop", "Shop", logo, false)
            // Each of these users gets the QR token "QR-" plus the name and the same phone number,
            // so tests that activate devices can each use their own account.
            for (user in listOf("carol", "dave", "erin")) {
                server.addRegistration("QR-$user", user, "+333", "$user@example.com", "bank", "Bank", logo, false)
            }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private lateinit var app: AbsoluteTokenApplication
    private lateinit var pref: PreferenceProvider
    /**
     * The list is synchronized because listener calls can be logged from threads other than the
     * test thread.
     */
    private val log: MutableList<String> = Collections.synchronizedList(mutableListOf())

    @Before
    fun setUp() {
        // The database singleton would otherwise outlive the previous test's application.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Robolectric builds a fresh application for each test, so the container and preferences
        // start empty apart from what the next lines save.
        app = RuntimeEnvironment.getApplication() as AbsoluteTokenApplication
        pref = app.kodein.direct.instance()
        // Saving the server URL is what points the API built by the container at the test server.
        pref.saveServerUrl(server.url())
        pref.saveDeviceToken("push-token")
    }

    /**
     * Resolves any binding by its reified type, for example a view-model factory or
     * AbsoluteTokenAPI, through the current test's container.
     */
    private inline fun <reified F : Any> factory(): F = app.kodein.direct.instance()

    /**
     * The proxy logs the method name, followed by its arguments joined with commas in parentheses
     * when there are any: onFailed("x") becomes "onFailed(x)", onSuccess(user, 2) becomes
     * "onSuccess(user,2)", and onStarted stays bare.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> listener(type: Class<T>): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            log.add(method.name + (args?.joinToString(",", "(", ")") ?: ""))
            // Returning null works for listener methods that return nothing.
            null
        } as T

    /** Runs the main looper until a call other than onStarted arrives, and hands back the log. */
    private fun result(): List<String> {
        // The 20-second limit makes a missing callback fail the next assertion with the partial
        // log instead of hanging the test.
        val end = System.currentTimeMillis() + 20000
        // Callbacks that end an action without onStarted first, such as saveUser or a failed
        // precondition, also stop the loop after one entry.
        while ((log.isEmpty() || log.last() == "onStarted") && System.currentTimeMillis() < end) {
            // Idling runs the tasks posted to the main thread, where callbacks from background
            // work arrive; the short sleep lets that work make progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The log is copied before it is cleared, so the next action starts from an empty log.
        return log.toList().also { log.clear() }
    }

    private fun ownership(): OwnershipVerificationViewModel =
        factory<OwnerShipVerificationViewModelFactory>().create(OwnershipVerificationViewModel::class.java)
            .also { it.ownershipVerificationListener = listener(OwnershipVerificationListener::class.java) }

    /** Registers a device the way the ownership verification does; it ends at the licence. */
    private fun activate(userId: String, deviceId: String) {
        val vm = ownership()
        vm.sendRegistrationCode(userId, "bank")
        assertEquals(listOf("onStarted", "onSuccess"), result())
        vm.verifyCode(userId, server.registrationCode(userId), deviceId, "14", "Pixel", "bank")
        // The licence refusal ends registration, but the device still counts as registered, and
        // homeChecksTheJwtThenTheDeviceStatus depends on that.
        assertEquals(listOf("onStarted", "onFailed(No licence is issued for this app)"), result())
    }

    private fun home(): HomeViewModel =
        factory<HomeViewModelFactory>().create(HomeViewModel::class.java)
            .also { it.homeListener = listener(HomeListener::class.java) }

    /**
     * Builds the details of a bank-app user with an empty logo, so the value logged in onSuccess
     * can be compared exactly.
     */
    private fun user(userId: String) = HomeUserDetails(userId, "$userId@example.com", "+333", "bank", "Bank", "")

    @Test
    fun registrationDetailsAreDecryptedAndTheLicenceRefusalEndsRegistration() {
        val vm = factory<ScanQRCodeViewModelFactory>().create(ScanQRCodeViewModel::class.java)
        vm.scanQRCodeListener = listener(ScanQRCodeListener::class.java)
        vm.hiddenKey = app.getString(R.string.hidden_key)
        vm.getRegistrationDetailsUsingToken(server.url(), "QR-ALICE", "dev-1", "Pixel", "14")
        assertEquals(listOf("onStarted", "onFailed(No licence is issued for this app)"), result())
        // After the refusal, nothing is saved under the user-and-app key "alice_bank".
        assertNull(pref.getMTLicense("alice_bank"))

        vm.getRegistrationDetailsUsingToken(server.url(), "QR-BOB", "dev-1", "Pixel", "14")
        val bob = HomeUserDetails("bob", "bob@example.com", "+222", "shop", "Shop", server.url() + "logo.png")
        // Bob's returned details carry the logo URL he was registered with.
        assertEquals(listOf("onStarted", "onByPassOwnerVerification($bob)"), result())

        vm.getRegistrationDetailsUsingToken(server.url(), "QR-NONE", "dev-1", "Pixel", "14")
        assertEquals(listOf("onStarted", "onFailed(Invalid or expired token)"), result())

        vm.saveUser(bob)
        // saveUser reports only this callback, with no onStarted before it.
        assertEquals(listOf("onUserRegisterWithMTSuccess"), result())
        vm.getRegistrationDetailsUsingToken(server.url(), "QR-BOB", "dev-1", "Pixel", "14")
        // Once bob is saved, scanning the same token is reported as already registered instead of
        // going to the owner check again.
        assertEquals(listOf("onStarted", "onUserAlreadyRegistered"), result())

        val otherKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private
        vm.hiddenKey = Base64.encodeToString(otherKey.encoded, Base64.NO_WRAP)
        vm.getRegistrationDetailsUsingToken(server.url(), "QR-ALICE", "dev-1", "Pixel", "14")
        assertEquals(listOf("onStarted", "onFailed(Something went wrong)"), result())
    }

    @Test
    fun ownershipCodeMustMatchBeforeThePushTokenIsActivated() {
        val vm = ownership()
        vm.sendRegistrationCode("erin", "bank")
        assertEquals(listOf("onStarted", "onSuccess"), result())
        // Picks whichever of two six-digit codes differs from the one the server issued, so the
        // code sent is always wrong.
        val wrong = if (server.registrationCode("erin") == "000000") "111111" else "000000"
        vm.verifyCode("erin", wrong, "dev-1", "14", "Pixel", "bank")
        assertEquals(listOf("onStarted", "onFailed(Invalid registration code)"), result())
        vm.getExternalIp()
        assertEquals(listOf("onStarted", "onExternalIpSuccess(127.0.0.1)"), result())
        // The server records each request it receives; no push-token activation may mention erin
        // after the code is refused.
        assertTrue(server.received().none { it.startsWith("activatePushToken") && it.contains("erin") })
    }

    @Test
    fun ownershipLookUpsThatFailEndOnFailure() {
        val vm = ownership()
        // Points the lookup at a path the server does not serve; the finally block restores the
        // property for the other tests because it is JVM-wide.
        System.setProperty("absolutetoken.externalIpUrl", server.url() + "missing/")
        try {
            vm.getExternalIp()
            assertEquals(listOf("onStarted", "onFailed(Unable to get external ip)"), result())
        } finally {
            System.setProperty("absolutetoken.externalIpUrl", server.url())
        }
        // No JWT is saved yet.
        vm.receiveEndpointDetails("erin", "10.0.0.2", "127.0.0.1", false, "0", "0", "dev-1", "14", "UTC", "bank")
        // The preferences are new in this test, so this lookup has no JWT to send and fails with
        // the generic message.
        assertEquals(listOf("onStarted", "onFailed(Something went wrong)"), result())
    }

    @Test
    fun homeChecksTheJwtThenTheDeviceStatus() {
        activate("carol", "dev-A")
        val vm = home()
        vm.getJWTToken(user("carol"), 2, "dev-A")
        assertEquals(listOf("onStarted", "onSuccess(${user("carol")},2)"), result())
        // A JWT has three dot-separated parts, so this checks that a real token was saved.
        assertTrue(pref.getJWTToken()!!.split(".").size == 3)

        vm.getJWTToken(user("carol"), 2, "dev-X")
        // dev-X was never activated for carol.
        assertEquals(listOf("onStarted", "onFailed(This device is not registered for this account)"), result())
        // Activating a second device means the first one no longer passes the status check,
        // because the account is active elsewhere.
        activate("carol", "dev-B")
        vm.getJWTToken(user("carol"), 2, "dev-A")
        assertEquals(listOf("onStarted", "onFailed(This account is active on another device)"), result())
        vm.getJWTToken(user("nobody"), 2, "dev-A")
        assertEquals(listOf("onStarted", "onFailed(User not found)"), result())
        vm.getJWTToken(user("carol"), 2, "")
        // An empty device id fails before any request, which is why no onStarted is logged.
        assertEquals(listOf("onFailed(Something went wrong)"), result())
    }

    @Test
    fun deviceListIsParsedSwitchedAndDeleted() {
        // Dave gets two devices, and the JWT call from dev-B saves the token that the device list
        // needs; its callbacks are thrown away.
        activate("dave", "dev-A")
        activate("dave", "dev-B")
        home().getJWTToken(user("dave"), 1, "dev-B")
        result()
        val vm = factory<DeviceListViewModelFactory>().create(DeviceListViewModel::class.java)
        vm.deviceListListener = listener(DeviceListListener::class.java)

        vm.listDevice("dave", "bank", "dev-B")
        assertEquals(listOf("onStarted", "onSuccess"), result())
        var data = vm.deviceData.value!!
        assertEquals("dev-B", data.thisDevice.deviceId)
        assertEquals(listOf("dev-A"), data.otherDevices.map { it.deviceId })
        // Multi-device mode starts off for a new account.
        assertEquals(false, data.multiDeviceStatus)

        vm.multiDeviceSelection("dave", "dev-B", true, "bank")
        assertEquals(listOf("onStarted", "onSuccessMultiDevice"), result())
        vm.logoutFromDevice("dave", "dev-A", "bank")
        assertEquals(listOf("onStarted", "onSuccessRemovedDevice"), result())
        vm.listDevice("dave", "bank", "dev-B")
        result()
        data = vm.deviceData.value!!
        // After multi-device mode is switched on and dev-A is logged out, the list shows the mode
        // on and no other devices.
        assertEquals(true, data.multiDeviceStatus)
        assertTrue(data.otherDevices.isEmpty())
        vm.logoutFromDevice("dave", "dev-A", "bank")
        // Logging out the same device again is refused, because it is already gone.
        assertEquals(listOf("onStarted", "onFailed(Device not found)"), result())
    }

    @Test
    fun serverErrorAnswerIsReportedWithItsMessage() {
        // A valid JWT of another user is refused with HTTP 401.
        pref.saveJWTToken(factory<AbsoluteTokenAPI>().getJWTTokenCall("alice").execute().body()!!.resultData)
        // The JWT saved above is valid but was issued to alice, so the server answers dave's
        // device list with HTTP 401.
        val vm = factory<DeviceListViewModelFactory>().create(DeviceListViewModel::class.java)
        vm.deviceListListener = listener(DeviceListListener::class.java)
        // The failure text joins the server's message and the status, as message, a newline, then
        // "Error Code: 401".
        vm.listDevice("dave", "bank", "dev-B")
        assertEquals(listOf("onStarted", "onFailed(Token was not issued to this user\nError Code: 401)"), result())
    }

    @Test
    fun noInternetAndUnreachableServerAreReported() {
        // Binding port 0 takes a free port; closing the socket right away leaves a port with
        // nothing listening, so connections to it are refused.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        pref.saveServerUrl("http://127.0.0.1:$closedPort/")
        val vm = factory<ApproveRequestViewModelFactory>().create(ApproveRequestViewModel::class.java)
        vm.pushRequestListener = listener(PushRequestListener::class.java)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The original network info is kept so it can be put back for the unreachable-server case.
        val network = connectivity.activeNetworkInfo
        // With no active network, the view model reports onNoInternet instead of trying the
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        vm.getJWTToken("alice")
        assertEquals(listOf("onStarted", "onNoInternet"), result())
        shadowOf(connectivity).setActiveNetworkInfo(network)
        vm.getJWTToken("alice")
        assertEquals(listOf("onStarted", "onFailed(Server is unreachable, please try again later)"), result())
    }

    @Test
    fun pushRequestsAndOtpsGoOutWithTheSavedJwt() {
        activate("erin", "dev-E")
        val signIn = factory<SignInRequestViewModelFactory>().create(SignInRequestViewModel::class.java)
        signIn.pushRequestListener = listener(PushRequestListener::class.java)
        // With an empty JWT, the approval fails before any request, so only the failure is logged.
        pref.saveJWTToken("")
        signIn.approveTransaction("erin", "push-1", "dev-E", null, null, "bank")
        assertEquals(listOf("onFailed(Something went wrong)"), result())
        // Fetches and saves a JWT for erin, which the approval and OTP calls that follow send
        // along.
        signIn.getJWTToken("erin")
        assertEquals(listOf("onStarted", "onSuccess"), result())
        signIn.approveTransaction("erin", "push-1", "dev-E", null, null, "bank")
        assertEquals(listOf("onStarted", "onSuccessApprove"), result())
        signIn.itsNotMe("erin", "push-1", "dev-E", "bank")
        // push-1 was already approved, so denying it is refused.
        assertEquals(listOf("onStarted", "onFailed(This request is already answered)"), result())

        val ekyc = factory<EKYCRequestViewModelFactory>().create(EKYCRequestViewModel::class.java)
        ekyc.ekycRequestListener = listener(EKYCRequestListener::class.java)
        ekyc.getJWTToken("erin", "push-2")
        assertEquals(listOf("onStarted", "onSuccess"), result())
        // Loading the eKYC request sets the text to read out, which starts with the
        // verification-number phrase.
        assertTrue(GlobalClass.readingText!!.startsWith("My verification number is "))

        val otp = factory<OneTimePasswordViewModelFactory>().create(OneTimePasswordViewModel::class.java)
        otp.oneTimeListener = listener(OneTimeListener::class.java)
        otp.pushOTPPlus("erin", "123456", "plus", "bank")
        assertEquals(listOf("onStarted", "onSuccess"), result())
        val sotp = factory<SignatureOneTimePasswordViewModelFactory>().create(SignatureOneTimePasswordViewModel::class.java)
        sotp.signatureOTPListener = listener(SignatureOTPListener::class.java)
        sotp.pushSOTPPlus("erin", "654321", "plus", "bank")
        // The signature OTP reports onSuccess with no onStarted before it.
        assertEquals(listOf("onSuccess"), result())
        // The recorded query strings show that each code reached its endpoint.
        assertTrue(server.received().any { it.startsWith("pushOTPPlus?") && it.contains("otp=123456") })
        assertTrue(server.received().any { it.startsWith("pushSOTPPlus?") && it.contains("sotp=654321") })
    }

    @Test
    fun crashOffersTheReportByEmail() {
        // The application installs a default uncaught-exception handler, which this test calls
        // directly.
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        // This security manager allows every permission but turns System.exit into an exception,
        // so the handler's exit call does not end the test JVM.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } catch (e: SecurityException) {
            // The handler asks to exit with status 0 after handling the crash.
            assertEquals("exit 0", e.message)
        } finally {
            System.setSecurityManager(null)
        }
        // Before exiting, the handler starts an email send intent that carries the crash report.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("message/rfc822", intent.type)
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)!!
        // The report opens with a version line and a blank line, and goes on to include the
        // exception's class and message.
        assertTrue(text.startsWith("For version no.32 And version name 3.0.0\n\n"))
        assertTrue(text.contains("IllegalStateException: boom"))
    }
}
