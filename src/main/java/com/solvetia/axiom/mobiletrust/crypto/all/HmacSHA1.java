package com.solvetia.axiom.mobiletrust.crypto.all;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Mac;

/** HMAC-SHA1 in the Init / Update / DoFinal form that HOTP calls, done by the platform's Mac. */
public class HmacSHA1 {

    private final Mac mac;

    public HmacSHA1() throws GeneralSecurityException {
        mac = Mac.getInstance("HmacSHA1");
    }

    public void Init(Key key) throws GeneralSecurityException {
        mac.init(key);
    }

    public void Update(byte[] data, int offset, int length) {
        mac.update(data, offset, length);
    }

    public byte[] DoFinal() {
        return mac.doFinal();
    }
}
