/*
 * Connects the aux device named by parameter 1 (default "Default") with the environment's PIN
 * timeout, but only if it is not already connected. The connect runs between startComm and
 * endComm, so a native abort can wake the device, and endComm runs in finally on every path after
 * startComm. A failed connect resets the connection and sets error 1 with the exception message.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.auxdevice.AbstractAux;
import com.evdazo.android.common.util.SmartCollection;

import java.io.IOException;

public class CDCInstruction extends AbstractAuxCommInstruction {

    private String deviceAlias;

    public CDCInstruction(SmartCollection params) {
        super(params);
        deviceAlias = params.safeGetString(1, "Default");
    }

    @Override
    @SuppressWarnings({"java:S2139", "java:S130"})
    public void execute(Context context, MclEnvironment environment) {
        AbstractAux cda = CommPlugin.getInstance().getAuxRepository().getAux(deviceAlias);
        if (cda == null) {
            String EXCEPTION = "Unknown device";
            environment.SetError(1L, EXCEPTION);
            return;
        }
        startComm(cda, environment);
        try {
            //Auto-open if not opened
            if (!cda.isConnected()) {
                try {
                    cda.doConnect((int) environment.GetPINTimeout());
                    if (cda.getErrorMessage() != null) {
                        environment.SetError(1, cda.getErrorMessage());
                        // Clearing the message keeps a later instruction that checks the same
                        // device from reporting it again.
                        cda.setErrorMessage(null);
                    }
                } catch (IOException e) {
                    // Reset the connection after a failed or aborted operation
                    cda.resetConnection();
                    environment.SetError(1, "Fail to connect:" + e.getMessage());
                    Log.e("MclDroidJava", "Fail to connect:" + e.getMessage(), e);
                }
            }
        } finally {
            endComm(environment);
        }
    }

}
