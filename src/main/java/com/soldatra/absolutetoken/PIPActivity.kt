/*
 * Plays a video in a VideoView with playback controls, reading its address from a JSON push
 * payload in the launching intent, and moves to a picture-in-picture window when the user leaves.
 */
package com.soldatra.absolutetoken

import android.app.PictureInPictureParams
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.soldatra.absolutetoken.utils.NotificationData
import com.google.gson.Gson

/**
 * Plays the video a push message names (NotificationData's video URL), and keeps playing in a
 * picture-in-picture window when the user leaves the screen.
 */
class PIPActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pip)
        // A missing extra gives a null string, for which Gson returns null, so notificationData
        // may be null.
        val notificationData = Gson().fromJson(
            intent?.extras?.getString(getString(R.string.key_notification_details)),
            NotificationData::class.java
        )
        val videoView = findViewById<VideoView>(R.id.videoViewPIP)
        val mediaController = MediaController(this)
        mediaController.setAnchorView(videoView)
        videoView.setMediaController(mediaController)
        // Playback begins only after a URI has been set and prepared, so with no payload nothing
        // plays.
        videoView.setOnPreparedListener { videoView.start() }
        if (notificationData != null) {
            videoView.setVideoURI(Uri.parse(notificationData.mVideoUrl))
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // PictureInPictureParams exists from API 26, so older devices just background the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        }
    }
}
