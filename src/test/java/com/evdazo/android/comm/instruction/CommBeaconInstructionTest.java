package com.evdazo.android.comm.instruction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ZBL (locate an iBeacon) and its error paths, with the engine's parameters and environment (stand-in), under
 * Robolectric's Bluetooth LE shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class CommBeaconInstructionTest {

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        NativeEngine.resetRun();
    }

    private static String run(Context context, String... fields) {
        long envPeer = NativeEngine.newEnvironment();
        MclEnvironment env = new MclEnvironment(envPeer);
        SmartCollection line = new SmartCollection(new MclFunctionParams(NativeEngine.newFunctionParams(fields)), env);
        new ZBLInstruction(line).execute(context, env);
        return NativeEngine.environmentError(envPeer);
    }

    @Test
    public void aBeaconNotSeenIsNotFound() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertEquals("100 Not Found", run(app, "ZBL", "a0a1a2a3a4a5a6a7a8a9aaabacadaeaf", "1", "2", "@ACCURACY", "@RSSI", "200"));
    }

    @Test
    public void withoutBleOrWithABadUuidItIsAnError() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals("300 BLE not supported", run(app, "ZBL", "a0a1a2a3a4a5a6a7a8a9aaabacadaeaf", "1", "2", "@A", "@R", "100"));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertEquals("1 Invalid UUID", run(app, "ZBL", "1234", "1", "2", "@A", "@R", "100"));
    }
}
