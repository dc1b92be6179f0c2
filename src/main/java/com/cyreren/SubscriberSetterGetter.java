/*
 * Holds an observable, an observer and a CompositeDisposable that the owner sets and
 * SubscriberHandler reads. Of these, bindUI subscribes with the observer and adds its subscription
 * to the CompositeDisposable.
 */
package com.cyreren;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;

public class SubscriberSetterGetter {
    private Observable<String> onConnectObservable;
    private Observer<String> onConnectObserver;
    /**
     * Collects the subscriptions made by SubscriberHandler.bindUI, so disposing or clearing it
     * stops deliveries that are still pending.
     */
    private CompositeDisposable onConnectCompositeDisposable;

    public Observable<String> getOnConnectObservable() {
        return onConnectObservable;
    }

    public void setOnConnectObservable(Observable<String> onConnectObservable) {
        this.onConnectObservable = onConnectObservable;
    }

    public Observer<String> getOnConnectObserver() {
        return onConnectObserver;
    }

    public void setOnConnectObserver(Observer<String> onConnectObserver) {
        this.onConnectObserver = onConnectObserver;
    }

    public CompositeDisposable getOnConnectCompositeDisposable() {
        return onConnectCompositeDisposable;
    }

    public void setOnConnectCompositeDisposable(CompositeDisposable onConnectCompositeDisposable) {
        this.onConnectCompositeDisposable = onConnectCompositeDisposable;
    }
}
