/*
 * Checked exception for rejecting an invalid aux field value. Its four constructors only pass an
 * optional message and cause on to Exception.
 */
package com.evdazo.android.comm.auxdevice;

/**
 * Exception for when an invalid field is set
 */
public class InvalidAuxParameter extends Exception {

    public InvalidAuxParameter() {
    }

    public InvalidAuxParameter(String message) {
        super(message);
    }

    public InvalidAuxParameter(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidAuxParameter(Throwable cause) {
        super(cause);
    }
}
