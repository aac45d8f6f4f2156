/*
 * Base for instructions that use an aux device while the environment's PIN session is open.
 * startComm registers an abort callback that wakes the device, and endComm unregisters that same
 * callback, so startComm must run before endComm.
 */
package com.evdazo.android.comm.device.instruction;

import android.util.Log;

import com.evdazo.IMclAbortable;
import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.auxdevice.AbstractAux;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

public abstract class AbstractAuxCommInstruction extends AbstractInstruction {

    private static final String TAG = "TCPS AbstractCommIns";

    /**
     * Kept between the two calls so that StopPIN receives the exact object StartPIN got; it is
     * null until startComm runs.
     */
    private IMclAbortable abortable;

    public AbstractAuxCommInstruction(SmartCollection params) {
        super(params);
    }

    protected void startComm(AbstractAux cda, MclEnvironment environment) {
        abortable = () -> {
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]Abortable callback from native was called. Now aborting Aux.");
            // Waking the device lets an operation blocked on it return when the native side calls
            // this abort callback.
            cda.wakeup();
            return true;
        };
        environment.StartPIN(abortable);
    }

    protected void endComm(MclEnvironment environment) {
        environment.StopPIN(abortable);
    }
}
