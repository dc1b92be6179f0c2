/*
 * Listens for Bluetooth broadcasts: adapter state changes are only logged, while ACL connect and
 * disconnect events are logged with the remote device name and passed on to an optional callback
 * as true or false. The callback is set only by the one-argument constructor; with the no-argument
 * form events are just logged. Which actions arrive depends on the IntentFilter used when the
 * receiver is registered.
 */
package com.soldatra.vconnectmachine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BluetoothReceiver extends BroadcastReceiver {

    /**
     * Null means nobody is told about link changes; each use checks it first.
     */
    BluetoothReceiverCallback mCallback = null;

    /**
     * Android instantiates receivers declared in the manifest through a public no-argument
     * constructor.
     */
    public BluetoothReceiver(){
        // Empty constructor
    }

    // Passing in the callback implementation
    public BluetoothReceiver(BluetoothReceiverCallback callback){
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A switch on a null action string would throw NullPointerException; actions not listed
        // here do nothing.
        switch (intent.getAction()){

            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // -1 is returned when the extra is missing and matches none of the four states, so
                // nothing is logged.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF){
                    Log.d("BroadcastActions", "Bluetooth is off");
                }else if (state == BluetoothAdapter.STATE_TURNING_OFF){
                    Log.d("BroadcastActions", "Bluetooth is turning off");
                }else if (state == BluetoothAdapter.STATE_TURNING_ON){
                    Log.d("BroadcastActions", "Bluetooth is turning on");
                }else if (state == BluetoothAdapter.STATE_ON){
                    Log.d("BroadcastActions", "Bluetooth is on");
                }
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                BluetoothDevice extra_device =  intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // getName can return null, in which case the log text reads "null".
                String deviceName_disconnected = extra_device.getName();
                Log.d("BroadcastActions", "Disconnected from " + deviceName_disconnected);
                if(mCallback != null) mCallback.onChange(false);
                break;

            case BluetoothDevice.ACTION_ACL_CONNECTED:
                BluetoothDevice extraDevice_connected =  intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName_connected = extraDevice_connected.getName();
                Log.d("BroadcastActions", "Connected to " + deviceName_connected);
                if(mCallback != null) mCallback.onChange(true);
                break;
        }
    }
}
