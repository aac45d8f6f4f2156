/*
 * Registers an aux device under an alias, with a type, an optional parameter string and a charset
 * that defaults to "ANSI". Parameter 1 selects the mode: "R" in any case makes execute do nothing,
 * and anything else, including a missing value, registers. If registerAux returns false,
 * environment error 1 is set.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

public class PCDInstruction extends AbstractInstruction {

    private boolean isRead = false;
    private String deviceAlias;
    private String deviceType;
    private String deviceParam;
    private String deviceCharset;

    public PCDInstruction(SmartCollection params) {
        super(params);
        // The default "W" means a missing mode parameter registers the device.
        isRead = "R".equalsIgnoreCase(params.safeGetString(1, "W"));
        deviceAlias = params.getString(2);
        deviceType = params.getString(3);
        deviceParam = params.safeGetString(4, null);
        deviceCharset = params.safeGetString(5, "ANSI");
    }

    @Override
    @SuppressWarnings("java:S1905")
    public void execute(Context context, MclEnvironment environment) {
        if (!isRead) {
            if (!CommPlugin.getInstance().getAuxRepository().registerAux(deviceAlias, deviceType, deviceParam, deviceCharset))
                environment.SetError(1, "Invalid Aux parameters");
        }
    }

}
