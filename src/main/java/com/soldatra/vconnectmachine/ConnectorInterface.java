/*
 * Public contract of the SDK: store a service URL, then join meetings using it.
 */
package com.soldatra.vconnectmachine;

public interface ConnectorInterface{
    boolean loadSdk(String serviceUrl) throws Exception;
    void joinMeeting(String meetingToken,String logoUrl,WebrtcSdkResponseCallback callback) throws Exception;
}
