/*
 * Registers an IoT sensor from three function parameters and starts monitoring it: an alias, a
 * Bluetooth MAC address and a profile ID that defaults to the alias. Each failed check sets an
 * error and returns before any sensor is created.
 */
package com.evdazo.android.comm.instruction;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.IoTSensor.IoTSensor;
import com.evdazo.android.common.util.IoTSensor.IoTSensorManager;
import com.evdazo.android.common.util.SmartCollection;

public class CSMInstruction extends AbstractInstruction {

    public CSMInstruction(SmartCollection smartCollection) {
        super(smartCollection);
    }

    public void execute(Context context, MclEnvironment mclEnvironment) {
        IoTSensorManager manager = IoTSensorManager.getInstance();
        if (manager == null) {
            mclEnvironment.SetError(1L, "BLE not supported");
            return;
        }

        // Alias
        String alias = smartCollection.getMclFunctionParams().GetParamAsIMclString(1L, "").trim();
        if (alias.isEmpty()) {
            mclEnvironment.SetError(1L, "Invalid Alias Name");
            return;
        }

        // MacAddress
        String mac = smartCollection.getMclFunctionParams().GetParamAsIMclString(2L, "").trim();
        // checkBluetoothAddress accepts only upper-case colon-separated hex such as
        // 00:11:22:AA:BB:CC, so lower-case input fails with error 2.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            mclEnvironment.SetError(2L, "Invalid MAC adress");
            return;
        }

        // Profile ID
        String profileId = smartCollection.getMclFunctionParams().GetParamAsIMclString(3L, alias);

        // Create IoTSensor
        IoTSensor ioTSensor = manager.Create(alias, mac, profileId);
        // A null sensor from Create is reported as an invalid profile.
        if (ioTSensor == null) {
            mclEnvironment.SetError(2L, "Invalid profile");
            return;
        }
        ioTSensor.monitor();
    }

} // CSMInstruction
