/*
 * Lets the user draw a signature on a SignaturePad, saves it as a JPEG in app-private storage and
 * hands the file path, with ids read from GlobalClass, to SignatureViewModel.updateSignature. The
 * activity registers itself as the view model's EKYCRequestListener, so the request's progress
 * comes back through onStarted, onFailed, onNoInternet and onSuccess. Those callbacks hide the
 * progress bar and open SuccessFailedActivity with a view-type extra naming the outcome. The clear
 * and confirm buttons are shown when the pad reports a signature and hidden again when it is
 * cleared.
 */
package com.soldatra.absolutetoken.views

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.databinding.ActivitySignatureBinding
import com.soldatra.absolutetoken.utils.hide
import com.soldatra.absolutetoken.utils.show
import com.github.gcacace.signaturepad.views.SignaturePad
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class SignatureActivity : AppCompatActivity(), KodeinAware, EKYCRequestListener {

    override val kodein by kodein()
    /**
     * Resolved lazily from the Kodein container on first use in onCreate.
     */
    private val factory: SignatureViewModelFactory by instance()
    /**
     * Stays null until onCreate, and callers use ?. so calls made before then do nothing.
     */
    private var mViewModel: SignatureViewModel? = null

    private var mSignaturePad: SignaturePad? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel =
            ViewModelProvider(this, factory).get(
                SignatureViewModel::class.java
            )
        // The listener is attached before the binding so callbacks set off from bound views
        // already reach this activity.
        mViewModel?.ekycRequestListener = this

        val binding: ActivitySignatureBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_signature)
        // Lets LiveData used by the bound layout follow this activity's lifecycle.
        binding.lifecycleOwner = this
        binding.viewModel = mViewModel

        mSignaturePad = findViewById(R.id.signaturePad)

        findViewById<TextView>(R.id.txtClearSignature).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Log.d("txtClearSignature", "txtClearSignature")
                mSignaturePad!!.clear();
            }
        })
        // The pad callbacks are attached only when the layout provides a signaturePad view.
        if (mSignaturePad != null) {
            mSignaturePad!!.setOnSignedListener(object : SignaturePad.OnSignedListener {
                override fun onStartSigning() {
                    //Event triggered when the pad is touched
                    Log.d("Signature", "onStartSigning")
                }

                override fun onSigned() {
                    Log.d("Signature", "onSigned")

                    //Event triggered when the pad is signed
                    findViewById<TextView>(R.id.txtClearSignature).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtConfirmSignature).visibility = View.VISIBLE
                }

                // After a clear, both buttons stay hidden until the next onSigned, so confirm is
                // not offered for an empty pad.
                override fun onClear() {
                    //Event triggered when the pad is cleared
                    Log.d("Signature", "onClear")
                    findViewById<TextView>(R.id.txtClearSignature).visibility = View.GONE
                    findViewById<TextView>(R.id.txtConfirmSignature).visibility = View.GONE
                }
            })
        }

        findViewById<TextView>(R.id.txtConfirmSignature).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                //ConfirmSignature handling
                val signatureBitmap = mSignaturePad!!.getSignatureBitmap()

                // Get file path; a file that can't be written ends on the failure screen.
                val signaturePath = try {
                    onAddFile(signatureBitmap, "Signature")
                } catch (e: IOException) {
                    onFailed("Something went wrong")
                    // Leaves the click handler so updateSignature is never called without a saved
                    // file.
                    return
                }

                // The ids are read from GlobalClass when confirm is tapped, not taken from this
                // activity's intent.
                val userId = GlobalClass.userId
                val pushId = GlobalClass.pushId
                val appId = GlobalClass.appId

                // The outcome comes back through the listener callbacks below.
                mViewModel?.updateSignature(userId, pushId, signaturePath, appId)


            }
        })
    }

    /**
     * Writes the bitmap to fileName plus ".jpg" in the private "images" directory, which getDir
     * creates if needed; "Signature" becomes a path ending in app_images/Signature.jpg. The same
     * name is reused, so each confirm overwrites the previous file. Returns the absolute path for
     * the request.
     */
    fun onAddFile(bitmap: Bitmap, fileName: String): String {
        val wrapper = ContextWrapper(this)
        var file = wrapper.getDir("images", Context.MODE_PRIVATE)
        file = File(file, "$fileName" + ".jpg")
        try {
            val stream: OutputStream = FileOutputStream(file)
            // JPEG quality 50 of 100 keeps the file smaller at the cost of detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) { // Catch the exception
            e.printStackTrace()
            // Rethrown so the confirm handler's catch sends the user to the failure screen.
            throw IOException(e)
        }
        return file.absolutePath
    }

    override fun onStarted() {
        // The lookup guards against a layout without the progress bar, so each callback can run
        // safely.
        if (findViewById<ProgressBar>(R.id.progressbarSignature) != null) {
            findViewById<ProgressBar>(R.id.progressbarSignature).show()
        }
    }

    override fun onFailed(message: String) {
        if (findViewById<ProgressBar>(R.id.progressbarSignature) != null) {
            findViewById<ProgressBar>(R.id.progressbarSignature).hide()
        }
        showFailedScreen(message)
    }

    override fun onNoInternet() {
        if (findViewById<ProgressBar>(R.id.progressbarSignature) != null) {
            findViewById<ProgressBar>(R.id.progressbarSignature).hide()
        }
        // No clearing flags are set, so this activity stays on the back stack behind the
        // no-internet screen.
        val intent = Intent(this, SuccessFailedActivity::class.java)
        intent.putExtra(
            getString(R.string.view_type),
            "flagNoInternet"
        )
        startActivity(intent)
    }

    override fun onSuccess() {
        if (findViewById<ProgressBar>(R.id.progressbarSignature) != null) {
            findViewById<ProgressBar>(R.id.progressbarSignature).hide()
        }
        val intent = Intent(this, SuccessFailedActivity::class.java)
        // Clears the task so Back from the success screen does not return to the signature pad.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra(
            getString(R.string.view_type),
            "flagSuccessEKYC"
        )
        startActivity(intent)
    }

    /**
     * Sends both the "flagFailed" view type and the message text, which SuccessFailedActivity
     * reads under the matching string-resource keys.
     */
    private fun showFailedScreen(message: String) {
        val intent = Intent(this, SuccessFailedActivity::class.java)
        intent.putExtra(
            getString(R.string.view_type),
            "flagFailed"
        )
        intent.putExtra(
            getString(R.string.error_message),
            message
        )
        startActivity(intent)
    }
}
