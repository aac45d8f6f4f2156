/*
 * Carries one code and one message through IRfidReturnValue, for errors with no matching
 * RfidReturnValue constant; both values are set once in the constructor and never change.
 */
package com.evdazo.android.common.util.rfid;

/**
 * RfidReturn value class for reader specific generated error values
 */
public class CustomRfidReturnValue implements IRfidReturnValue {

    private final int mCode;
    private final String mMessage;

    public CustomRfidReturnValue(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }
}
