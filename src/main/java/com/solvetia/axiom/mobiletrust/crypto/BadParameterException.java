package com.solvetia.axiom.mobiletrust.crypto;

/** An OTP parameter out of range (declared by HOTP). */
public class BadParameterException extends Exception {
}
