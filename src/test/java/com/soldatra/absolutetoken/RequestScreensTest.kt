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

    companion object {
        lateinit var server: AbsoluteTokenServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = AbsoluteTokenServer()
            server.addRegistration("QR-ALICE", "alice", "+111", "alice@example.com", "bank", "Bank", null, true)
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
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        app = RuntimeEnvironment.getApplication() as AbsoluteTokenApplication
        pref = app.kodein.direct.instance()
        pref.saveServerUrl(server.url())
        GlobalClass.readingText = null
    }

    private fun saveJwt() {
        val repo: LoginRepository = app.kodein.direct.instance()
        pref.saveJWTToken(runBlocking { repo.getJWTToken("alice") }.resultData)
    }

    private fun awaitJwt(a: Activity, progress: Int) =
        waitFor("the JWT") { pref.getJWTToken() != null && !shown(a, progress) }

    private fun push(seconds: Int = 60, block: NotificationData.() -> Unit = {}): String {
        val data = NotificationData()
        data.mUserId = "alice"
        data.mAppId = "bank"
        data.mAppName = "Bank"
        data.mTransactionId = "tx-" + System.nanoTime() + "-" + txCount++
        data.mChallengeData = 4711
        data.mMsg = "Pay 10 to Bob"
        data.mIssueTime = 1_000_000.0
        data.mExpTime = 1_000_000.0 + seconds * 1000
        data.block()
        return Gson().toJson(data)
    }

    private inline fun <reified A : Activity> start(json: String): A = Robolectric.buildActivity(
        A::class.java,
        Intent(app, A::class.java).putExtra(app.getString(R.string.key_notification_details), json)
    ).setup().get()

    /** Runs the main looper until the condition holds (server answers arrive on OkHttp's threads). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    private fun answered(path: String, pushId: String) =
        server.received().any { it.startsWith("$path?") && it.contains("pushId=$pushId") }

    private fun slide(view: SlideToActView) = view.onSlideCompleteListener!!.onSlideComplete(view)

    private fun pushIdOf(json: String) = Gson().fromJson(json, NotificationData::class.java).mTransactionId!!

    @Test
    fun pushedVideoOpensPlayer() {
        val url = server.url() + "videos/welcome.mp4"
        val a = start<PIPActivity>(push { mVideoUrl = url })
        assertEquals(url, shadowOf(a.findViewById<VideoView>(R.id.videoViewPIP)).videoURIString)
    }
}
