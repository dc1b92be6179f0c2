/*
 * Asks the user to confirm removing an account, showing its logo and user id, and reports the
 * choice through a RemoveAccountCallBackListener. newInstance stores the listener, user id, logo
 * URL and app id in companion fields shared by every instance. onViewCreated reads them, closes
 * the dialog if any required one is missing, and otherwise fills the layout and wires the buttons.
 * Only the remove button calls the listener, passing the stored user id and app id.
 */
package com.soldatra.absolutetoken.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.soldatra.absolutetoken.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import de.hdodenhof.circleimageview.CircleImageView

class RemoveAccountDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_remove_account, container, false)
    }

    private fun setupClickListeners(view: View) {
        view.findViewById<Button>(R.id.btnRemoveAcc).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Both ids come from newInstance; a dialog restored without them has closed.
                removeAccountCallBackListener!!.onRemoveAccountCallBack(dialogUserId!!,dialogAppId!!)
                dismiss()
            }
        })
        // Cancel closes the dialog without calling the listener.
        view.findViewById<TextView>(R.id.btnCancelRemoveAcc).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restored in a new process, the dialog no longer knows its account: it closes.
        if (removeAccountCallBackListener == null || dialogUserId == null || dialogAppId == null) {
            dismiss()
            return
        }
        view?.apply {
            // A null or empty logo URL skips loading, leaving the image view as the layout defines
            // it. Otherwise Glide fetches the logo with disk and memory caches off, so each
            // display loads it again, and shows the app logo drawable in the meantime.
            if(!dialogLogoUrl.isNullOrEmpty()){
                GlideApp.with(this@RemoveAccountDialogFragment)
                    .load(dialogLogoUrl)
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.img_app_logo)
                    )
                    .into(findViewById<CircleImageView>(R.id.imgRemoveAcc))
            }

            // The user id itself is the name shown in the dialog.
            findViewById<TextView>(R.id.txtUserNameRemoveAcc).text = dialogUserId
        }

        setupClickListeners(view)
    }

    companion object{
        const val TAG = "RemoveAccountDialogFragment"

        var removeAccountCallBackListener : RemoveAccountCallBackListener? = null
        var dialogUserId : String? = null
        var dialogLogoUrl : String? = null
        var dialogAppId : String? = null

        fun newInstance(mListener : RemoveAccountCallBackListener, userId : String,logoUrl : String,appId : String): RemoveAccountDialogFragment {
            removeAccountCallBackListener = mListener
            dialogUserId = userId
            dialogLogoUrl = logoUrl
            dialogAppId = appId
            return RemoveAccountDialogFragment()
        }
    }
}
