package com.evdazo.android.comm.auxdevice;

/**
 * Listener for notifying when new data is availabe from the AbstractAux object
 */
public interface DataReceiveListener {
    /**
     * The aux that received the data is passed in, so one listener can serve several devices.
     */
    void dataReceived(AbstractAux abstractAux);
}
