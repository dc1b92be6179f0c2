/*
 * Keeps one static SubscriberSetterGetter for SubscriberHandler to read; it is null until set, and
 * each set replaces the previous one.
 */
package com.cyreren;

public class SubscriberInstance {
    private static SubscriberSetterGetter subscriberSetterGetter;

    public static SubscriberSetterGetter getSubscriberSetterGetter() {
        return subscriberSetterGetter;
    }

    public static void setSubscriberSetterGetter(SubscriberSetterGetter subscriberSetterGetter) {
        SubscriberInstance.subscriberSetterGetter = subscriberSetterGetter;
    }
}
