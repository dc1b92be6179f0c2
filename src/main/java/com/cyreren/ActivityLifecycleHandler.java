package com.cyreren;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Registered by Connector.subscribeUniversalListener. Whenever an activity of the application
 * starts, it connects the listener's socket to the socket url that createUser or login saved, so
 * that server events reach the registered subscriber.
 */
class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private final Application application;

    public ActivityLifecycleHandler(Application application) {
        this.application = application;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String socketUrl = application.getSharedPreferences("PassiveAuthSDK", Context.MODE_PRIVATE)
                .getString("socketUrl", null);
        if (ConnectSocket.initSocket(socketUrl)) {
            ConnectSocket.connectSocket();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
