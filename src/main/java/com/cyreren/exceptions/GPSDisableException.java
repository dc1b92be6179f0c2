package com.cyreren.exceptions;

/**
 * Thrown when the location the call needs cannot be had.
 */
public class GPSDisableException extends Exception {

    public GPSDisableException(String message) {
        super(message);
    }
}
