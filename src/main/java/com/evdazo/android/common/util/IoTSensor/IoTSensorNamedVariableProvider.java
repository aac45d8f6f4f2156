/*
 * Exposes sensor readings to the engine as named variables of the form IOTS_<sensor>_<value>.
 * performRegistration routes every name that matches IOTS_* to getIOTSensorValue by its method
 * name. That method splits the name, reads the reading through IoTSensorManager and stores it into
 * the given variant.
 */
package com.evdazo.android.common.util.IoTSensor;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclVariant;

public class IoTSensorNamedVariableProvider {
    private static IoTSensorNamedVariableProvider INSTANCE = null;

    public static IoTSensorNamedVariableProvider getInstance() {
        if (INSTANCE == null) { INSTANCE = new IoTSensorNamedVariableProvider(); }
        return INSTANCE;
    }

    public void performRegistration()
    {
        MclEngineProxy.RegisterNamedVariableRange("IOTS_*", this, "getIOTSensorValue", null);
    }

    boolean getIOTSensorValue(String name, MclVariant value)
    {
        IoTSensorManager theMgr = IoTSensorManager.getInstance();
        if (theMgr == null) {
            return false;
        }

        // Example: "IOTS_ENV_TEMP" gives the tail "ENV_TEMP", so offset is 3, the sensor is "ENV"
        // and the variable is "TEMP". The sensor part cannot contain '_', but the variable part
        // can.
        int offset = name.substring(5).indexOf('_');
        if (offset == -1) {
            return false;
        }

        Object originalValue = theMgr.ReadValue(name.substring(5, 5+offset), name.substring(6 + offset));
        // Only String, Integer and Float readings are copied. A null or any other type returns
        // false. Scaled readings arrive as Float.
        if (originalValue instanceof String) {
            return value.Set((String)originalValue);
        } else if(originalValue instanceof Integer) {
            return value.Set(((Integer)originalValue).intValue());
        } else if(originalValue instanceof Float) {
            return value.Set(((Float) originalValue).floatValue());
        }
        return false;
    }
}
