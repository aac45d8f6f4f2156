package com.evdazo.android.comm.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.evdazo.MclEnvironment;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pairs (bonds) this device with the Bluetooth device of a given MAC address: done at once if it
 * is already bonded, else a bond is requested and its outcome awaited (at most the PIN timeout).
 */
public class BluetoothPairingHelper {

    private static final String TAG = "MCLDJ-BTPairing";

    public final AtomicBoolean PAIRED = new AtomicBoolean(false);
    private final String macAddress;
    private BluetoothDevice pairedDevice;

    public BluetoothPairingHelper(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * @return true if the device has the given MAC address (case and ':' separators ignored)
     */
    public static boolean match(BluetoothDevice device, String macAddress) {
        return device != null && device.getAddress() != null && macAddress != null
                && normalize(device.getAddress()).equals(normalize(macAddress));
    }

    private static String normalize(String mac) {
        return mac.toUpperCase(Locale.ENGLISH).replace(":", "");
    }

    public BluetoothDevice getPairedDevice() {
        return pairedDevice;
    }

    public void execute(Context ctx, MclEnvironment env) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            env.SetError(1, "Bluetooth not available");
            return;
        }
        if (macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress.toUpperCase(Locale.ENGLISH))) {
            env.SetError(1, "Invalid address");
            return;
        }
        for (BluetoothDevice bonded : adapter.getBondedDevices()) {
            if (match(bonded, macAddress)) {
                pairedDevice = bonded;
                PAIRED.set(true);
                return;
            }
        }
        final BluetoothDevice device = adapter.getRemoteDevice(macAddress.toUpperCase(Locale.ENGLISH));
        final Object WAIT = new Object[0];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bd == null || !match(bd, macAddress)) {
                    return;
                }
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                synchronized (WAIT) {
                    if (state == BluetoothDevice.BOND_BONDED) {
                        pairedDevice = bd;
                        PAIRED.set(true);
                        WAIT.notifyAll();
                    } else if (state == BluetoothDevice.BOND_NONE && previous == BluetoothDevice.BOND_BONDING) {
                        WAIT.notifyAll();
                    }
                }
            }
        };
        ctx.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        try {
            synchronized (WAIT) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    pairedDevice = device;
                    PAIRED.set(true);
                } else if (!device.createBond()) {
                    env.SetError(1, "Cannot pair with " + macAddress);
                } else {
                    Log.d(TAG, "Bonding with " + macAddress + ", waiting");
                    WAIT.wait(env.GetPINTimeout());
                    if (!PAIRED.get()) {
                        env.SetError(1, "Device not paired");
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "Interrupted while pairing");
        } finally {
            ctx.unregisterReceiver(receiver);
        }
    }
}
