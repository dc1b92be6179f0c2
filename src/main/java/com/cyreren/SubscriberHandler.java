/*
 * Sends one string message to the observer stored in the shared SubscriberInstance holder. The
 * owner must set the holder, with its observer and CompositeDisposable, before bindUI is called.
 */
package com.cyreren;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Pushes one event message to the observer registered in SubscriberInstance.
 */
public class SubscriberHandler {
    /*--------------------------------------------------
                    Rxjava & Rxandroid
    --------------------------------------------------*/
    /**
     * <p>
     *     initialize RXJava property
     * <p/>
     */
    private Observable<String> onConnectObservable;
    private Observer<String> onConnectObserver;
    private CompositeDisposable onConnectCompositeDisposable;

    public void bindUI(String message) {
        Log.d("RXJAVA", "bindUI");
        // If no holder has been set, the message is dropped without an error.
        if(null != SubscriberInstance.getSubscriberSetterGetter()) {
            onConnectObservable = SubscriberInstance.getSubscriberSetterGetter().getOnConnectObservable();
            onConnectObserver = SubscriberInstance.getSubscriberSetterGetter().getOnConnectObserver();
            onConnectCompositeDisposable = SubscriberInstance.getSubscriberSetterGetter().getOnConnectCompositeDisposable();
            // The message is emitted on an io thread and delivered on the Android main thread. Its
            // subscription is added to the shared CompositeDisposable, so the owner can cancel a
            // delivery that is still pending.
            Observable.just(message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> onConnectCompositeDisposable.add(disposable))
                .subscribe(onConnectObserver);
        }
    }
}
