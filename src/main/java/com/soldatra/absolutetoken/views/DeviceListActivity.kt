/*
 * Lists the user's devices and lets the user toggle multi-device use or remove a device. User and
 * app ids come from a JSON intent extra and the device id from ANDROID_ID. These ids feed
 * DeviceListViewModel calls, whose progress comes back through the DeviceListListener callbacks.
 * The deviceData observer rebuilds the shared mList in place and refreshes the adapter. listDevice
 * runs on every resume and again after a multi-device change or a device removal succeeds.
 * Deleting a row opens RemoveDeviceDialogFragment, and onRemoveDeviceCallBack asks the view model
 * to log the chosen device out.
 */
package com.soldatra.absolutetoken.views

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.data.network.response.DeviceDetails
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.databinding.ActivityDeviceListBinding
import com.soldatra.absolutetoken.utils.RemoveDeviceCallBackListener
import com.soldatra.absolutetoken.utils.RemoveDeviceDialogFragment
import com.soldatra.absolutetoken.utils.hide
import com.soldatra.absolutetoken.utils.show
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_device_list.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class DeviceListActivity : AppCompatActivity(), KodeinAware, DeviceListListener,
    DeletedDeviceCallBackListener, RemoveDeviceCallBackListener {

    /**
     * Nearest Kodein container, from which the factory and preference provider below are resolved
     * lazily on first access.
     */
    override val kodein by kodein()
    private val factory: DeviceListViewModelFactory by instance()
    private val preferenceProvider: PreferenceProvider by instance()
    private var mSwitchEnableDisable: SwitchCompat? = null
    private var mViewModel: DeviceListViewModel? = null
    /**
     * Parsed from the intent in onCreate; it stays null when no extras were passed, and each
     * listDevice call checks for that first.
     */
    private var homeUserDetails: HomeUserDetails? = null
    /**
     * ANDROID_ID of this handset, or "NA" when the system gives none; it is sent as the current
     * device to listDevice and multiDeviceSelection.
     */
    private var deviceId: String? = null

    /**
     * Shared by reference with DeviceListAdapter; the deviceData observer clears and refills it
     * before notifying the adapter.
     */
    private var mList: ArrayList<DeviceDetails> = ArrayList<DeviceDetails>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gson = Gson()
        // Gson returns null for a null string, so without extras homeUserDetails stays null
        // instead of the parse throwing.
        homeUserDetails = gson.fromJson(
            if (intent != null && intent!!.extras != null) intent!!.extras!!.getString(
                getString(
                    R.string.key_user_details
                )
            ) else null, HomeUserDetails::class.java
        )

        mViewModel = ViewModelProvider(this, factory)[DeviceListViewModel::class.java]
        // Registering the activity lets the view model report onStarted, onFailed and the success
        // callbacks below.
        mViewModel?.deviceListListener = this

        val binding = DataBindingUtil.setContentView<ActivityDeviceListBinding>(
            this,

            R.layout.activity_device_list
        )
        // Needed so layout expressions bound to viewModel observe its LiveData and update with it.
        binding.lifecycleOwner = this

        binding.viewModel = mViewModel
        mSwitchEnableDisable = findViewById(R.id.switchEnableDisable)
        recyclerDeviceList.setLayoutManager(LinearLayoutManager(this))
        // The adapter reads mList directly, so later changes only need notifyDataSetChanged.
        val mAdapter = DeviceListAdapter(this, mList, this)
        recyclerDeviceList.setAdapter(mAdapter)
        recyclerDeviceList.addItemDecoration(
            DividerItemDecoration(
                recyclerDeviceList.context,
                DividerItemDecoration.VERTICAL
            )
        )

        deviceId = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // Covers a null or empty ANDROID_ID so the later deviceId!! calls cannot throw.
        if (deviceId.isNullOrEmpty()) deviceId = "NA"

        imgMyDeviceBackButton.setOnClickListener {
            finish()
        }

        // Each emission replaces the whole list: a response with two otherDevices yields three
        // rows, first a type 1 row for this device, then two type 2 rows.
        mViewModel?.deviceData?.observe(this, Observer {
            it?.let { resp ->

                mList.clear()
                var userId: String? = homeUserDetails?.userId
                var appId: String? = homeUserDetails?.appId
                // Setting isChecked in code does not fire the OnClickListener below, so syncing to
                // multiDeviceStatus sends no request back.
                mSwitchEnableDisable?.let { switchCompat ->
                    switchCompat.isChecked = resp.multiDeviceStatus
                }
                // userId!! and appId!! require homeUserDetails with both ids set; the rows for
                // other devices reuse the same values.
                val deviceDetails = DeviceDetails(
                    1, userId!!, appId!!,
                    resp.thisDevice.deviceId, resp.thisDevice.version,
                    resp.thisDevice.deviceName, resp.thisDevice.lastAccessOn,
                    resp.thisDevice.location
                )
                mList.add(deviceDetails)
                for (device in resp.otherDevices) {
                    val deviceDetails = DeviceDetails(
                        2, userId, appId,
                        device.deviceId, device.version,
                        device.deviceName, device.lastAccessOn,
                        device.location
                    )
                    mList.add(deviceDetails)
                }
                mAdapter.notifyDataSetChanged()

            }
        })
        // A click has already flipped the switch, so isChecked is the new state sent to
        // multiDeviceSelection; the list then reloads in onSuccessMultiDevice.
        mSwitchEnableDisable?.setOnClickListener(View.OnClickListener {
            val status = mSwitchEnableDisable?.isChecked
            val userId: String? = homeUserDetails?.userId
            val appId: String? = homeUserDetails?.appId

            if (status!!) {

                mViewModel?.multiDeviceSelection(
                    userId!!,
                    deviceId!!,
                    status,
                    appId!!
                )
            } else {

                mViewModel?.multiDeviceSelection(
                    userId!!,
                    deviceId!!,
                    status,
                    appId!!
                )

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the first one after onCreate, and only when both ids
        // are non-empty so the !! below holds.
        if (homeUserDetails != null && !homeUserDetails?.userId.isNullOrEmpty()
            && !homeUserDetails?.appId.isNullOrEmpty()
        ) {
            mViewModel?.listDevice(
                homeUserDetails?.userId!!,
                homeUserDetails?.appId!!, deviceId!!
            )
        }
    }

    /**
     * onStarted shows the progress view, and each completion callback hides it again.
     */
    override fun onStarted() {
        if (progressDeviceList != null) {
            progressDeviceList.show()
        }
    }

    override fun onFailed(message: String) {
        if (progressDeviceList != null) {
            progressDeviceList.hide()
        }
    }

    override fun onSuccess() {
        if (progressDeviceList != null) {
            progressDeviceList.hide()
        }
    }

    override fun onSuccessMultiDevice() {
        if (progressDeviceList != null) {
            progressDeviceList.hide()
        }
        // Reloading after the toggle succeeds keeps the switch and rows in step with the status
        // the server returns.
        if (homeUserDetails != null && !homeUserDetails?.userId.isNullOrEmpty()
            && !homeUserDetails?.appId.isNullOrEmpty()
        ) {
            mViewModel?.listDevice(
                homeUserDetails?.userId!!,
                homeUserDetails?.appId!!, deviceId!!
            )
        }
    }

    override fun onSuccessRemovedDevice() {
        if (progressDeviceList != null) {
            progressDeviceList.hide()
        }
        // Reloads so the list matches the server once the view model reports the removal
        // succeeded.
        if (homeUserDetails != null && !homeUserDetails?.userId.isNullOrEmpty()
            && !homeUserDetails?.appId.isNullOrEmpty()
        ) {
            mViewModel?.listDevice(
                homeUserDetails?.userId!!,
                homeUserDetails?.appId!!, deviceId!!
            )

        }
    }

    override fun onDeviceDeleted(deviceDetails: DeviceDetails) {
        // Hands the dialog this activity, which implements RemoveDeviceCallBackListener, together
        // with the chosen row; the tag names the fragment in the manager.
        val dialogFragment = RemoveDeviceDialogFragment.newInstance(this, deviceDetails)
        val fragmentManager = supportFragmentManager
        dialogFragment.show(fragmentManager, "RemoveDeviceDialogFragment")
    }

    /**
     * Null details do nothing, and a row without a deviceId is skipped. Otherwise the row's own
     * userId and appId go to logoutFromDevice.
     */
    override fun onRemoveDeviceCallBack(deviceDetails: DeviceDetails?) {
        if (deviceDetails != null) {
            Log.d("onRemoveDeviceCallBack", deviceDetails.toString())
            val appId = deviceDetails.appId
            val userId = deviceDetails.userId
            val removeDeviceId = deviceDetails.deviceId
            if (!removeDeviceId.isNullOrEmpty()) {
                mViewModel?.logoutFromDevice(userId, removeDeviceId, appId)
            }

        }
    }
}
