/*
 * Checked exception thrown when an aux address is rejected, such as a malformed Bluetooth MAC or
 * any serial address.
 */
package com.evdazo.android.comm.auxdevice;

public class InvalidAuxAddress extends Exception {

    public InvalidAuxAddress() {
        super();
    }

    public InvalidAuxAddress(String message) {
        super(message);
    }

    public InvalidAuxAddress(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidAuxAddress(Throwable cause) {
        super(cause);
    }

}
