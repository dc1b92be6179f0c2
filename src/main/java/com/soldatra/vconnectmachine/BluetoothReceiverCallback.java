package com.soldatra.vconnectmachine;

public interface BluetoothReceiverCallback {

    // Any method we pass in has to be included here and
    // implemented within the connecting class

    void onChange(boolean connected);
}
