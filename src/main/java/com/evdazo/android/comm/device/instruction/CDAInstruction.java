/*
 * Reads or writes the address of the aux device registered under an alias. Parameter 1 selects the
 * mode, parameter 2 is the alias (default "Default"), and parameter 3 is either the new address
 * string or the variable that receives the current address. Failures set environment error 1 for
 * an unknown alias, 2 when the close fails and 3 when the address is rejected.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.auxdevice.AbstractAux;
import com.evdazo.android.comm.auxdevice.InvalidAuxAddress;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

@SuppressWarnings("java:S1160")
public class CDAInstruction extends AbstractInstruction {

    private String deviceAlias;
    private String deviceAddress;
    private MclVariable addressVariable;
    private boolean isWrite;

    public CDAInstruction(SmartCollection params) {
        super(params);
        // For a parameter 'w', toUpperCase gives 'W', so isWrite is true; any other character, or
        // the default 'R', selects read mode.
        isWrite = ('W' == Character.toUpperCase(params.safeGetChar(1,'R')));
        deviceAlias = params.safeGetString(2, "Default");
        if (isWrite) {
            deviceAddress = params.safeGetString(3, "");
        } else {
            addressVariable = params.getMclFunctionParams().GetParamAsIMclVariable(3);
        }
    }

    @Override
    @SuppressWarnings({"java:S1148", "java:S2139", "java:S1905", "java:S108"})
    public void execute(Context context, MclEnvironment environment) {
        AbstractAux cda = CommPlugin.getInstance().getAuxRepository().getAux(deviceAlias);
        if (cda == null) {
            String EXCEPTION = "Unknown device";
            environment.SetError(1L, EXCEPTION);
            return;
        }
        if (isWrite){
            //Close device first before changing its address
            if(!cda.close()) {
                // The address is changed only after a successful close, so if the close fails the
                // old address stays in place.
                environment.SetError(2L, "Cannot set address because : Failed to close device");
                return;
            }

            try {
                // When InvalidAuxAddress is thrown, the device is left closed and code 3 is
                // reported; nothing here reopens it.
                cda.setAddress(deviceAddress);
            } catch (InvalidAuxAddress ignored) {
                environment.SetError(3L, "Failed to set new address");
            }
        } else {
            // Read mode copies the device's current address into the variable from parameter 3.
            addressVariable.Set(cda.getAddress());
        }
    }
}
