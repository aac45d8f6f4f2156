package com.evdazo.android.common.util.rfid;

import com.evdazo.MclEventParameters;

/**
 * Interface to implement to receive RFID read events
 */
public interface RfidResultReceiver {
    /**
     * Receives the parameters of one RFID read event.
     */
    void onRfidRead(MclEventParameters event);
}
