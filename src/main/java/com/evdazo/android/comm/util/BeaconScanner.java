package com.evdazo.android.comm.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

/**
 * Runs a Bluetooth LE scan for a given time and hands each iBeacon seen to onBeacon()
 * (the common part of BeaconInventory and BeaconLocator).
 */
abstract class BeaconScanner {

    private static final int APPLE_COMPANY_ID = 0x004C;

    static boolean isBleSupported(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bm != null && bm.getAdapter() != null;
    }

    /**
     * Called for each beacon received; returns true to stop the scan.
     */
    protected abstract boolean onBeacon(Beacon beacon);

    /**
     * Scans for at most timeout milliseconds, or until onBeacon() asks to stop.
     */
    protected void scan(Context context, long timeout) {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bm != null ? bm.getAdapter() : null;
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            Log.w("MclDroidJava", "BLE scanner not available (bluetooth off?)");
            return;
        }
        final Object DONE = new Object[0];
        final boolean[] stop = {false};
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                handle(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult r : results) {
                    handle(r);
                }
            }

            private void handle(ScanResult result) {
                ScanRecord record = result.getScanRecord();
                Beacon beacon = record == null ? null : Beacon.fromManufacturerData(
                        record.getManufacturerSpecificData(APPLE_COMPANY_ID), result.getRssi(),
                        result.getDevice() != null ? result.getDevice().getAddress() : "");
                if (beacon != null) {
                    synchronized (DONE) {
                        if (!stop[0] && onBeacon(beacon)) {
                            stop[0] = true;
                            DONE.notifyAll();
                        }
                    }
                }
            }
        };
        synchronized (DONE) {
            scanner.startScan(callback);
            try {
                long end = System.currentTimeMillis() + timeout;
                long left = timeout;
                while (!stop[0] && left > 0) {
                    DONE.wait(left);
                    left = end - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                Log.w("MclDroidJava", "BLE scan interrupted");
            } finally {
                stop[0] = true;
                scanner.stopScan(callback);
            }
        }
    }
}
