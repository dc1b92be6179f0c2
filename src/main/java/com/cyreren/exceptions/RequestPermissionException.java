package com.cyreren.exceptions;

/**
 * Thrown when a permission the call needs is not granted.
 */
public class RequestPermissionException extends Exception {

    public RequestPermissionException(String message) {
        super(message);
    }
}
