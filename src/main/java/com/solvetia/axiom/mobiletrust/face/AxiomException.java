package com.solvetia.axiom.mobiletrust.face;

/**
 * AxiomException occurs when an error or problem occurs during internal calling
 */
public class AxiomException extends Exception {

    /**
     * Constructs a new instance of {@code AxiomException} with the specified detail
     * message. The string out is saved for later retrieval by the
     * {@link #getMessage()} method.
     *
     * @param message The detail message for this exception.
     *
     * @see Throwable#getMessage()
     */
    public AxiomException(String message) {
        // Passes the message straight to Exception, so getMessage() returns it unchanged; this
        // constructor attaches no cause.
        super(message);
    }
}
