/*
 * Reads from an aux device into a dynamic variable, connecting first when needed. doRead receives
 * this instruction, so it can get the start and stop strings, the maximum length and the target
 * variable through the getters. After a read with no exception and no device error, a non-null
 * pendingGoto is handed to the interpreter. The outer finally releases the variable on every exit,
 * including the unknown-device and error returns.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclDynamicVariable;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.auxdevice.AbstractAux;
import com.evdazo.android.common.util.SmartCollection;

import java.io.IOException;

/********************************************
 * CDI reads data from an aux device and blocks
 * until the read completes or is aborted
 */
public class CDIInstruction extends AbstractAuxCommInstruction {

    private String deviceAlias;
    private MclDynamicVariable dataRead;
    private String startString;
    private String stopString;
    /**
     * Taken from parameter 5, with a default of 4096 when that parameter is absent.
     */
    private long maxLenght;
    private long trailingChars;

    public CDIInstruction(SmartCollection params) {
        super(params);
        deviceAlias = params.safeGetString(1, "Default");
        // The result may be null; the constructor and execute both check it before use.
        dataRead = params.getMclFunctionParams().GetParamAsIMclDynamicVariable(2, true);
        startString = params.safeGetString(3, "");
        stopString = params.safeGetString(4, "");
        maxLenght = params.safeGetLong(5, 4096);
        trailingChars = params.safeGetLong(6, 0);
        if (this.dataRead != null) {
            Log.d("MclDroidJava", "[" + Thread.currentThread().getName() + "]CDI Constructor. Store data in " + dataRead.getPeer());
        }
    }

    @Override
    @SuppressWarnings({"java:S1148", "java:S2139", "java:S2166", "java:S108"})
    public void execute(Context context, MclEnvironment environment) {
        try {
            // Start time for the perf log. The log is written on the unknown-device and success
            // paths, but not on the error returns.
            long t1 = System.currentTimeMillis();
            AbstractAux cda = CommPlugin.getInstance().getAuxRepository().getAux(deviceAlias);
            if (cda == null) {
                String EXCEPTION = "Unknown device";
                environment.SetError(1L, EXCEPTION);
                Log.d("MclDroidJava-Perf", "CDI time=" + (System.currentTimeMillis() - t1));
                return;
            }
            startComm(cda, environment);
            try {
                // Unlike flush, a device that is still connecting is not connected again here; the
                // read proceeds at once.
                if (!cda.isConnected() && !cda.isConnecting()) {
                    cda.doConnect((int) environment.GetPINTimeout());
                }
                cda.doRead((int) environment.GetPINTimeout(), this);
                if (cda.getErrorMessage() != null) {
                    environment.SetError(1, cda.getErrorMessage());
                    cda.setErrorMessage(null);
                    // Returning skips the goto after a device error. The inner finally still calls
                    // endComm, and the outer finally releases dataRead.
                    return;
                }
            } catch (IOException e) {
                // Reset the connection after a failed or aborted operation
                cda.resetConnection();
                environment.SetError(1, "Fail to read:" + e.getMessage());
                Log.e("MclDroidJava", "Fail to read:" + e.getMessage(), e);
                return;
            } finally {
                endComm(environment);
            }
            // Runs after endComm, so the interpreter jump happens outside the PIN window.
            if (pendingGoto != null) {
                // Take gotos
                MclEngineProxyHelper.getInstance().interpreterGoto(pendingGoto);
            }
            Log.d("MclDroidJava-Perf", "CDI time=" + (System.currentTimeMillis() - t1));
        } finally {
            // Release also runs when the alias was unknown or the read failed.
            if (dataRead != null) {
                dataRead.Release();
            }
        }
    }


    public String getStartString() {
        return startString;
    }

    public String getStopString() {
        return stopString;
    }

    public long getMaxLenght() {
        return maxLenght;
    }

    public MclDynamicVariable getDataRead() {
        return dataRead;
    }
}
