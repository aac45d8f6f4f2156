package com.evdazo.android.common.util.rfid;

/**
 * Interface used for general implementation of RFID Return Value codes (RFID SDK Specific)
 */
public interface IRfidReturnValue {
    /**
     * Numeric outcome code of a reader call, paired with readable text.
     */
    int getCode();
    String getMessage();
}
