/*
 * Shows a splash screen with the version string, then waits a fixed delay. It opens guidelines or
 * home depending on whether a server URL is stored, and finishes itself. The preference provider
 * is injected through Kodein.
 */
package com.soldatra.absolutetoken.views

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider

import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class SplashActivity : AppCompatActivity(), KodeinAware {
    override val kodein by kodein()
    private val preferenceProvider: PreferenceProvider by instance()
    /**
     * The delay is in milliseconds, 1.5 seconds, before the routing below runs.
     */
    private val SPLASH_TIME_OUT = 1500L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val txtAppVersion = findViewById<TextView>(R.id.txtAppVersion)
        // The hard-coded "3.0.0" fills the placeholder in the title format resource.
        val appVersion = String.format(
            this.getString(R.string.title_absolute_security_token),
            "3.0.0"
        )
        txtAppVersion.text = appVersion

        // Without a configured server the user is sent to the guidelines first
        Handler(Looper.getMainLooper()).postDelayed({
            // The URL is read when the delay fires, not during onCreate.
            val serverUrl = this.preferenceProvider.getServerUrl()
            if (serverUrl.isNullOrEmpty()) {
                val guidelinesIntent = Intent(this, GuidelinesActivity::class.java)
                startActivity(guidelinesIntent)
            } else {
                val homeIntent = Intent(this, HomeActivity::class.java)
                startActivity(homeIntent)
            }
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish()
        }, SPLASH_TIME_OUT)
    }
}
