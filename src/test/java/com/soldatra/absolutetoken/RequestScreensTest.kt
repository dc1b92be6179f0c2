/*
 * Drives each request screen a push can open, plus the eKYC guideline flow, the popup and the
 * pushed video, against one AbsoluteTokenServer shared by all tests. Every screen is started
 * directly with a push's NotificationData as JSON in the key_notification_details extra, built by
 * push(). Tests check what reached the server through its received() list of request lines.
 * waitFor() polls the main looper because server answers arrive on other threads. Several flows
 * end on the failure screen because no licence is stored, while others reach the server by calling
 * a view model or a private method through reflection.
 */
package com.soldatra.absolutetoken

import absolutetoken.AbsoluteTokenServer
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.ncorti.slidetoact.SlideToActView
import com.soldatra.absolutetoken.base.AbsoluteTokenApplication
import com.soldatra.absolutetoken.data.db.AppDatabase
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository
import com.soldatra.absolutetoken.utils.NotificationData
import com.soldatra.absolutetoken.views.*
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The push request screens, eKYC, popup and pushed video, each started as the push notification
 * starts it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RequestScreensTest {

    /**
     * Started once for the whole class and stopped after the last test, so registrations and the
     * received list build up across tests; checks therefore match this push's id or only look at
     * requests after a saved size.
     */
    companion object {
        lateinit var server: AbsoluteTokenServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = AbsoluteTokenServer()
            // Both accounts belong to the same app; the second account's JWT is what gets the
            // refusal in the popup test.
            server.addRegistration("QR-ALICE", "alice", "+111", "alice@example.com", "bank", "Bank", null, true)
            server.addRegistration("QR-BOB", "bob", "+222", "bob@example.com", "bank", "Bank", null, true)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private lateinit var app: AbsoluteTokenApplication
    private lateinit var pref: PreferenceProvider
    private var txCount = 0

    @Before
    fun setUp() {
        // Clears AppDatabase's cached instance by reflection, so the first use in this test builds
        // a database for this test's application instead of reusing one tied to an earlier test's.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        app = RuntimeEnvironment.getApplication() as AbsoluteTokenApplication
        // Taken from the app's Kodein container, so it is the same PreferenceProvider from which
        // the screens read the server URL and JWT.
        pref = app.kodein.direct.instance()
        pref.saveServerUrl(server.url())
        // Tests wait for these to become non-null, so a value left by an earlier test would end
        // those waits too early.
        GlobalClass.readingText = null
        GlobalClass.photoOfIdentityUrl = null
    }

    private fun saveJwt(userId: String = "alice") {
        val repo: LoginRepository = app.kodein.direct.instance()
        // runBlocking makes the repository's suspend call complete before saving; resultData is
        // the token itself.
        pref.saveJWTToken(runBlocking { repo.getJWTToken(userId) }.resultData)
    }

    private fun awaitJwt(a: Activity, progress: Int) =
        waitFor("the JWT") { pref.getJWTToken() != null && !shown(a, progress) }

    private fun push(seconds: Int = 60, block: NotificationData.() -> Unit = {}): String {
        val data = NotificationData()
        data.mUserId = "alice"
        data.mAppId = "bank"
        data.mAppName = "Bank"
        // nanoTime plus a running count keeps each transaction id distinct, so answered() matches
        // only this push's requests even though the server outlives each test.
        data.mTransactionId = "tx-" + System.nanoTime() + "-" + txCount++
        data.mChallengeData = 4711
        data.mMsg = "Pay 10 to Bob"
        data.mIssueTime = 1_000_000.0
        // Expiry is counted in milliseconds from the issue time: the default 60 seconds gives
        // 1_060_000.0, and push(seconds = 3) gives 1_003_000.0.
        data.mExpTime = 1_000_000.0 + seconds * 1000
        // Applied last, so the caller's block overrides any of the defaults above.
        data.block()
        return Gson().toJson(data)
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and start-up work
     * exist when it returns.
     */
    private inline fun <reified A : Activity> start(json: String): A = Robolectric.buildActivity(
        A::class.java,
        Intent(app, A::class.java).putExtra(app.getString(R.string.key_notification_details), json)
    ).setup().get()

    /** Runs the main looper until the condition holds (server answers arrive on OkHttp's threads). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Ten-second deadline, checked before each 20 ms poll; the test fails with the given
        // description once the deadline passes.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            // Idling runs the callbacks that network threads posted to the main looper, which is
            // where the views change.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    private fun answered(path: String, pushId: String) =
        server.received().any { it.startsWith("$path?") && it.contains("pushId=$pushId") }

    /**
     * Calls the slider's completion listener directly, as if the user had slid it all the way; it
     * throws if no listener is set.
     */
    private fun slide(view: SlideToActView) = view.onSlideCompleteListener!!.onSlideComplete(view)

    /** The next screen started, which must be the failure screen with this message, and no other. */
    private fun assertFailure(a: Activity, message: String) {
        // nextStartedActivity removes the intent from the queue, so the final null check proves
        // exactly one screen was started.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SuccessFailedActivity::class.java.name, next.component!!.className)
        assertEquals("flagFailed", next.getStringExtra(a.getString(R.string.view_type)))
        assertEquals(message, next.getStringExtra(a.getString(R.string.error_message)))
        assertNull(shadowOf(a).nextStartedActivity)
    }

    private fun pushIdOf(json: String) = Gson().fromJson(json, NotificationData::class.java).mTransactionId!!

    @Test
    fun signInRequestItsNotMeReachesServerAndApprovalStopsAtMissingLicence() {
        val json = push()
        val a = start<SignInRequestActivity>(json)
        // The challenge data 4711 from push() appears in the challenge text.
        assertEquals("Challenge code is 4711", a.findViewById<TextView>(R.id.txtSignInReqChallengeCode).text.toString())
        awaitJwt(a, R.id.progressbarCircularSignInReq)
        a.findViewById<View>(R.id.txtSignInReqItsNotMeLeftButton).performClick()
        waitFor("it's-not-me answer") { shown(a, R.id.txtSignInBlocked) }
        assertTrue(answered("itsNotMe", pushIdOf(json)))

        // No licence was issued for the account, so approving ends on one failure screen.
        val b = start<SignInRequestActivity>(push())
        // Slid straight away without waiting for the JWT; the missing licence alone decides the
        // outcome.
        slide(b.findViewById(R.id.swipeForSignInReq))
        assertTrue(b.isFinishing)
        assertFailure(b, b.getString(R.string.user_name_is_empty))
    }

    @Test
    fun transactionRequestApprovedBehindLicenceCheckAndItsNotMe() {
        val json = push()
        val a = start<ApproveRequestActivity>(json)
        awaitJwt(a, R.id.progressbarCircularApproveTrans)
        slide(a.findViewById(R.id.swipeForApproveTrans))
        assertFailure(a, a.getString(R.string.user_name_is_empty))

        // Behind the licence check: the OTP the vault would give goes to the server.
        val b = start<ApproveRequestActivity>(json)
        awaitJwt(b, R.id.progressbarCircularApproveTrans)
        // The view model is private to the activity, so it is reached by reflection to approve
        // with a given OTP without going through the slider.
        val vm = ApproveRequestActivity::class.java.getDeclaredField("mViewModel")
            .apply { isAccessible = true }.get(b) as ApproveRequestViewModel
        vm.approveTransaction("alice", pushIdOf(json), "NA", "123456", "plus", "bank")
        waitFor("approval") { shown(b, R.id.txtApproveTransApproved) }
        assertTrue(answered("approvePushRequest", pushIdOf(json)))

        // With sign data requested, the screen also shows its response code view.
        val c = start<ApproveRequestActivity>(push { mApproveWithSignData = true })
        awaitJwt(c, R.id.progressbarCircularApproveTrans)
        assertTrue(shown(c, R.id.txtApproveTransResponseCode))
        c.findViewById<View>(R.id.txtApproveTransRightItsNotMe).performClick()
        waitFor("it's-not-me answer") { shown(c, R.id.txtApproveTransBlock) }
    }

    @Test
    fun consentRequestItsNotMeExpiryAndMissingLicence() {
        val json = push { mApproveWithSignData = true }
        val a = start<ConsentRequestActivity>(json)
        // The expected response code is the CRC32 of the challenge's text bytes, formatted as a
        // decimal number.
        val crc = java.util.zip.CRC32().apply { update("4711".toByteArray()) }.value.toString()
        assertEquals(crc, a.findViewById<TextView>(R.id.txtConsentResponseCode).text.toString())
        awaitJwt(a, R.id.progressbarCircularConsent)
        a.findViewById<View>(R.id.txtConsentRightItsNotMe).performClick()
        waitFor("it's-not-me answer") { shown(a, R.id.txtConsentBlock) }
        assertTrue(answered("itsNotMe", pushIdOf(json)))
        // The push expires 60 seconds after issue; idling 61 seconds shows that an answered
        // request starts no expiry screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertNull(shadowOf(a).nextStartedActivity)

        // Left unanswered, the request expires on the failure screen.
        val b = start<ConsentRequestActivity>(push(seconds = 3))
        awaitJwt(b, R.id.progressbarCircularConsent)
        // Four seconds passes the three-second expiry, which must open the failure screen with the
        // expiry message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFailure(b, b.getString(R.string.note_time_experied))

        val c = start<ConsentRequestActivity>(push())
        slide(c.findViewById(R.id.swipeForConsentReq))
        assertFailure(c, c.getString(R.string.user_name_is_empty))
    }

    @Test
    fun eKYCRequestFetchesReadingTextAndOpensGuidelines() {
        // Left with Back before an answer, the request opens no expiry screen afterwards.
        val left = Robolectric.buildActivity(EKYCRequestActivity::class.java, Intent(app, EKYCRequestActivity::class.java)
            .putExtra(app.getString(R.string.key_notification_details), push(seconds = 3))).setup()
        // Back and destroy happen before the three-second expiry; idling four seconds afterwards
        // checks that no timer left behind starts a screen.
        left.get().onBackPressed()
        left.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(left.get()).nextStartedActivity)

        val json = push()
        val a = start<EKYCRequestActivity>(json)
        slide(a.findViewById(R.id.swipeForEKYCReq))
        // Sliding fetches the reading text from the server, and only then is the guidelines screen
        // started.
        waitFor("the reading text") { GlobalClass.readingText != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(GuidelinesEKYCActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(pushIdOf(json), GlobalClass.pushId)
        assertTrue(server.received().any { it.startsWith("getReadingText?") })

        val gc = Robolectric.buildActivity(GuidelinesEKYCActivity::class.java).setup()
        val g = gc.get()
        // Index 2 is the third guideline page, which holds the start button.
        g.findViewById<ViewPager>(R.id.viewPagerContainerEKYC).currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        g.findViewById<Button>(R.id.btnGuidelineEKYCLetsStart).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Starting puts ProofOfIdentityFragment into the guideline container.
        val identity = g.supportFragmentManager.findFragmentById(R.id.containerGuideEKYC) as ProofOfIdentityFragment

        // The camera's capture cannot happen here: the flow resumes with the photo it would save.
        val photo = File(g.filesDir, "identity.jpg")
        // A small 40 by 30 ARGB bitmap compressed as JPEG at quality 90 gives a real image file
        // for the flow's compression step.
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        // setOnConfirm is private and is reached by reflection; its result arrives asynchronously,
        // hence the wait for photoOfIdentityUrl.
        ProofOfIdentityFragment::class.java.getDeclaredMethod("setOnConfirm", File::class.java)
            .apply { isAccessible = true }.invoke(identity, photo)
        waitFor("the compressed identity photo") { GlobalClass.photoOfIdentityUrl != null }
        assertTrue(File(GlobalClass.photoOfIdentityUrl!!).exists())
        identity.requireView().findViewById<View>(R.id.txtConfirmIdentity).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val address = g.supportFragmentManager.findFragmentById(R.id.containerGuideEKYC) as ProofOfAddressFragment
        // Going back from the address step must return to the identity step.
        address.requireView().findViewById<View>(R.id.txtBackButtonProofOfAddress).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(g.supportFragmentManager.findFragmentById(R.id.containerGuideEKYC) is ProofOfIdentityFragment)

        // Confirmed, then left for the background before the video step opens: it is there on return.
        g.supportFragmentManager.findFragmentById(R.id.containerGuideEKYC)!!.requireView()
            .findViewById<View>(R.id.txtConfirmIdentity).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Granted before the address is confirmed, so the video step can open without asking for
        // these permissions.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        g.supportFragmentManager.findFragmentById(R.id.containerGuideEKYC)!!.requireView()
            .findViewById<View>(R.id.txtConfirmAddress).performClick()
        // pause and stop send the screen to the background while the video step is due; after two
        // seconds it is restarted and resumed.
        gc.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        gc.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(g.supportFragmentManager.findFragmentById(R.id.containerGuideEKYC) is RecordVideoCameraFragment)
        // The video step shows the reading text fetched earlier by the request screen.
        assertEquals(GlobalClass.readingText, g.findViewById<TextView>(R.id.txtReadingText).text.toString())
    }

    @Test
    fun videoAndSignatureUploadsReachServerAndSuccessScreen() {
        // A real JWT from the server is stored so that the uploads are accepted.
        saveJwt()
        val dir = app.filesDir
        GlobalClass.userId = "alice"
        GlobalClass.appId = "bank"
        GlobalClass.pushId = "ekyc-1"
        // GlobalClass holds the eKYC state that earlier steps would leave: the ids and the
        // compressed photo paths, here small text files whose content can be found again in the
        // upload.
        GlobalClass.photoOfIdentityUrl = File(dir, "identity_comp.jpg").apply { writeText("id") }.absolutePath
        GlobalClass.photoOfAddressUrl = File(dir, "address_comp.jpg").apply { writeText("addr") }.absolutePath
        val video = File(dir, "selfie.mp4").apply { writeText("video") }

        val g = Robolectric.buildActivity(GuidelinesEKYCActivity::class.java).setup().get()
        val preview = PreviewVideoFragment()
        preview.arguments = android.os.Bundle().apply { putString(g.getString(R.string.video_path), video.absolutePath) }
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        g.supportFragmentManager.beginTransaction().add(R.id.containerGuideEKYC, preview).commitNow()
        slide(preview.requireView().findViewById(R.id.SwipeToUpload))
        waitFor("the documents' upload") { g.isFinishing }
        assertEquals(SignatureActivity::class.java.name, shadowOf(g).nextStartedActivity.component!!.className)
        // The recorded line names all three multipart parts, each surrounded by spaces.
        assertTrue(server.received().any { it.startsWith("updateUserDocs?") && it.contains(" identityDoc ") && it.contains(" addressDoc ") && it.contains(" aliveVideo ") })
        // upload() returns the raw body the server stored for this path and pushId; ISO_8859_1
        // maps each byte to one char, so no byte is altered by the conversion.
        val docs = String(server.upload("updateUserDocs", "ekyc-1"), Charsets.ISO_8859_1)
        // In a multipart body, each part's content sits between the blank line ending its headers
        // and the CRLF before the next boundary.
        assertTrue(docs.contains("\r\n\r\nid\r\n") && docs.contains("\r\n\r\naddr\r\n") && docs.contains("\r\n\r\nvideo\r\n"))

        // Left while its upload runs, the preview has no screen for the answer.
        val left = Robolectric.buildActivity(GuidelinesEKYCActivity::class.java).setup()
        val gone = PreviewVideoFragment()
        gone.arguments = android.os.Bundle().apply { putString(g.getString(R.string.video_path), video.absolutePath) }
        left.get().supportFragmentManager.beginTransaction().add(R.id.containerGuideEKYC, gone).commitNow()
        // Counted before sliding, so the wait below notices only the upload that this second
        // preview starts.
        val uploads = server.received().count { it.startsWith("updateUserDocs?") }
        slide(gone.requireView().findViewById(R.id.SwipeToUpload))
        left.pause().stop().destroy()
        waitFor("the second upload") { server.received().count { it.startsWith("updateUserDocs?") } > uploads }
        // Gives the server's answer time to arrive; idling then runs its callback after the screen
        // was destroyed, and an exception there would fail the test.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()

        val s = Robolectric.buildActivity(SignatureActivity::class.java).setup().visible().get()
        // A signature file that can't be written ends on the failure screen.
        val blocked = File(s.getDir("images", android.content.Context.MODE_PRIVATE), "Signature.jpg").apply { mkdirs() }
        s.findViewById<View>(R.id.txtConfirmSignature).performClick()
        assertEquals("flagFailed", shadowOf(s).nextStartedActivity.getStringExtra(s.getString(R.string.view_type)))
        blocked.delete()
        s.findViewById<View>(R.id.txtConfirmSignature).performClick()
        // peek leaves the intent in the queue for the read that follows.
        waitFor("the signature's upload") { shadowOf(s).peekNextStartedActivity() != null }
        val next = shadowOf(s).nextStartedActivity
        assertEquals(SuccessFailedActivity::class.java.name, next.component!!.className)
        assertEquals("flagSuccessEKYC", next.getStringExtra(s.getString(R.string.view_type)))
        assertTrue(server.received().any { it.startsWith("updateHandSignature?") && it.contains(" signature ") })
        // The signature arrives as the JPEG the pad's bitmap was saved to.
        assertTrue(String(server.upload("updateHandSignature", "ekyc-1"), Charsets.ISO_8859_1).contains("\u00ff\u00d8\u00ff"))
    }

    @Test
    fun popupTypesOkOptionsAndTypedReply() {
        // Type 1 shows only an OK button, which closes the popup.
        val ok = start<PopupActivity>(push { mType = 1; mExpTimeVC = 0 })
        val btnOk = ok.findViewById<Button>(R.id.btnOk)
        assertEquals(View.VISIBLE, btnOk.visibility)
        btnOk.performClick()
        assertTrue(ok.isFinishing)

        // The options become buttons; with no licence stored, a reply ends on the failure screen.
        val json = push { mType = 2; mExpTimeVC = 0; mOptions = JSONArray(listOf("Yes", "No")) }
        val options = start<PopupActivity>(json)
        // The options are laid out as buttons in the first child row of llLayout, in array order.
        val buttons = options.findViewById<LinearLayout>(R.id.llLayout).getChildAt(0) as LinearLayout
        assertEquals("Yes", (buttons.getChildAt(0) as Button).text.toString())
        buttons.getChildAt(0).performClick()
        waitFor("the OTP attempt") { shadowOf(options).peekNextStartedActivity() != null }
        val failure = shadowOf(options).nextStartedActivity
        assertEquals("flagFailed", failure.getStringExtra(options.getString(R.string.view_type)))
        assertEquals(options.getString(R.string.user_name_is_empty), failure.getStringExtra(options.getString(R.string.error_message)))

        // Behind the check, the chosen reply reaches the server, a stale JWT first renewed.
        pref.saveJWTToken("stale.jwt.value")
        val before = server.received().size
        // submit is private; calling it with an OTP skips the licence check that stopped the
        // button click above.
        PopupActivity::class.java.getDeclaredMethod("submit", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(options, "123456", "plus")
        waitFor("the reply") { options.isFinishing }
        val sent = server.received().drop(before).map { it.substringBefore('?') }
        // The first reply is refused with the stale JWT, a new JWT is fetched, and the reply is
        // sent once more, in exactly that order.
        assertEquals(listOf("updateMessageResponse", "getJWTToken", "updateMessageResponse"), sent)
        // The reply carries the option clicked earlier, which the screen kept.
        assertTrue(server.received().last().contains("response=Yes"))
        assertEquals("poDENY", shadowOf(options).nextStartedActivity.getStringExtra(options.getString(R.string.view_type)))

        // An answer with an error status (another user's JWT is refused with 401) ends on the failure screen.
        saveJwt("bob")
        val refused = start<PopupActivity>(json)
        PopupActivity::class.java.getDeclaredMethod("submit", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(refused, "123456", "plus")
        waitFor("the refusal") { shadowOf(refused).peekNextStartedActivity() != null }
        assertEquals("Error Code: 401", shadowOf(refused).nextStartedActivity.getStringExtra(refused.getString(R.string.error_message)))

        val typed = start<PopupActivity>(push { mType = 3; mExpTimeVC = 0 })
        typed.findViewById<Button>(R.id.btnOk).performClick()
        // Type 3 needs typed input; OK with an empty field only shows a toast, and the popup stays
        // open.
        assertEquals("Please enter input first", ShadowToast.getTextOfLatestToast())
        assertTrue(!typed.isFinishing)
    }

    @Test
    fun pushedVideoOpensPlayer() {
        val url = server.url() + "videos/welcome.mp4"
        val a = start<PIPActivity>(push { mVideoUrl = url })
        // The player is given the pushed URL unchanged.
        assertEquals(url, shadowOf(a.findViewById<VideoView>(R.id.videoViewPIP)).videoURIString)
    }
}
