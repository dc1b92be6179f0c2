/*
 * Shows one device for removal: newInstance stores the listener and device in companion fields,
 * onCreateView inflates the layout, and onViewCreated reads those fields to fill in the name and
 * wire the two buttons. newInstance must run before the view is created, or the dialog shows an
 * empty name. The confirm handler reads the fields when clicked, not when shown, so a newer
 * newInstance call changes what an open dialog reports.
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
import com.soldatra.absolutetoken.data.network.response.DeviceDetails

/**
 * Confirmation dialog for removing a device. It shows the device name; confirming hands the device
 * to the listener set by newInstance.
 */
class RemoveDeviceDialogFragment : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_remove_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null dialogDevice leaves the name blank instead of failing.
        view.findViewById<TextView>(R.id.txtDeviceNameRemoveDevice).text = dialogDevice?.deviceName
        view.findViewById<Button>(R.id.btnRemoveDevice).setOnClickListener {
            // With no listener set, the safe call skips the report, but the dialog still closes.
            removeDeviceCallBackListener?.onRemoveDeviceCallBack(dialogDevice)
            dismiss()
        }
        // Cancel only closes the dialog, and the listener is never told.
        view.findViewById<TextView>(R.id.btnCancelRemoveDevice).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        const val TAG = "RemoveDeviceDialogFragment"

        /**
         * Shared by every instance, as in RemoveAccountDialogFragment. Each newInstance call
         * replaces both.
         */
        var removeDeviceCallBackListener: RemoveDeviceCallBackListener? = null
        var dialogDevice: DeviceDetails? = null

        fun newInstance(mListener: RemoveDeviceCallBackListener, deviceDetails: DeviceDetails): RemoveDeviceDialogFragment {
            removeDeviceCallBackListener = mListener
            dialogDevice = deviceDetails
            return RemoveDeviceDialogFragment()
        }
    }
}
