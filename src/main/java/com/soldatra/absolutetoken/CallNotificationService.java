/*
 * Rings for an incoming call and shows it as a foreground notification with Accept and Reject
 * actions. Each start first reads the ringer mode: normal mode loops the default ringtone once
 * transient audio focus is granted, vibrate mode runs a repeating vibration pattern, and silent
 * mode does neither. It then parses the NotificationData JSON from the extras and passes it,
 * reserialized, in three pending broadcasts to CallNotificationActionReceiver, one per action
 * type. With extras present it goes foreground under notification ID 120; without them it stops
 * itself. The player is released before each new ringtone, 30 seconds after a focus loss and in
 * onDestroy, which also cancels vibration.
 */
package com.soldatra.absolutetoken;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.soldatra.absolutetoken.utils.NotificationData;
import com.google.gson.Gson;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class CallNotificationService extends Service implements MediaPlayer.OnPreparedListener {
    /**
     * Non-null only while a ringtone is loaded; releaseMediaPlayer sets it back to null so later
     * release calls skip it.
     */
    MediaPlayer mediaPlayer;
    /**
     * createChannel and the notification builder both use this ID, so the notification lands in
     * the high-importance channel on Android O and later.
     */
    private String CHANNEL_ID = "AbsoluteCallChannel";
    private String CHANNEL_NAME = "Absolute Call Channel";
    /**
     * Assigned only in vibrate mode; releaseVibration cancels and clears it.
     */
    Vibrator mvibrator;
    /**
     * True only for normal ringer mode, which picks ringtone playback over vibration.
     */
    private boolean status = false;
    /**
     * Set to true only in vibrate mode and read only when status is false.
     */
    private boolean vstatus = false;
    AudioAttributes playbackAttributes;
    AudioManager audioManager;
    AudioManager.OnAudioFocusChangeListener afChangeListener;
    /**
     * Built in onStartCommand, which runs on the service's main thread, so the delayed stop and
     * the focus callbacks registered with it run there.
     */
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                int ringermode = audioManager.getRingerMode();
                switch (ringermode) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        status = true;
                        break;

                    case AudioManager.RINGER_MODE_SILENT:
                        status = false;
                        break;

                    case AudioManager.RINGER_MODE_VIBRATE:
                        status = false;
                        vstatus = true;

                        Log.e("Service!!", "vibrate mode");
                        break;
                }
            }
            if (status) {
                // Captured by the focus listener; releasing here means a paused ringtone never
                // resumes after the 30 seconds.
                Runnable delayedStopRunnable = new Runnable() {
                    @Override
                    public void run() {
                        releaseMediaPlayer();
                    }
                };
                afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        // Only a permanent AUDIOFOCUS_LOSS acts: the player pauses and is released
                        // 30 seconds later; transient losses and regained focus are ignored.
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            // handle delayed stop
                            handler.postDelayed(delayedStopRunnable,
                                    TimeUnit.SECONDS.toMillis(30));
                        }
                    }
                };

                // Used only to decide whether an exception from start is swallowed locally.
                KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

                // If create returns null, the next line throws into the outer catch. That skips
                // playback, but the notification below is still posted.
                // A new start replaces a ringtone still playing from the one before.
                releaseMediaPlayer();
                mediaPlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
                // The ringtone loops until released by a new start, by the delayed stop or in
                // onDestroy.
                mediaPlayer.setLooping(true);
                int result;
                // AudioFocusRequest exists only from Android O; older versions use the
                // listener-and-stream overload with the same transient gain.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    handler = new Handler();
                    // These attributes go only into the focus request; the player is not given
                    // them here.
                    playbackAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
                    AudioFocusRequest focusRequest =
                            new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                                    .setAudioAttributes(playbackAttributes)
                                    .setAcceptsDelayedFocusGain(true)
                                    .setOnAudioFocusChangeListener(
                                            afChangeListener,
                                            handler)
                                    .build();

                    result = audioManager.requestAudioFocus(focusRequest);
                    // Only a GRANTED result starts the ringtone; a DELAYED or FAILED result leaves
                    // it silent, and the notification is still posted.
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        // On a locked device a throwing start is swallowed with no trace; on an
                        // unlocked one it reaches the outer catch and is printed.
                        if (myKM.isDeviceLocked()) {
                            try {
                                mediaPlayer.start();
                            } catch (Exception e) {
                            }
                            // audio focus granted, start playback
                        } else {
                            mediaPlayer.start();
                        }
                    }


                } else {
                    // the focus listener posts the delayed stop on this handler
                    handler = new Handler();
                    result = audioManager.requestAudioFocus(afChangeListener,
                            // Use the music stream.
                            AudioManager.STREAM_MUSIC,
                            // Request transient focus.
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        if (myKM.isDeviceLocked()) {
                            try {
                                mediaPlayer.start();
                            } catch (Exception e) {
                            }
                            // audio focus granted, start playback
                        } else {
                            mediaPlayer.start();
                        }
                    }

                }

            } else {
                if (vstatus) {
                    mvibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // Times in milliseconds, alternating wait and vibrate from a 0 ms wait: on
                    // 250, off 200, on 250, off 150, on 150, off 75, on 150, off 75, on 150, a
                    // 1450 ms cycle.
                    long[] pattern = {0, 250, 200, 250, 150, 150, 75,
                            150, 75, 150};
                    // Repeat index 0 loops the whole pattern until releaseVibration cancels it.
                    mvibrator.vibrate(pattern, 0);
                    Log.e("Service!!", "vibrate mode start");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A START_STICKY restart can deliver a null intent; bundle then stays null and no
        // notification is built.
        Bundle bundle = intent != null && intent.getExtras() != null ? intent.getExtras() : null;

        NotificationData notificationData = null;
        if (bundle != null) {
            String data = bundle.getString(getString(R.string.key_notification_details));
            notificationData = new Gson().fromJson(data, NotificationData.class);
        }

        try {
            // The receiver dispatches on ACTION_TYPE: RECEIVE_CALL backs Accept, CANCEL_CALL backs
            // Reject and DIALOG_CALL backs the full-screen intent.
            Intent receiveIntent = new Intent(getApplicationContext(), CallNotificationActionReceiver.class);
            receiveIntent.putExtra("ConstantApp.CALL_RESPONSE_ACTION_KEY", "ConstantApp.CALL_RECEIVE_ACTION");
            receiveIntent.putExtra("ACTION_TYPE", "RECEIVE_CALL");
            receiveIntent.putExtra(getString(R.string.key_notification_details), new Gson().toJson(notificationData));
            receiveIntent.putExtra("NOTIFICATION_ID", 120);
            // Distinct actions keep the three pending intents apart, since PendingIntent matching
            // ignores extras.
            receiveIntent.setAction("RECEIVE_CALL");

            Intent cancelIntent = new Intent(getApplicationContext(), CallNotificationActionReceiver.class);
            cancelIntent.putExtra("ConstantApp.CALL_RESPONSE_ACTION_KEY", "ConstantApp.CALL_CANCEL_ACTION");
            cancelIntent.putExtra("ACTION_TYPE", "CANCEL_CALL");
            cancelIntent.putExtra(getString(R.string.key_notification_details), new Gson().toJson(notificationData));
            cancelIntent.putExtra("NOTIFICATION_ID", 120);
            cancelIntent.setAction("CANCEL_CALL");

            Intent dialogIntent = new Intent(getApplicationContext(), CallNotificationActionReceiver.class);
            dialogIntent.putExtra("ACTION_TYPE", "DIALOG_CALL");
            dialogIntent.putExtra(getString(R.string.key_notification_details), new Gson().toJson(notificationData));
            dialogIntent.putExtra("NOTIFICATION_ID", 120);
            dialogIntent.setAction("DIALOG_CALL");


            // Separate request codes also keep them apart; FLAG_UPDATE_CURRENT puts the newest
            // call's extras into an existing matching pending intent.
            PendingIntent receivePIntent = PendingIntent.getBroadcast(getApplicationContext(), 1200, receiveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent cancelPIntent = PendingIntent.getBroadcast(getApplicationContext(), 1201, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent dialogPIntent = PendingIntent.getBroadcast(getApplicationContext(), 1202, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Runs before the builder so the channel exists on Android O and later when
            // startForeground posts to it.
            createChannel();

            NotificationCompat.Builder builder = null;

            // The title is the user ID as text; PRIORITY_MAX and CATEGORY_CALL rank it for
            // versions before channels, and the full-screen intent lets the system open the dialog
            // path at once, as on a locked screen.
            if (bundle != null)
                builder = new NotificationCompat.Builder(CallNotificationService.this, CHANNEL_ID)
                        .setContentTitle("" + notificationData.getMUserId())
                        .setContentText("Incoming video call request")
                        .setSmallIcon(R.drawable.img_app_logo)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(Notification.CATEGORY_CALL)
                        .addAction(R.drawable.ic_baseline_call_end_24, "Reject", cancelPIntent)
                        .addAction(R.drawable.ic_baseline_call_24, "Accept", receivePIntent)
                        .setAutoCancel(true)
                        .setFullScreenIntent(dialogPIntent, true);
            // With no call to show, there is nothing to ring for: the service ends.
            if (builder != null) startForeground(120, builder.build()); else stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        releaseVibration();
    }

    /**
     * Repeat calls are harmless: creating a channel whose ID already exists can change only its
     * name and description, never the importance set here.
     */
    public void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Uri notificationSound = Settings.System.DEFAULT_RINGTONE_URI;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Call Notifications");
                // show the notifications on the lock screen
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
                // A null manager throws into the catch, which prints it, and no channel is made.
                Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Once cleared, later calls find mvibrator null and do nothing; cancel is skipped on a device
     * without a vibrator.
     */
    public void releaseVibration() {
        try {
            if (mvibrator != null) {
                if (mvibrator.hasVibrator())
                    mvibrator.cancel();
                mvibrator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops the player only if it is playing, then resets, releases and clears it, so after the
     * first call, repeats from a new start, the delayed stop or onDestroy do nothing; errors are
     * printed and swallowed.
     */
    private void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
