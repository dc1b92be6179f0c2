/*
 * A single-shot document photo step: it shows a back-camera preview, saves one capture into the
 * app-private "images" directory, compresses it, previews it and records its path in
 * GlobalClass.photoOfAddressUrl before moving on to RecordVideoCameraFragment. onCreateView sets
 * mActivity, which nearly every other method dereferences with !!, so none of them may run before
 * it. The capture path is takePhoto, then the saved callback, then setOnConfirm, which switches
 * the screen into review mode by clearing flagIsBackEnable. From review mode, the back button
 * returns to capture mode through setRemoveConfirm, and confirm releases the camera before
 * navigating.
 */
package com.soldatra.absolutetoken.views

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope

import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.utils.showCustomToast

import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import id.zelory.compressor.constraint.destination

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.launch

class ProofOfAddressFragment : Fragment() {

    /**
     * Assigned only inside startCamera's provider listener, so takePhoto returns without doing
     * anything until that listener has run, for example while camera permission is still pending.
     */
    private var imageCapture: ImageCapture? = null
    private var outputDirectory: File? = null
    private var mCapturePhoto: ImageView? = null
    internal var mPreviewView: PreviewView? = null
    private var mImagePreview: ImageView? = null
    private var mTxtBack: TextView? = null
    private var mTxtConfirm: TextView? = null
    /**
     * True in capture mode and false while a captured photo is under review; it decides whether
     * the back button navigates away or acts as retake.
     */
    private var flagIsBackEnable = true

    internal lateinit var cameraExecutor: ExecutorService
    internal var cameraProvider: ProcessCameraProvider? = null

    /**
     * Used both as the debounce window for the confirm button and as the delay before the video
     * screen replaces this one.
     */
    var defaultInterval = 2000L
    var lastTimeClicked: Long = 0
    internal var mActivity: AppCompatActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws ClassCastException if the host is not an AppCompatActivity; it must be assigned
        // before the permission check below, which reads mActivity!!.
        mActivity = context as AppCompatActivity
        val view: View = inflater.inflate(R.layout.fragment_proof_of_address, container, false)
        if (cameraPermissionsGranted()) {
            // This runs before mPreviewView is looked up, which is fine because the provider
            // listener is posted to the main executor and runs after onCreateView returns.
            startCamera()
        } else {
            requestPermissions(REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }

        mCapturePhoto = view.findViewById(R.id.btnCapturePhotoAddress)
        mPreviewView = view.findViewById(R.id.viewFinderAddress)
        mTxtBack = view.findViewById(R.id.txtBackButtonProofOfAddress)
        mTxtConfirm = view.findViewById(R.id.txtConfirmAddress)
        mImagePreview = view.findViewById(R.id.imgPreviewAddress)

        mCapturePhoto?.setOnClickListener { takePhoto() }

        outputDirectory = getOutputDirectory()
        cameraExecutor = Executors.newSingleThreadExecutor()

        // In capture mode, this pops the back stack and puts ProofOfIdentityFragment into the
        // container; in review mode, it only discards the preview so a new photo can be taken.
        mTxtBack?.setOnClickListener {
            if (flagIsBackEnable) {
                mActivity?.supportFragmentManager?.popBackStack()
                val fragment: Fragment = ProofOfIdentityFragment()
                val transaction: FragmentTransaction? =
                    mActivity?.supportFragmentManager?.beginTransaction()
                transaction?.replace(R.id.containerGuideEKYC, fragment)?.commit()
            } else {
                setRemoveConfirm()
            }
        }
        mTxtConfirm?.setOnClickListener {
            // Ignore repeated taps within the click interval
            if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
                return@setOnClickListener
            }
            lastTimeClicked = SystemClock.elapsedRealtime()
            if (videoPermissionsGranted()) {
                // The camera is released here because navigation is delayed; nulling
                // cameraProvider makes the later onDestroyView skip a second unbind, and calling
                // shutdownNow again there on the executor has no further effect.
                if (cameraProvider != null) {
                    cameraProvider?.unbindAll()
                    cameraProvider = null
                    mPreviewView = null
                }
                cameraExecutor.shutdownNow()
                Handler(Looper.getMainLooper()).postDelayed({
                    val fragment: Fragment = RecordVideoCameraFragment()
                    val transaction: FragmentTransaction? = mActivity?.supportFragmentManager
                        ?.beginTransaction()
                    // commitAllowingStateLoss does not throw if the activity saved its state
                    // during the 2000 ms delay.
                    transaction?.replace(R.id.containerGuideEKYC, fragment)?.commitAllowingStateLoss()
                }, defaultInterval)
            } else {
                // The result arrives in onRequestPermissionsResult, which navigates immediately
                // once access is granted.
                requestPermissions(REQUIRED_PERMISSIONS_VIDEO, REQUEST_CODE_PERMISSIONS_VIDEO)
            }
        }
        return view
    }


    private fun takePhoto() {
        // The file name is fixed, so each capture overwrites the previous address.jpg; getDir
        // creates the directory if it is missing.
        val imageCapture = imageCapture ?: return
        val contextWrapper = ContextWrapper(mActivity)
        val file = File(
            contextWrapper.getDir("images",
                Context.MODE_PRIVATE),
            "address.jpg"
        )      // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions.Builder(
            file
        ).build()

        imageCapture.takePicture(
            outputOptions, ContextCompat.getMainExecutor(mActivity!!), object : ImageCapture.OnImageSavedCallback {
                // A failure is only logged, and the screen stays in capture mode.
                override fun onError(exc: ImageCaptureException) {
                    Log.e(TAG, "Photo capture failed: ${exc.message}", exc)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    setOnConfirm(file)
                }
            })
    }

    private fun setOnConfirm(file: File) {

        // Compressor.compress is a suspend call, so it runs in a coroutine tied to the fragment
        // lifecycle; that coroutine is cancelled if the fragment is destroyed before compression
        // finishes.
        lifecycleScope.launch {
            val contextWrapper = ContextWrapper(mActivity)
            val address = File(contextWrapper.getDir("images",
                Context.MODE_PRIVATE), "address_comp.jpg")
            Log.d(TAG, "address:${address.absolutePath}")
            // This applies the library's default constraints and writes to address_comp.jpg,
            // replacing any earlier compressed file.
            val  compressedImageFile =  Compressor.compress(mActivity!!, file) {
                default()
                destination(address)
            }

            Log.d(TAG, "compressedImageFile:${compressedImageFile.absolutePath}")
            val myUri: Uri? = Uri.parse(compressedImageFile.absolutePath)
            myUri?.run {
                mImagePreview?.setImageURI(this)
                flagIsBackEnable = false
                mImagePreview?.visibility = View.VISIBLE
                mTxtConfirm?.visibility = View.VISIBLE
                mCapturePhoto?.visibility = View.GONE
                mTxtBack?.text = getString(R.string.button_retake)
                // The stored value is the compressed file's absolute path turned into a string,
                // with no URI scheme.
                GlobalClass.photoOfAddressUrl = myUri.toString()
            }

        }

    }

    /**
     * This restores capture mode but does not clear photoOfAddressUrl or delete either image file;
     * they are overwritten by the next capture.
     */
    private fun setRemoveConfirm() {
        flagIsBackEnable = true
        mImagePreview?.visibility = View.GONE
        mImagePreview?.setImageResource(R.drawable.img_app_logo)
        mTxtConfirm?.visibility = View.GONE
        mCapturePhoto?.visibility = View.VISIBLE
        mTxtBack?.text = getString(R.string.button_back)
    }

    private fun startCamera() {
        // The provider is obtained asynchronously, and the preview and capture use cases are bound
        // to the fragment itself, not to its view lifecycle.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(mActivity!!)
        cameraProviderFuture.addListener(Runnable {
            // Used to bind the lifecycle of cameras to the lifecycle owner
            cameraProvider = cameraProviderFuture.get()
            // Preview
            val preview = Preview.Builder()
                .build()
                .also {
                    it.setSurfaceProvider(mPreviewView!!.surfaceProvider)
                }
            imageCapture = ImageCapture.Builder().build()
            // Select back camera as a default
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            try {
                // Unbind use cases before rebinding
                cameraProvider?.unbindAll()        // Bind use cases to camera
                cameraProvider?.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture
                )
            } catch (exc: Exception) {
                // A binding failure leaves imageCapture assigned but not attached to a camera.
                Log.e(TAG, "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(mActivity!!))
    }

    /**
     * This is true only if every listed permission is granted.
     */
    private fun cameraPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(
            mActivity!!, it
        ) == PackageManager.PERMISSION_GRANTED
    }

    internal fun videoPermissionsGranted() = REQUIRED_PERMISSIONS_VIDEO.all {
        ContextCompat.checkSelfPermission(
            mActivity!!, it
        ) == PackageManager.PERMISSION_GRANTED
    }
    /**
     * This uses the first external media directory with an app-name subfolder, and falls back to
     * internal filesDir when there is no external media directory or the folder could not be
     * created.
     */
    private fun getOutputDirectory(): File {
        val mediaDir = mActivity!!.externalMediaDirs.firstOrNull()?.let {
            File(it, resources.getString(R.string.app_name)).apply { mkdirs() }
        }
        return if (mediaDir != null && mediaDir.exists()) mediaDir else mActivity!!.filesDir
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
     // The two request codes, 20 and 21, send camera and video permission results to separate
     // branches.
     when (requestCode) {
            REQUEST_CODE_PERMISSIONS -> if (cameraPermissionsGranted()) {
                startCamera()
            } else {
                Toast(mActivity).showCustomToast(
                    getString(R.string.error_message_you_have_denied_permission),
                    mActivity!!
                )
            }
            REQUEST_CODE_PERMISSIONS_VIDEO -> if (videoPermissionsGranted()) {
                // Unlike the confirm path, this replaces the fragment at once with commit and
                // leaves camera release to onDestroyView.
                mActivity?.supportFragmentManager?.popBackStack()
                val fragment: Fragment = RecordVideoCameraFragment()
                val transaction: FragmentTransaction? =
                    mActivity?.supportFragmentManager?.beginTransaction()
                transaction?.replace(R.id.containerGuideEKYC, fragment)?.commit()
            } else {
                Toast(mActivity).showCustomToast(
                    getString(R.string.error_message_you_have_denied_permission),
                    mActivity!!
                )
            }
        }
    }

    /**
     * cameraExecutor is always initialized in onCreateView, so this shutdown cannot hit an
     * uninitialized lateinit once a view has been created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (cameraProvider != null) {
            cameraProvider?.unbindAll()
            cameraProvider = null
            mPreviewView = null
        }
        cameraExecutor.shutdownNow()

    }

    companion object {
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
        private const val REQUEST_CODE_PERMISSIONS = 20
        private const val REQUEST_CODE_PERMISSIONS_VIDEO = 21
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
        /**
         * These three permissions are checked together; denying any one of them blocks the move to
         * video recording.
         */
        internal val REQUIRED_PERMISSIONS_VIDEO = arrayOf(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private const val TAG = "ProofOfAddressFragment"

    }

}
