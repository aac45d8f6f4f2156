package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.EngineShutDownReceiver;
import com.evdazo.android.common.util.ShutDownReceiver;
import com.evdazo.android.commonsplugin.PluginsProjectRunner;
import com.evdazo.android.mcllauncher.jobscheduler.LauncherProgram;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The device admin receiver tells the desktop about the admin role; both shut-down receivers hear the shutdown. */
@RunWith(RobolectricTestRunner.class)
public class LauncherAdminAndShutdownTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LauncherProgram.start();
    }

    @Test
    public void adminRoleChangesReachTheDesktop() {
        List<String> desktopHeard = new ArrayList<>();
        // as DesktopActivity registers its AdminEventReceiver
        IntentFilter filter = new IntentFilter("com.evdazo.android.mcllauncher.AdminDisabled");
        filter.addAction("com.evdazo.android.mcllauncher.AdminEnabled");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                desktopHeard.add(intent.getAction());
            }
        }, filter);

        // the admin the launcher asks for is the manifest's receiver
        assertEquals(AdminReceiver.class.getName(),
                AbstractAppManager.getManager().getDeviceAdminReceiver(app).getClassName());
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // the system hands the removal to the admin component directly
        new AdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[com.evdazo.android.mcllauncher.AdminEnabled, com.evdazo.android.mcllauncher.AdminDisabled]",
                desktopHeard.toString());
    }

    @Test
    public void shutdownReachesTheAgentAndTheEngineReceivers() {
        List<String> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(Intent.ACTION_SHUTDOWN)) {
                receivers.add(w.getBroadcastReceiver().getClass().getName());
            }
        }
        assertEquals(2, receivers.size());
        assertEquals(true, receivers.contains(ShutDownReceiver.class.getName()));
        assertEquals(true, receivers.contains(EngineShutDownReceiver.class.getName()));
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle(); // each asks its interpreter to stop (MclEngineProxy.OnStopRequest)
    }

    @Test
    public void shutdownStopsTheRunningProjectAtItsNextLine() throws Exception {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // a background job's project waits in CBP until the device is discovered
        FutureTask<Boolean> project = PluginsProjectRunner.start("CBP|00:11:22:33:44:55", "@AFTER=Y");
        try {
            long end = System.currentTimeMillis() + 10000;
            while (!adapter.isDiscovering() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            while (!project.isDone() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(project.get(1, TimeUnit.SECONDS)); // it ended, as a project that runs to its end
            assertEquals("[]", NativeEngine.errors().toString());
            assertNull(NativeEngine.variable("AFTER"));
        } finally {
            PluginsProjectRunner.endProcess();
        }
    }
}
