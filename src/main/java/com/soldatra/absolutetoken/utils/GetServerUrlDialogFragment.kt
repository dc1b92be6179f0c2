/*
 * Shows a dialog asking for a server URL and a token, and passes both back through a
 * GetServerUrlCallBackListener. newInstance stores the listener in a companion field shared by all
 * instances. It must run before the dialog is shown, because the OK handler reads that field when
 * clicked.
 */
package com.soldatra.absolutetoken.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.soldatra.absolutetoken.R

class GetServerUrlDialogFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_get_server_url, container, false)
    }

    private fun setupClickListeners(view: View) {
        view.findViewById<Button>(R.id.btnGetInputOk).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val getUrlDialogTxt = view.findViewById<EditText>(R.id.edtEnterServerUrl)
                // Both fields are passed on as strings even when blank, so an untouched field
                // arrives as "" rather than null, unlike the single-field input dialog.
                val serverUrl = getUrlDialogTxt.text.toString()
                val getTokenDialogTxt = view.findViewById<EditText>(R.id.edtEnterToken)
                val token = getTokenDialogTxt.text.toString()
                getServerUrlCallBackListener!!.onReturnServerUrlCallBack(serverUrl,token)
                dismiss()
            }
        })
        // Cancel only closes the dialog; the listener is not called.
        view.findViewById<TextView>(R.id.btnGetInputCancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupClickListeners(view)
    }

    companion object{
        const val TAG = "GetServerUrlDialogFragment"

        var getServerUrlCallBackListener : GetServerUrlCallBackListener? = null

        fun newInstance(mListener : GetServerUrlCallBackListener): GetServerUrlDialogFragment {
            getServerUrlCallBackListener = mListener
            return GetServerUrlDialogFragment()
        }
    }
}
