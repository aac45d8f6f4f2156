// Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.btleComm.BluetoothLeConnection: a Bluetooth LE connection to the
// Zebra printer at a MAC address. It opens when the device's Bluetooth radio is on and the address is valid.
// The stand-in printer keeps the bytes written to it (per address, across connections) until they are read back.
package com.zebra.sdk.btleComm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BluetoothLeConnection implements Connection {
    private static final Map<String, ByteArrayOutputStream> received = new HashMap<String, ByteArrayOutputStream>();

    private final String macAddress;
    private final Context context;
    private boolean connected;

    public BluetoothLeConnection(String macAddress, Context context) {
        this.macAddress = macAddress;
        this.context = context;
    }

    @Override
    public void open() throws ConnectionException {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null) {
            throw new ConnectionException("No bluetooth radio found");
        }
        if (!adapter.isEnabled()) {
            throw new ConnectionException("Bluetooth radio is currently disabled");
        }
        if (macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress.toUpperCase(Locale.ENGLISH))) {
            throw new ConnectionException("Invalid Bluetooth address: " + macAddress);
        }
        connected = true;
    }

    @Override
    public void close() throws ConnectionException {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        synchronized (received) {
            printer().write(data, 0, data.length);
        }
    }

    @Override
    public byte[] read() throws ConnectionException {
        synchronized (received) {
            ByteArrayOutputStream printer = printer();
            byte[] data = printer.toByteArray();
            printer.reset();
            return data;
        }
    }

    private ByteArrayOutputStream printer() throws ConnectionException {
        if (!connected) {
            throw new ConnectionException("Connection is not open");
        }
        String key = macAddress.toUpperCase(Locale.ENGLISH);
        ByteArrayOutputStream printer = received.get(key);
        if (printer == null) {
            printer = new ByteArrayOutputStream();
            received.put(key, printer);
        }
        return printer;
    }
}
