/*
 * The record button and the VideoRecordEvent listener share state through recording and the button
 * text. A tap either starts a run into selfie.mp4 or stops the current one, and the Finalize event
 * of an error-free run opens PreviewVideoFragment with that file path. startCamera must have bound
 * videoCapture before a tap does anything.
 */
package com.soldatra.absolutetoken.views

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.soldatra.absolutetoken.R

import java.io.File

/**
 * The eKYC selfie video: shows the reading text from the server, records the user reading it with
 * the front camera, and hands the file to PreviewVideoFragment.
 */
class RecordVideoCameraFragment : Fragment() {

    /**
     * Null until startCamera has bound it.
     */
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Non-null from the start tap to the stop tap; recordVideo reads it to decide which of the two
     * to do.
     */
    private var recording: Recording? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var mPreviewView: PreviewView? = null
    private var mBtnRecord: Button? = null
    internal var mActivity: AppCompatActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mActivity = context as AppCompatActivity
        val view: View = inflater.inflate(R.layout.fragment_record_video_camera, container, false)
        view.findViewById<TextView>(R.id.txtReadingText).text = GlobalClass.readingText
        mPreviewView = view.findViewById(R.id.viewFinderVideo)
        mBtnRecord = view.findViewById(R.id.btnRecordVideo)
        mBtnRecord?.setOnClickListener { recordVideo() }
        startCamera()
        return view
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(mActivity!!)
        cameraProviderFuture.addListener(Runnable {
            try {
                cameraProvider = cameraProviderFuture.get()
                val preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(mPreviewView!!.surfaceProvider)
                }
                videoCapture = VideoCapture.withOutput(Recorder.Builder().build())
                cameraProvider?.unbindAll()
                // unbindAll first clears earlier use cases; the preview and capture then go to the
                // front camera under this fragment's lifecycle.
                cameraProvider?.bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, preview, videoCapture)
            } catch (exc: Exception) {
                // Binding failures are only logged, and nothing is retried.
                Log.e(TAG, "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(mActivity!!))
    }

    /**
     * The first tap starts recording, the second stops it; the preview opens once the file is
     * finished.
     */
    private fun recordVideo() {
        val videoCapture = videoCapture ?: return
        val current = recording
        if (current != null) {
            // stop() returns at once; the file is finished later and reported by the Finalize
            // event below.
            current.stop()
            recording = null
            return
        }
        // Each run overwrites selfie.mp4 in the app-private videos directory.
        val file = File(ContextWrapper(mActivity).getDir("videos", Context.MODE_PRIVATE), "selfie.mp4")
        // ProofOfAddressFragment opens this screen only once RECORD_AUDIO is granted.
        recording = videoCapture.output
            .prepareRecording(mActivity!!, FileOutputOptions.Builder(file).build())
            .withAudioEnabled()
            .start(ContextCompat.getMainExecutor(mActivity!!)) { event ->
                if (event is VideoRecordEvent.Start) {
                    mBtnRecord?.text = getString(R.string.button_stop)
                } else if (event is VideoRecordEvent.Finalize) {
                    // Finalize arrives for failed and successful runs alike, so the button is
                    // reset before the error check.
                    mBtnRecord?.text = getString(R.string.button_record)
                    if (event.hasError()) {
                        Log.e(TAG, "Video capture failed: ${event.error}")
                    } else {
                        showPreview(file.absolutePath)
                    }
                }
            }
    }

    /**
     * The path travels under the key held in R.string.video_path, so PreviewVideoFragment has to
     * read it with that same resource string; the replace adds no back stack entry.
     */
    private fun showPreview(path: String) {
        val fragment = PreviewVideoFragment()
        val args = Bundle()
        args.putString(getString(R.string.video_path), path)
        fragment.arguments = args
        mActivity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.containerGuideEKYC, fragment)?.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping here ends any run left open when the view goes, before the camera is unbound.
        recording?.stop()
        cameraProvider?.unbindAll()
        cameraProvider = null
    }

    companion object {
        private const val TAG = "RecordVideoCameraFragment"
    }
}
