/*
 * Shows a titled dialog with one text field and hands the typed text back through a
 * GetInputDialogCallBackListener. Callers go through newInstance, which writes the listener, title
 * and hint into companion fields before the fragment exists. onViewCreated then reads those fields
 * into the layout and wires the buttons. Because the fields are shared, the values from the latest
 * newInstance call apply to any instance being shown.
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

class GetInputDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_get_input, container, false)
    }

    /**
     * OK reports the text and closes. Cancel closes without calling the listener, so the caller
     * hears nothing when the user cancels.
     */
    private fun setupClickListeners(view: View) {
        view.findViewById<Button>(R.id.btnGetInputOk).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val getInputDialogTxt = view.findViewById<EditText>(R.id.edtGetInputDialog)
                val mInputValue = getInputDialogTxt.text
                // An empty field is reported as null rather than as an empty string: "" gives
                // null, while a single space " " is passed on as " ".
                if(mInputValue == null || mInputValue.isEmpty()){
                    getInputDialogCallBackListener!!.onReturnInputValueCallBack(null)
                    dismiss()
                } else{
                    getInputDialogCallBackListener!!.onReturnInputValueCallBack(mInputValue.toString())
                    dismiss()
                }
            }
        })
        view.findViewById<TextView>(R.id.btnGetInputCancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.apply {
            findViewById<TextView>(R.id.txtGetInputDialogTitle).text = dialogTitle
            findViewById<EditText>(R.id.edtGetInputDialog).hint = dialogHint
        }

        setupClickListeners(view)
    }

    companion object{
        const val TAG = "GetInputDialogFragment"

        var getInputDialogCallBackListener : GetInputDialogCallBackListener? = null
        var dialogTitle : String? = null
        var dialogHint : String? = null

        fun newInstance(mListenerGetInput : GetInputDialogCallBackListener, title : String, hint : String): GetInputDialogFragment {
            getInputDialogCallBackListener = mListenerGetInput
            dialogTitle = title
            dialogHint = hint
            return GetInputDialogFragment()
        }
    }
}
