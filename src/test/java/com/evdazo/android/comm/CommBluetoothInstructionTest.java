package com.evdazo.android.comm;

import static com.evdazo.android.comm.CommProject.errors;
import static com.evdazo.android.comm.CommProject.var;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothHeadset;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.AttributionSource;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The Bluetooth instructions of the comm plug-in under Robolectric's Bluetooth shadows:
 * ZBL (locate an iBeacon), ZBI (beacon inventory), CBP (pairing), CHP (headset pairing and unpairing).
 */
@RunWith(RobolectricTestRunner.class)
public class CommBluetoothInstructionTest {

    private static final String MAC = "00:11:22:33:44:55";
    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CommProject.start();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private static ScanResult iBeacon(String mac, int major, int minor, int rssi) {
        byte[] adv = new byte[27];
        adv[0] = 26;
        adv[1] = (byte) 0xFF;
        adv[2] = 0x4C;
        adv[3] = 0x00;
        adv[4] = 0x02;
        adv[5] = 0x15;
        for (int i = 0; i < 16; i++) {
            adv[6 + i] = (byte) (0xA0 + i);
        }
        adv[22] = (byte) (major >> 8);
        adv[23] = (byte) major;
        adv[24] = (byte) (minor >> 8);
        adv[25] = (byte) minor;
        adv[26] = (byte) -59;
        return new ScanResult(ShadowBluetoothDevice.newInstance(mac), ScanRecord.parseFromBytes(adv), rssi, 0L);
    }

    @Test
    public void zblLocatesTheBeaconAndSetsItsAccuracyAndRssi() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(iBeacon("00:00:00:00:00:01", 1, 3, -50));
        shadowOf(scanner).addScanResult(iBeacon(MAC, 1, 2, -70));
        CommProject.run("ZBL|a0a1a2a3a4a5a6a7a8a9aaabacadaeaf|1|2|@ACCURACY|@RSSI|5000");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("-70", var("RSSI"));
        assertEquals(0.89976 * Math.pow(70 / 59.0, 7.7095) + 0.111, Double.parseDouble(var("ACCURACY")), 1e-3);
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
    }

    @Test
    public void zbiWritesTheMatchingBeaconsSeenToTheFile() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        File out = new File(File.createTempFile("zbi", ".dir").getParentFile(), "zbi-" + System.nanoTime() + "/beacons.txt");
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(iBeacon(MAC, 1, 2, -65));
        shadowOf(scanner).addScanResult(iBeacon("00:00:00:00:00:02", 2, 2, -60));
        CommProject.run("ZBI|" + out.getAbsolutePath() + "|300|a0a1a2a3a4a5a6a7a8a9aaabacadaeaf|1");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("A0A1A2A3-A4A5-A6A7-A8A9-AAABACADAEAF,1,2,-65,2.01," + MAC + "\r\n",
                new String(Files.readAllBytes(out.toPath()), "ISO-8859-1"));
    }

    @Test
    public void cbpPairsTheDiscoveredDevice() throws Exception {
        final BluetoothDevice device = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Thread engine = engineThread("CBP|" + MAC);
        long end = System.currentTimeMillis() + 5000;
        while (!adapter.isDiscovering() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        while (engine.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            engine.join(10);
        }
        assertEquals(Collections.emptyList(), errors());
        assertTrue(!adapter.isDiscovering());
    }

    @Test
    public void cbpWithANamePatternPairsTheDeviceWhoseNameMatches() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(printer).setName("Printer-7"); // no bond can be made with it: had it matched, CBP would fail
        BluetoothDevice scale = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(scale).setName("Scale-42");
        shadowOf(scale).setBondState(BluetoothDevice.BOND_BONDED);
        Thread engine = engineThread("CBP||Sc?le-*");
        long end = System.currentTimeMillis() + 5000;
        while (!adapter.isDiscovering() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scale));
        end = System.currentTimeMillis() + 10000;
        while (engine.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            engine.join(10);
        }
        assertTrue(!engine.isAlive());
        assertEquals(Collections.emptyList(), errors());
    }

    @Test
    public void cbpEndsWhenTheDiscoveryFindsNoMatchingDevice() throws Exception {
        Thread engine = engineThread("CBP|" + MAC);
        long end = System.currentTimeMillis() + 5000;
        while (!adapter.isDiscovering() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        adapter.cancelDiscovery(); // the discovery ends without having found the device
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        end = System.currentTimeMillis() + 5000;
        while (engine.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            engine.join(10);
        }
        assertTrue(!engine.isAlive());
        assertEquals(Collections.singletonList("line 1: ERROR 1 Device not paired"), errors());
    }

    @Test
    public void cbpWithoutAddressOrPatternIsAnError() throws Exception {
        CommProject.run("CBP");
        assertEquals(Collections.singletonList("line 1: ERROR 1 Missing address or name pattern"), errors());
    }

    @Test
    public void chpConnectsTheHeadsetProfileToThePairedDevice() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // another headset is connected: the paired one, bonded only, is still to be connected
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        final BluetoothDevice[] connected = new BluetoothDevice[1];
        Binder headsetService = new Binder();
        headsetService.attachInterface(new IBluetoothHeadset.Default() {
            @Override
            public boolean connect(BluetoothDevice d, AttributionSource source) {
                connected[0] = d;
                return true;
            }
        }, "android.bluetooth.IBluetoothHeadset");
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.bluetooth", "com.android.bluetooth.hfp.HeadsetService"), headsetService);
        Thread engine = engineThread("CHP|C|" + MAC.toLowerCase());
        while (engine.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            engine.join(10);
        }
        assertEquals(Collections.emptyList(), errors());
        assertEquals(MAC, connected[0].getAddress());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void chpWhoseHeadsetRefusesTheConnectionIsAnError() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance(MAC)));
        Binder headsetService = new Binder();
        headsetService.attachInterface(new IBluetoothHeadset.Default(), "android.bluetooth.IBluetoothHeadset");
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.bluetooth", "com.android.bluetooth.hfp.HeadsetService"), headsetService);
        Thread engine = engineThread("CHP|C|" + MAC);
        while (engine.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            engine.join(10);
        }
        assertEquals(Collections.singletonList("line 1: ERROR 1 Headset not connected"), errors());
    }

    @Test
    public void chpDisconnectRemovesTheBondOfThePairedDevice() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setCreatedBond(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Thread engine = engineThread("CHP|D|" + MAC.toLowerCase());
        long end = System.currentTimeMillis() + 5000;
        while (device.getBondState() != BluetoothDevice.BOND_NONE && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // the system tells that the bond is gone
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED));
        while (engine.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            engine.join(10);
        }
        assertTrue(!engine.isAlive());
        assertEquals(Collections.emptyList(), errors());
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
    }

    private static Thread engineThread(final String line) {
        Thread t = new Thread(() -> {
            try {
                CommProject.run(line);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }

}
