/*
 * Pairs an optional array of string values with a return code from an RFID call; the no-argument
 * constructor reports success with no values.
 */
package com.evdazo.android.common.util;

import com.evdazo.android.common.util.rfid.IRfidReturnValue;
import com.evdazo.android.common.util.rfid.RfidReturnValue;

public class RfidResults {
    private String[] values;
    private IRfidReturnValue rfidReturnValue;

    public RfidResults() {
        this(RfidReturnValue.RFID_API_SUCCESS);
    }

    public RfidResults(final IRfidReturnValue rfidReturnValue) {
        this.rfidReturnValue = rfidReturnValue;
    }

    /**
     * This constructor takes the concrete RfidReturnValue type, while the setter and the other
     * constructor accept any IRfidReturnValue.
     */
    public RfidResults(final String[] values, final RfidReturnValue rfidReturnValue) {
        this.values = values;
        this.rfidReturnValue = rfidReturnValue;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public IRfidReturnValue getRfidReturnValue() {
        return rfidReturnValue;
    }

    public void setRfidReturnValue(IRfidReturnValue rfidReturnValue) {
        this.rfidReturnValue = rfidReturnValue;
    }

    public boolean isSuccess() {
        // True only when the stored code equals RFID_API_SUCCESS; any other IRfidReturnValue
        // counts as failure.
        return RfidReturnValue.RFID_API_SUCCESS.equals(this.rfidReturnValue);
    }
}
