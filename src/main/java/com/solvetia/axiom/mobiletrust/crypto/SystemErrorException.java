package com.solvetia.axiom.mobiletrust.crypto;

/** A failure of the platform's cryptography while an OTP is computed. */
public class SystemErrorException extends Exception {

    public SystemErrorException(String message) {
        super(message);
    }
}
