/*
 * Writes the string from parameter 2 to the aux device named by parameter 1. If the device is
 * neither connected nor connecting, it is first connected with the PIN timeout. The string is
 * encoded with the device's own charset, so the bytes sent depend on that setting. Device error
 * messages become environment error 1 and are cleared. An IOException resets the connection and
 * sets error 1 with "Fail to write:".
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.auxdevice.AbstractAux;
import com.evdazo.android.common.util.SmartCollection;

import java.io.IOException;

public class CDOInstruction extends AbstractAuxCommInstruction {

    private String deviceAlias;
    private String data;

    public CDOInstruction(SmartCollection params) {
        super(params);
        deviceAlias = params.safeGetString(1, "Default");
        data = params.safeGetString(2, "");
    }
    
    @Override
    @SuppressWarnings({"java:S1148", "java:S2139", "java:S130", "java:S108"})
    public void execute(Context context, MclEnvironment environment) {
        AbstractAux cda = CommPlugin.getInstance().getAuxRepository().getAux(deviceAlias);
        if (cda == null) {
            String EXCEPTION = "Unknown device";
            environment.SetError(1L, EXCEPTION);
            return;
        }
        // Only null is rejected; an empty string reaches doWrite as an empty byte array. Both
        // early returns happen before startComm, so no abort callback is registered for them.
        if (data == null) {
            String EXCEPTION = "No data";
            environment.SetError(1L, EXCEPTION);
            return;
        }
        startComm(cda, environment);
        try {
            //Auto-open if not opened
            if (!cda.isConnected() && !cda.isConnecting()) {
                cda.doConnect((int) environment.GetPINTimeout());
            }
            cda.doWrite(data.getBytes(cda.getCharset()), (int) environment.GetPINTimeout());
            if (cda.getErrorMessage() != null) {
                environment.SetError(1, cda.getErrorMessage());
                cda.setErrorMessage(null);
            }
        } catch (IOException e) {
            // Reset the connection after a failed or aborted operation
            cda.resetConnection();
            environment.SetError(1, "Fail to write:" + e.getMessage());
            Log.e("MclDroidJava", "Fail to write:" + e.getMessage(), e);
        } finally {
            endComm(environment);
        }
    }

}
