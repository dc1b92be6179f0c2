/*
 * Holds one user id and one socket URL in static fields, shared by all callers; setters overwrite
 * the value without any check.
 */
package com.cyreren;

class GlobalClass {

    private static String userId = null;
    private static String socketUrl = null;

    public static String getSocketUrl() {
        return socketUrl;
    }

    public static void setSocketUrl(String socketUrl) {
        GlobalClass.socketUrl = socketUrl;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        GlobalClass.userId = userId;
    }
}
