package com.cyreren.exceptions;

/**
 * Thrown when a PassiveAuth call fails or is given bad arguments.
 */
public class PassiveException extends Exception {

    public PassiveException(String message) {
        super(message);
    }
}
