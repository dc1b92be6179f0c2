/*
 * Receives Firebase Cloud Messaging push messages, reads the JSON text held under the data key
 * "message" into this service's fields, and turns each request into a grouped notification or
 * hands a video-call request to CallNotificationService. onCreate must run first. It fills
 * notificationManager and, on Android 8 and later, creates the two channels that the notification
 * builders name. onMessageReceived resets and fills the shared fields, then calls
 * getBundleNotification. That method copies the fields into a NotificationData, serializes it with
 * Gson into an intent extra and picks the target screen from requestType. For most requests,
 * create posts the per-message notification and a group summary, then posts the notification again
 * with a large icon once Glide has loaded the image at appUrl.
 */
package com.soldatra.absolutetoken.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.soldatra.absolutetoken.CallNotificationService
import com.soldatra.absolutetoken.PIPActivity
import com.soldatra.absolutetoken.PopupActivity
import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.VideoCall
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.utils.Constants
import com.soldatra.absolutetoken.utils.GlideApp
import com.soldatra.absolutetoken.utils.NotificationData
import com.soldatra.absolutetoken.views.ApproveRequestActivity
import com.soldatra.absolutetoken.views.ConsentRequestActivity
import com.soldatra.absolutetoken.views.EKYCRequestActivity
import com.soldatra.absolutetoken.views.SignInRequestActivity
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import java.util.Random
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class AbsoluteTokenFirebaseService : FirebaseMessagingService(), KodeinAware {
    override val kodein by kodein()
    /**
     * Resolved from the Kodein container only on first access, which is in onNewToken.
     */
    private val preferenceProvider: PreferenceProvider by instance()

    /**
     * Each message starts these fields from their defaults again, so a key missing from one
     * payload never keeps the value an earlier message set on the same service instance.
     */
    private var appId: String? = null
    private var approveWithSignData = false
    private var challengeData:Int? = null
    private var userId:String? = null
    private var expTime: Double? = null
    /**
     * Filled from the same "Expiry Time" key as expTime, but read with getLong. A fractional value
     * such as 12.7 becomes 12 here, while expTime keeps 12.7.
     */
    private var expTimeVc: Long? = null
    private var issueTime: Double? = null
    private var requestType: Int? = null
    private var transactionId: String? = null
    private var type: Int = 0
    private var options: JSONArray? = null
    lateinit var notificationManager: NotificationManager
    private val TAG = "AbsoluteService"
    /**
     * The string fields start at "NA" rather than null. Any of them copied into NotificationData
     * or shown in the notification reads "NA" when the payload lacks that key.
     */
    private var appName: String = "NA"
    private var date: String = "NA"
    private var msg: String = "NA"
    private var location: String = "NA"
    private var title: String = "NA"
    private var ipAddress: String = "NA"
    private var device: String = "NA"
    private var appUrl: String = "NA"
    private var meeturl: String = "NA"
    private var updateBeforeDate: String = "NA"
    private var videoUrl: String = "NA"
    private var authToken: String = "NA"

    //declare bundle notification constant
    var bundleNotificationId = 100
    /**
     * Every per-message notification and the summary carry this group key, so the system stacks
     * them under the summary. The summary is always posted with bundleNotificationId 100, so each
     * new summary replaces the previous one instead of adding another.
     */
    val GROUP_KEY = "www.blue-bricks.com"
    //notification attributes
    val CHANNEL_ID: String = "Main"
    val CHANNEL_NAME: String = "Channel Main"
    //bundle notification attributes
    val BUNDLE_CHANNEL_ID:String = "Bundle_Channel_Main"
    val BUNDLE_CHANNEL_NAME:String = "Bundle Channel Main"

    override fun onCreate() {
        super.onCreate()
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // This block is skipped once two or more channels are registered, for example after an
            // earlier onCreate. The settings below therefore apply only when the channels are
            // first made.
            if(notificationManager.getNotificationChannels().size  < 2){
                //create Notification Channel
                val bundleNotificationChannel = NotificationChannel(BUNDLE_CHANNEL_ID,  BUNDLE_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH)
                // The summary builder posts to this channel. It gets no vibration, lights or sound
                // settings here, only high importance.
                notificationManager.createNotificationChannel(bundleNotificationChannel)

                val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.enableVibration(true)
                // Android reads this pattern as an initial wait followed by alternating on and off
                // times in milliseconds: wait 100, vibrate 200, pause 300, and so on.
                notificationChannel.vibrationPattern = longArrayOf(
                    100, 200, 300, 400, 500, 400,
                    300, 200, 400
                )
                notificationChannel.enableLights(true)

                // Configure the notification channel.
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .build()
                // Uses the default notification ringtone with notification usage. After creation
                // the app can no longer change a channel's sound, so this takes effect only when
                // the channel is first made.
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes)
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
    }
    /**
     * Called when FCM issues or replaces this device's registration token. The token is only
     * logged and passed to PreferenceProvider.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Token=$token")
        preferenceProvider.saveDeviceToken(token)

    }

    /**
     * Messages without a "message" entry in their data map are ignored. For the others, any
     * JSONException or other exception is caught and logged, and that message produces no
     * notification.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val message = remoteMessage.data.toString()
        if (message.isNotEmpty()) {
            Log.d(TAG, "message:$message")
            // Read from the data map itself: its text form is not JSON once a value has a space.
            val messageObj = JSONObject(remoteMessage.data)
            try {
                if (messageObj.has("message")) {
                    appId = null; approveWithSignData = false; challengeData = null; userId = null
                    expTime = null; expTimeVc = null; issueTime = null; requestType = null
                    transactionId = null; type = 0; options = null; appName = "NA"; date = "NA"
                    msg = "NA"; location = "NA"; title = "NA"; ipAddress = "NA"; device = "NA"
                    appUrl = "NA"; meeturl = "NA"; updateBeforeDate = "NA"; videoUrl = "NA"; authToken = "NA"
                    // The "message" value is itself JSON text and is parsed a second time here. If
                    // it is not valid JSON, this throws after the fields have already been reset.
                    val jsonMsg = JSONObject(messageObj.getString("message"))
                    if (jsonMsg.has("userid")){
                        userId = jsonMsg.getString("userid")
                    }
                    if (jsonMsg.has("appId")){
                        appId = jsonMsg.getString("appId")
                    }
                    if (jsonMsg.has("appName")){
                        appName = jsonMsg.getString("appName")
                    }
                    if (jsonMsg.has("pushTxId")) {
                        transactionId = jsonMsg.getString("pushTxId")
                    }
                    // Keys must match exactly, including spaces and capitals. getDouble also
                    // accepts a numeric string such as "30".
                    if (jsonMsg.has("Expiry Time")){
                        expTime = jsonMsg.getDouble("Expiry Time")
                    }
                    if (jsonMsg.has("send Time")){
                        issueTime = jsonMsg.getDouble("send Time")
                    }
                    if (jsonMsg.has("Date")) {
                        date = jsonMsg.getString("Date")
                    }
                    // requestType later selects the target screen. If the key is missing, it stays
                    // null and no branch of the when in getBundleNotification matches.
                    if (jsonMsg.has("requestType")) {
                        requestType = jsonMsg.getInt("requestType")

                        Log.d(TAG, requestType.toString())
                    }
                    if (jsonMsg.has("challengeData")){
                        challengeData = jsonMsg.getInt("challengeData")
                    }
                    if (jsonMsg.has("approveWithSignData")) {
                        approveWithSignData = jsonMsg.getBoolean("approveWithSignData")
                    }
                    if (jsonMsg.has("Location")) {
                        location = jsonMsg.getString("Location")
                    }
                    if (jsonMsg.has("Title")) {
                        title = jsonMsg.getString("Title")
                    }
                    if (jsonMsg.has("Message")) {
                        msg = jsonMsg.getString("Message")
                    }
                    if (jsonMsg.has("IP")) {
                        ipAddress = jsonMsg.getString("IP")
                    }
                    if (jsonMsg.has("device")) {
                        device = jsonMsg.getString("device")
                    }
                    if (jsonMsg.has("appUrl")) {
                        appUrl = jsonMsg.getString("appUrl")
                    }
                    if (jsonMsg.has("meeturl")) {
                        meeturl = jsonMsg.getString("meeturl")
                    }

                    if (jsonMsg.has("authToken")) {
                        authToken = jsonMsg.getString("authToken")
                    }
                    if (jsonMsg.has("Expiry Time")){
                        expTimeVc = jsonMsg.getLong("Expiry Time")
                    }
                    if (jsonMsg.has("updateBeforeDate")) {
                        updateBeforeDate = jsonMsg.getString("updateBeforeDate")
                    }
                    if (jsonMsg.has("type")) {
                        type = jsonMsg.getInt("type")
                    }
                    if (jsonMsg.has("options")) {
                        options = jsonMsg.getJSONArray("options")
                    }
                    // A video message without "userid" gets an empty userId. The userId!! below
                    // then does not throw, and that message still reaches getBundleNotification.
                    if (jsonMsg.has("videoUrl")) {
                        videoUrl = jsonMsg.getString("videoUrl")
                        if (userId == null){
                            userId = ""
                        }
                    }
                    // The ID is drawn from 1 to 32767 and is never 0. If the message has no userId,
                    // userId!! throws and the generic catch below drops the message without a
                    // notification.
                    getBundleNotification(
                        this,
                        Random().nextInt(Short.MAX_VALUE.toInt())+1,
                        title,
                        msg,
                        userId!!,
                        appUrl
                    )

                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Log.e(TAG, "JSONException", e)
            } catch (e:Exception){
                e.printStackTrace()
                Log.e(TAG, "Exception", e)
            }
        }
    }

    /**
     * Takes the title, message, userId and appUrl as parameters, but reads requestType and every
     * other request field from the instance. It must run right after onMessageReceived has filled
     * those fields for the same message.
     */
    fun getBundleNotification(
        context: Context,
        notification_id: Int,
        notificationTitle: String,
        message: String,
        userId:String,
        appUrl:String
    ) {

        var resultIntent: Intent? = null

        // Built here but posted only inside create. It shows the app name as its title and groups
        // the per-message notifications under GROUP_KEY.
        val summaryNotificationBuilder = NotificationCompat.Builder(context, BUNDLE_CHANNEL_ID)
            .setGroup(GROUP_KEY)
            .setGroupSummary(true)
            .setAutoCancel(true)
            .setContentTitle(this.getString(R.string.app_name))
            .setSmallIcon(R.drawable.img_app_logo)

        // userId and appUrl come from the parameters, and all other values come from the fields.
        // The activity or service that receives the intent reads this whole object back as the
        // JSON extra.
        val data = NotificationData()

        data.mUserId = userId
        data.mApproveWithSignData = this.approveWithSignData
        data.mTransactionId = this.transactionId
        data.mChallengeData = this.challengeData
        data.mDate = this.date
        data.mExpTime = this.expTime
        data.mIssueTime = this.issueTime
        data.mLocation = this.location
        data.mMsg = this.msg
        data.mTitle = this.title
        data.mDeviceName = this.device
        data.mAppUrl = appUrl
        data.mUpdateBeforeDate = this.updateBeforeDate
        data.mMeetUrl = meeturl
        data.mAuthToken = this.authToken
        data.mExpTimeVC = this.expTimeVc
        data.mType = this.type
        data.mOptions = this.options
        data.mVideoUrl = this.videoUrl
        data.mAppId = this.appId
        data.mAppName = this.appName

        // Each branch stores the same JSON under the same extra key; only the target class
        // differs. If requestType is null or matches none of the constants, resultIntent stays
        // null and is passed on unchanged.
        when (this.requestType) {
            Constants.REQUEST_TYPE_SIGN_IN -> {
                resultIntent = Intent(context, SignInRequestActivity::class.java)
                resultIntent.putExtra(
                    this.getString(R.string.key_notification_details),
                    Gson().toJson(data)
                )
            }
            Constants.REQUEST_TYPE_APPROVE_TRANS -> {
                resultIntent = Intent(context, ApproveRequestActivity::class.java)
                resultIntent.putExtra(
                    this.getString(R.string.key_notification_details),
                    Gson().toJson(data)
                )
            }
            Constants.REQUEST_TYPE_CONSENT -> {
                resultIntent = Intent(context, ConsentRequestActivity::class.java)
                resultIntent.putExtra(
                    this.getString(R.string.key_notification_details),
                    Gson().toJson(data)
                )
            }
            Constants.REQUEST_TYPE_EKYC -> {
                resultIntent = Intent(context, EKYCRequestActivity::class.java)
                resultIntent.putExtra(
                    this.getString(R.string.key_notification_details),
                    Gson().toJson(data)
                )
            }
            Constants.REQUEST_TYPE_VC -> {
                resultIntent = Intent(context, VideoCall::class.java)
                resultIntent.putExtra(
                    this.getString(R.string.key_notification_details),
                    Gson().toJson(data)
                )
            }
            Constants.REQUEST_TYPE_POPUP -> {
                resultIntent = Intent(context, PopupActivity::class.java)
                resultIntent.putExtra(
                    this.getString(R.string.key_notification_details),
                    Gson().toJson(data)
                )
            }
            Constants.REQUEST_PLAY_VIDEO -> {
                resultIntent = Intent(context, PIPActivity::class.java)
                resultIntent.putExtra(
                    this.getString(R.string.key_notification_details),
                    Gson().toJson(data)
                )
            }
        }

        //create bundle notification

            if (requestType != Constants.REQUEST_TYPE_VC) {
                // Every request type except the video call is shown as a regular notification
                // whose tap opens resultIntent.
                create(context, notification_id, notificationTitle, message,userId,appUrl,
                    resultIntent, summaryNotificationBuilder)
            } else{
                // On Android 9 and later the call service is started as a foreground service.
                // ContextCompat.startForegroundService uses startForegroundService on Android 8
                // and later. Android then expects the service to call startForeground within a few
                // seconds.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    val serviceIntent = Intent(applicationContext, CallNotificationService::class.java)
                    serviceIntent.putExtra(
                        this@AbsoluteTokenFirebaseService.getString(R.string.key_notification_details),
                        Gson().toJson(data)
                    )
                    ContextCompat.startForegroundService(applicationContext, serviceIntent)
                }
                else{
                    // On Android 8, startService from the background can throw
                    // IllegalStateException. The catch then shows the call as an ordinary
                    // notification instead of starting the service.
                    try {
                        val serviceIntent = Intent(applicationContext, CallNotificationService::class.java)
                        serviceIntent.putExtra(
                            this@AbsoluteTokenFirebaseService.getString(R.string.key_notification_details),
                            Gson().toJson(data)
                        )
                        startService(serviceIntent)
                    }catch (e:Exception){
                        create(context, notification_id, notificationTitle, message,userId,appUrl,
                            resultIntent, summaryNotificationBuilder)
                    }
                }
            }
        }


    /**
     * Posts the per-message notification under notificationId, then the group summary, and then
     * starts an image load that may post the same notification again. It reads appName from the
     * fields, so it relies on the state onMessageReceived left behind.
     */
    fun create(context: Context,notificationId: Int,notificationTitle: String,message: String,userId: String,appUrl: String,resultIntent:Intent?,summaryNotificationBuilder:NotificationCompat.Builder) {

        // Android treats PendingIntents as equal when their intents match and their request codes
        // are the same, ignoring extras. Using notificationId as the request code keeps each
        // notification's intent separate. Without it, FLAG_UPDATE_CURRENT would replace the JSON
        // extra of an earlier notification that is still showing.
        val resultPendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // This puts the app name above the message. For example, appName "Bank" and message
        // "Login" give "Bank\nLogin". If the message has no appName, the first line is "NA".
        val msg = "$appName\n$message"

        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.img_app_logo)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(msg)
            )
            .setContentTitle(notificationTitle)
            .setContentText(msg)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setGroup(GROUP_KEY)
            .setAutoCancel(true)
            .setGroupSummary(false)
            .setContentIntent(resultPendingIntent)

        // The notification is posted without an icon first, so it appears at once instead of
        // waiting for the network image.
        notificationManager.notify(notificationId, notificationBuilder.build())

        // The summary is posted after its child, so the group already has a member when the
        // summary appears.
        notificationManager.notify(bundleNotificationId, summaryNotificationBuilder.build());

        // Re-post the notification with the app image as large icon once it has loaded
        GlideApp.with(applicationContext)
            .asBitmap()
            .load(appUrl)
            .into(object : CustomTarget<Bitmap>() {
                // Nothing is held apart from the bitmap already handed to the notification, so
                // there is nothing to release here.
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Reuses the same builder, so every other setting stays the same. Posting
                    // under the same notificationId replaces the shown notification instead of
                    // adding a second one. If the load fails, this method never runs and the first
                    // version stays.
                    val notification = notificationBuilder.setLargeIcon(resource).build()
                    notificationManager.notify(notificationId, notification)
                }
            })

    }

}
