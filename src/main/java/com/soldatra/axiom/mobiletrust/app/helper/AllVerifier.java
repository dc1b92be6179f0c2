/*
 * Passes each host name check to the platform default verifier, which is read once when the class
 * loads, so later changes to that default are not seen.
 */
package com.soldatra.axiom.mobiletrust.app.helper;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllVerifier implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
 
    public boolean verify(String hostname, SSLSession session)
    {
            return PLATFORM_VERIFIER.verify(hostname, session);  
    }
}
