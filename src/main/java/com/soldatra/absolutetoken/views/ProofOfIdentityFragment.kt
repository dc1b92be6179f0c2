/*
 * Runs a camera screen inside the eKYC container. It checks or requests the CAMERA permission,
 * binds a back-camera preview and ImageCapture to the fragment's lifecycle, saves a tapped photo
 * to app-private storage, compresses it in a coroutine, and then switches the buttons into a
 * review state. flagIsBackEnable is the state shared by the back button, setOnConfirm and
 * setRemoveConfirm.
 */
package com.soldatra.absolutetoken.views

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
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
import androidx.lifecycle.lifecycleScope

import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.utils.showCustomToast

import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import id.zelory.compressor.constraint.destination

import java.io.File

import kotlinx.coroutines.launch

/**
 * The first eKYC step: a photo of the identity document, kept in GlobalClass.photoOfIdentityUrl,
 * then on to ProofOfAddressFragment.
 */
class ProofOfIdentityFragment : Fragment() {

    /**
     * Null until startCamera binds the camera, so taps on the capture button before then do
     * nothing.
     */
    private var imageCapture: ImageCapture? = null
    private var mCapturePhoto: ImageView? = null
    internal var mPreviewView: PreviewView? = null
    private var mImagePreview: ImageView? = null
    private var mTxtBack: TextView? = null
    private var mTxtConfirm: TextView? = null
    /**
     * True while capturing, false while a compressed photo is shown for review.
     */
    private var flagIsBackEnable = true
    internal var cameraProvider: ProcessCameraProvider? = null
    /**
     * Set in onCreateView; the later !! uses rely on that having run.
     */
    internal var mActivity: AppCompatActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws ClassCastException if the host isn't an AppCompatActivity.
        mActivity = context as AppCompatActivity
        val view: View = inflater.inflate(R.layout.fragment_proof_of_identity, container, false)
        mCapturePhoto = view.findViewById(R.id.btnCapturePhotoIdentity)
        mPreviewView = view.findViewById(R.id.viewFinderIdentity)
        mTxtBack = view.findViewById(R.id.txtBackButtonProofOfIdentity)
        mTxtConfirm = view.findViewById(R.id.txtConfirmIdentity)
        mImagePreview = view.findViewById(R.id.imgPreviewIdentity)
        if (cameraPermissionsGranted()) {
            startCamera()
        } else {
            // When permission is missing, the camera starts from onRequestPermissionsResult
            // instead.
            requestPermissions(REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }

        mCapturePhoto?.setOnClickListener { takePhoto() }
        mTxtBack?.setOnClickListener {
            // Before a capture this leaves for the guidelines underneath; after one it retakes.
            if (flagIsBackEnable) {
                mActivity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
            } else {
                setRemoveConfirm()
            }
        }
        // Swaps in the next step without adding a back stack entry.
        mTxtConfirm?.setOnClickListener {
            mActivity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.containerGuideEKYC, ProofOfAddressFragment())?.commit()
        }
        return view
    }

    private fun takePhoto() {
        val imageCapture = imageCapture ?: return
        // Each capture overwrites identity.jpg in the app-private images directory, which getDir
        // creates if needed.
        val file = File(ContextWrapper(mActivity).getDir("images", Context.MODE_PRIVATE), "identity.jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
        // The main executor delivers both callbacks on the UI thread; onError only logs, leaving
        // the screen in capture mode.
        imageCapture.takePicture(
            outputOptions, ContextCompat.getMainExecutor(mActivity!!), object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e(TAG, "Photo capture failed: ${exc.message}", exc)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    setOnConfirm(file)
                }
            })
    }

    private fun setOnConfirm(file: File) {
        // Compressor.compress suspends, so it runs in the fragment's lifecycleScope and is
        // cancelled if the fragment is destroyed first.
        lifecycleScope.launch {
            val identity = File(ContextWrapper(mActivity).getDir("images", Context.MODE_PRIVATE), "identity_comp.jpg")
            val compressedImageFile = Compressor.compress(mActivity!!, file) {
                default()
                destination(identity)
            }
            // Uri.parse of a bare path gives a Uri with no scheme whose toString is that same
            // path, so photoOfIdentityUrl holds the file path text.
            val myUri: Uri? = Uri.parse(compressedImageFile.absolutePath)
            myUri?.run {
                mImagePreview?.setImageURI(this)
                flagIsBackEnable = false
                mImagePreview?.visibility = View.VISIBLE
                mTxtConfirm?.visibility = View.VISIBLE
                mCapturePhoto?.visibility = View.GONE
                mTxtBack?.text = getString(R.string.button_retake)
                GlobalClass.photoOfIdentityUrl = myUri.toString()
            }
        }
    }

    /**
     * Returns the buttons to capture mode; photoOfIdentityUrl keeps the last compressed path until
     * the next capture replaces it.
     */
    private fun setRemoveConfirm() {
        flagIsBackEnable = true
        mImagePreview?.visibility = View.GONE
        mTxtConfirm?.visibility = View.GONE
        mCapturePhoto?.visibility = View.VISIBLE
        mTxtBack?.text = getString(R.string.button_back)
    }

    /**
     * The provider arrives through a future whose listener runs on the main thread. unbindAll
     * first drops any use cases left from earlier binds, then the preview and capture are bound to
     * the fragment's lifecycle.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(mActivity!!)
        cameraProviderFuture.addListener(Runnable {
            try {
                cameraProvider = cameraProviderFuture.get()
                val preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(mPreviewView!!.surfaceProvider)
                }
                imageCapture = ImageCapture.Builder().build()
                cameraProvider?.unbindAll()
                cameraProvider?.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
            } catch (exc: Exception) {
                // Binding failures are only logged, and nothing is retried.
                Log.e(TAG, "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(mActivity!!))
    }

    /**
     * True only when every entry in REQUIRED_PERMISSIONS, just CAMERA here, is granted.
     */
    private fun cameraPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(mActivity!!, it) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Re-checks the permission itself instead of reading grantResults.
            if (cameraPermissionsGranted()) {
                startCamera()
            } else {
                // On denial the camera is never started, so imageCapture stays null and the
                // capture button does nothing.
                Toast(mActivity).showCustomToast(
                    getString(R.string.error_message_you_have_denied_permission),
                    mActivity!!
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the camera when the view goes; a new view runs startCamera again from
        // onCreateView.
        cameraProvider?.unbindAll()
        cameraProvider = null
    }

    companion object {
        /**
         * Any value works as long as requestPermissions and the check above use the same one.
         */
        private const val REQUEST_CODE_PERMISSIONS = 10
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
        private const val TAG = "ProofOfIdentityFragment"
    }
}
