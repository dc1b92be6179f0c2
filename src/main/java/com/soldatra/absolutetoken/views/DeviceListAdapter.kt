/*
 * Shows each DeviceDetails entry as one item_device_list row in a RecyclerView and reports taps on
 * a row's delete icon to the DeletedDeviceCallBackListener. onCreateViewHolder inflates a row, and
 * the holder looks up the row's child views once. onBindViewHolder then fills those views from the
 * entry at that position and attaches the delete click handler. The adapter only reads the list it
 * was given and never changes it.
 */
package com.soldatra.absolutetoken.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.data.network.response.DeviceDetails

class DeviceListAdapter(
    var context: Context,
    mList: List<DeviceDetails>,
    mDeletedDeviceCallBackListener: DeletedDeviceCallBackListener
) :
    RecyclerView.Adapter<DeviceListAdapter.DeviceListViewHolder>() {
    /**
     * Row count and bound data both come from this reference, so a row's position indexes straight
     * into it.
     */
    val mList: List<DeviceDetails> = mList
    val mDeletedDeviceCallBackListener: DeletedDeviceCallBackListener =
        mDeletedDeviceCallBackListener

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: DeviceListViewHolder, position: Int) {
        val deviceDetails = mList[position]
        holder.bind(deviceDetails, position)
        // Set again on every bind because holders are recycled, and the lambda captures this
        // bind's entry, so a tap reports the item the row shows now rather than an earlier one.
        holder.itemView.findViewById<ImageView>(R.id.imgDeleteDevice).setOnClickListener {
            mDeletedDeviceCallBackListener.onDeviceDeleted(deviceDetails)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceListViewHolder {
        val view: View =
            LayoutInflater.from(context)
                .inflate(R.layout.item_device_list, parent, false)
        return DeviceListViewHolder(view)
    }

    /**
     * Child views are found once here, so binding a recycled row skips searching the view tree.
     */
    class DeviceListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var mTxtTitle: TextView? = null
        private var mTxtDeviceModel: TextView? = null
        private var mTxtLastAccess: TextView? = null
        private var mTxtLocation: TextView? = null
        private var mTxtDeviceType: TextView? = null
        private var mTxtVersion: TextView? = null
        private var mImgDeleteDevice: ImageView? = null

        init {
            mTxtTitle = view.findViewById(R.id.txtDeviceTitle)
            mTxtDeviceModel = view.findViewById(R.id.txtDeviceModel)
            mTxtLastAccess = view.findViewById(R.id.txtDeleteDeviceLastAcc)
            mTxtLocation = view.findViewById(R.id.txtDeleteDeviceLocation)
            mTxtDeviceType = view.findViewById(R.id.txtDeleteDeviceType)
            mTxtVersion = view.findViewById(R.id.txtDeleteDeviceVersion)
            mImgDeleteDevice = view.findViewById(R.id.imgDeleteDevice)
        }


        fun bind(deviceDetails: DeviceDetails, position: Int) {
            mTxtDeviceModel?.text = deviceDetails.deviceName
            mTxtLastAccess?.text = deviceDetails.lastAccessOn
            mTxtLocation?.text = deviceDetails.location
            // String concatenation turns version into text whatever its type.
            mTxtVersion?.text = "" + deviceDetails.version
            mTxtDeviceType?.text = deviceDetails.deviceName
            // Type 1 sets the title to "This Device" and type 2 to "Other Devices". Any other
            // value leaves the title unchanged, so it keeps the layout's text or whatever an
            // earlier bind of this recycled row set.
            when (deviceDetails.type) {
                1 -> {
                    mTxtTitle?.text = "This Device"
                }

                2 -> {
                    mTxtTitle?.text = "Other Devices"
                }
            }


        }
    }
}
