package com.evdazo.android.mcllauncher.configure.model;

/**
 * Exception used to signal any issue during a packet decryption.
 */
public class DecryptException extends Exception {
    /**
     * Constructor taking a message and a cause.
     */
    public DecryptException(String s, Throwable e) {
        // Keeps the cause so the underlying failure shows in the stack trace.
        super(s, e);
    }

    /**
     * Constructor taking a message.
     */
    public DecryptException(String s) {
        super(s);
    }
}
