/*
 * Sets up the app process: a lazily built Kodein container holds singleton bindings for the
 * network interceptor, preferences, both APIs, the database, three repositories and the screen
 * view-model factories. onCreate then stores the application context both on the instance and in
 * the companion object, and installs a process-wide crash handler. On an uncaught exception, the
 * handler opens an e-mail send intent carrying the version and stack trace, then exits the
 * process. The companion's appContext is only usable after onCreate has run.
 */
package com.soldatra.absolutetoken.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import com.soldatra.absolutetoken.data.db.AppDatabase
import com.soldatra.absolutetoken.data.network.AbsoluteTokenAPI
import com.soldatra.absolutetoken.data.network.AbsoluteTokenQrAPI
import com.soldatra.absolutetoken.data.network.NetworkConnectionInterceptor
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.data.repositories.LoginRepository
import com.soldatra.absolutetoken.data.repositories.OwnerverifcationRepository
import com.soldatra.absolutetoken.data.repositories.RegistrationRepository
import com.soldatra.absolutetoken.views.ApproveRequestViewModelFactory
import com.soldatra.absolutetoken.views.ConsentRequestViewModelFactory
import com.soldatra.absolutetoken.views.DeviceListViewModelFactory
import com.soldatra.absolutetoken.views.EKYCRequestViewModelFactory
import com.soldatra.absolutetoken.views.HomeViewModelFactory
import com.soldatra.absolutetoken.views.OneTimePasswordViewModelFactory
import com.soldatra.absolutetoken.views.OwnerShipVerificationViewModelFactory
import com.soldatra.absolutetoken.views.PreviewVideoViewModelFactory
import com.soldatra.absolutetoken.views.ScanQRCodeViewModelFactory
import com.soldatra.absolutetoken.views.SignInRequestViewModelFactory
import com.soldatra.absolutetoken.views.SignatureOneTimePasswordViewModelFactory
import com.soldatra.absolutetoken.views.SignatureViewModelFactory

class AbsoluteTokenApplication  : Application() , KodeinAware{
   /**
    * Kodein.lazy builds the container on first access, and each singleton is created on its first
    * lookup, so the order of the bind lines does not matter. Each instance() is resolved by the
    * constructor parameter's type, so every such type needs a binding here or in androidXModule.
    */
   override val kodein = Kodein.lazy {
        import(androidXModule(this@AbsoluteTokenApplication))
        bind() from singleton { NetworkConnectionInterceptor(instance()) }
        bind() from singleton { PreferenceProvider(instance()) }
        bind() from singleton { AbsoluteTokenAPI(instance(), instance()) }
        bind() from singleton { AbsoluteTokenQrAPI(instance()) }
        bind() from singleton { AppDatabase(instance()) }
        bind() from singleton { LoginRepository(instance(), instance()) }
        bind() from singleton { RegistrationRepository(instance(), instance()) }
        bind() from singleton { OwnerverifcationRepository(instance(), instance()) }
        // Because each factory is a singleton, every screen that asks for the same factory type
        // gets the same object.
        bind() from singleton { ScanQRCodeViewModelFactory(instance(), instance()) }
        bind() from singleton { OwnerShipVerificationViewModelFactory(instance(), instance()) }
        bind() from singleton { HomeViewModelFactory(instance(), instance()) }
        bind() from singleton { OneTimePasswordViewModelFactory(instance(), instance()) }
        bind() from singleton { SignatureOneTimePasswordViewModelFactory(instance(), instance()) }
        bind() from singleton { DeviceListViewModelFactory(instance(), instance()) }
        bind() from singleton { SignInRequestViewModelFactory(instance(), instance()) }
        bind() from singleton { ConsentRequestViewModelFactory(instance(), instance()) }
        bind() from singleton { ApproveRequestViewModelFactory(instance(), instance()) }
        bind() from singleton { EKYCRequestViewModelFactory(instance(), instance()) }
        bind() from singleton { PreviewVideoViewModelFactory(instance(), instance()) }
        bind() from singleton { SignatureViewModelFactory(instance(), instance()) }
   }
    /**
     * Nullable instance copy of the application context; the companion's appContext holds the same
     * value.
     */
    var context : Context? = null

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // appContext is lateinit, so reading it before this line runs throws
        // UninitializedPropertyAccessException.
        appContext = applicationContext
        // Replaces the default handler for every thread without keeping the previous one, so the
        // platform's own crash handling no longer runs. The lambda runs on whichever thread
        // crashed.
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> handleUncaughtException(thread, e) }
        setupActivityListener()

    }
    private fun setupActivityListener() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })

    }

// Offers the crash stack trace for sending by e-mail, then terminates the process.
fun handleUncaughtException(thread: Thread?, e: Throwable) {
    try {
        val stackTrace = Log.getStackTraceString(e)
        // getPackageInfo can throw if the package name is not found; the catch below logs that,
        // and the process still exits.
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        val version = pInfo.versionCode
        val versionName = pInfo.versionName

        val sendIntent = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type narrows the share targets to apps that handle e-mail.
        sendIntent.type = "message/rfc822"
        sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("crash-reports@support.example"))

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Inclusion Of Absolute Token App Crash log file")
        // Example body: with versionCode 12 and versionName "1.2", the text reads "For version
        // no.12 And version name 1.2", then a blank line, then the full stack trace.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "For version no."+version +" And version name "+ versionName+"\n\n" +stackTrace)

        // NEW_TASK is required because startActivity is called from the Application context rather
        // than from an Activity.
        sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(sendIntent)
        Log.e("ErrorInCrashing------", "" +stackTrace)


    } catch (e: Exception) {
        // Any failure while building or launching the intent is logged here, and control still
        // reaches the System.exit call after the catch.
        Log.e("AppCrashLog", "----" + e.message)
    }
// stop application after sending email
    System.exit(0)
}

    companion object {
        /**
         * Static handle to the application context for code that has no Context of its own;
         * onCreate assigns it.
         */
        lateinit var appContext: Context

      /**
       * Process-wide flag that starts as false on every process start and is not persisted.
       */
      var isExternalIp = false
    }
}
