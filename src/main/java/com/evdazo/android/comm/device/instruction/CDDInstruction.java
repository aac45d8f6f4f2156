/*
 * Disconnects the aux device named by parameter 1 (default "Default"), but only while it is
 * connected or still connecting; otherwise only the abort callback is registered and removed. An
 * IOException resets the connection and sets error 1 with "Fail to disconnect:" and the exception
 * message.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.auxdevice.AbstractAux;
import com.evdazo.android.common.util.SmartCollection;

import java.io.IOException;

public class CDDInstruction extends AbstractAuxCommInstruction {

    private String deviceAlias;

    public CDDInstruction(SmartCollection params) {
        super(params);
        deviceAlias = params.safeGetString(1, "Default");
    }

    @Override
    @SuppressWarnings({"java:S1148", "java:S2139", "java:S108"})
    public void execute(Context context, MclEnvironment environment) {
        AbstractAux cda = CommPlugin.getInstance().getAuxRepository().getAux(deviceAlias);
        if (cda == null) {
            String EXCEPTION = "Unknown device";
            environment.SetError(1L, EXCEPTION);
            return;
        }
        startComm(cda, environment);
        try {
            //Disconnect only if connected or connecting
            if (cda.isConnected() || cda.isConnecting()) {
                try {
                    // This call runs inside the PIN window, so the abort callback can wake the
                    // device if the disconnect blocks.
                    cda.doDisconnect();
                } catch (IOException e) {
                    // Reset the connection after a failed or aborted operation
                    cda.resetConnection();
                    environment.SetError(1, "Fail to disconnect:" + e.getMessage());
                    Log.e("MclDroidJava", "Fail to disconnect:" + e.getMessage(), e);
                }
            }
        } finally {
            endComm(environment);
        }
    }

}
