package com.zebra.sdk.btleComm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The {@code BluetoothLeDiscoverer} is used to discover Zebra Bluetooth LE printers on the network. Printers will be detected
 * during the call to {@link #doBluetoothLeDisco} and a {@link DiscoveredPrinterBluetoothLe} object
 * will be returned for each discovered printer.
 */
public class BluetoothLeDiscoverer {
    /**
     * Keyed by device address, so each printer is reported at most once for the life of this
     * discoverer.
     */
    private Map<String, BluetoothDevice> foundDevices = new HashMap<String, BluetoothDevice>();
    private final UUID bleZebraPrinterUUID = UUID.fromString("0000fe79-c570-11e3-9507-0002a5d5c51b");

    private Context mContext;
    private DiscoveryHandler mDiscoveryHandler;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mCallback = null;

    /**
     * Timeouts are in milliseconds: 30 * 1000 is 30 seconds.
     */
    private static long DEFAULT_DISCOVERY_TIMEOUT_INTERVAL = 30 * 1000;
    /* As the Bluetooth LE discovery does not have a mechanism for determining when
       the discovery has completed, this variable will define the timeout. Consider
       setting this globally using BluetoothLeDiscoverer.setDiscoveryTimeoutInterval.

       Example:
       You have two phones; Phone model #1 will require 2500 ms and phone model #2 requires 3000ms
       to perform the same BLE discovery task. There are two obvious options, to setDiscoveryTimeoutInterval to
       3000ms, in this case discovery on phone model #1 will take 500ms more than it has to. The other
       would be to detect phone model #1 at runtime and setDiscoveryTimeoutInterval to 2500ms.

       Deciding the best value for this involves a trade off between printer discovery timing
       and successful BLE discovery. If there are 3 printers on the
       network to be discovered and some end users are not able to find one of these printers,
       increase the discovery timeout interval until you can consistently find all 3 printers.
     */
    private static long discoveryTimeoutInterval = DEFAULT_DISCOVERY_TIMEOUT_INTERVAL;

    private BluetoothLeDiscoverer(Context context, DiscoveryHandler discoveryHandler) {
        this.mContext = context;
        this.mDiscoveryHandler = discoveryHandler;
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

	private void doBluetoothLeDisco() {
        if (mBluetoothAdapter != null) {
            // onLeScan can and will be called on a background thread
            mCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // This map is not synchronized, so only this callback should use it during a
                    // scan.
                    if (!foundDevices.containsKey(device.getAddress()) && hasAllowedUuid(scanRecord)) {
                        mDiscoveryHandler.foundPrinter(new DiscoveredPrinterBluetoothLe(device.getAddress(), device.getName(), mContext));
                        foundDevices.put(device.getAddress(), device);
                    }
                }
            };

            // After discoveryTimeoutInterval stop discovery
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopBluetoothLeDiscovery();
                }
            }, discoveryTimeoutInterval);

            mBluetoothAdapter.startLeScan(mCallback);
        }
	}

    /**
     * Finds Zebra printers on the Bluetooth LE radio. Detected Zebra printers will be returned one at a time to the {@code DiscoveryHandler}.
     *
     * @param context           The Android context.
     * @param discoveryHandler  The {@code DiscoveryHandler} that will receive callbacks for the found devices.
     * @throws ConnectionException if an error occurs while finding printers.
     */
    public static void findPrinters(Context context, DiscoveryHandler discoveryHandler)
            throws ConnectionException {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        String errorMessage = null;

        // The checks run in this order, so a device without BLE support reports that error even if
        // it has no adapter. Errors go to the handler rather than being thrown.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            errorMessage = "No bluetooth low energy radio found";
        } else if (bluetoothAdapter == null) {
            errorMessage = "No bluetooth radio found";
        } else if (!bluetoothAdapter.isEnabled()) {
            errorMessage = "Bluetooth radio is currently disabled";
        }

        if (errorMessage != null) {
            discoveryHandler.discoveryError(errorMessage);
        } else {
            // Any classic discovery still running is cancelled before the LE scan starts.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            // The application context is kept because the discoverer outlives this call until the
            // timeout fires.
            BluetoothLeDiscoverer bluetoothLeDiscoverer = new BluetoothLeDiscoverer(context.getApplicationContext(), discoveryHandler);
            bluetoothLeDiscoverer.doBluetoothLeDisco();
        }
    }

    private boolean hasAllowedUuid(byte[] scanRecord) {
        ArrayList<UUID> uuidList = parseUuids(scanRecord);
        return uuidList.contains(bleZebraPrinterUUID);
    }

    /**
     * Helper method to parse the advertised UUIDs
     */
    private static ArrayList<UUID> parseUuids(byte[] advertisedData) {
        ArrayList<UUID> uuids = new ArrayList<UUID>();

        ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        // The record is a run of [length][type][data] structures. A zero length marks padding and
        // ends parsing.
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) break;

            byte type = buffer.get();
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // length counts the type byte as well, so a structure with two UUIDs has
                    // length 5. The loop reads two values (5, 3, 1) and stops with the type byte's
                    // 1 left.
                    while (length >= 2) {
                        short uuid16 = buffer.getShort();
                        // Expand the 16-bit UUID onto the Zebra base UUID
                        uuids.add(UUID.fromString(String.format("%08x-c570-11e3-9507-0002a5d5c51b", uuid16)));
                        length -= 2;
                    }
                    break;

                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while (length >= 16) {
                        // 128-bit UUIDs are stored little-endian, so the low half comes first.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        uuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;

                default:
                    ((Buffer) buffer).position(buffer.position() + length - 1);
                    break;
            }
        }
        return uuids;
    }

    /**
     * Set the timeout period for Bluetooth discovery when searching for Bluetooth printers.  The discovery has
     * no way to know when discovery has completed.
     * @param newDiscoveryTimeoutInterval the new timeout interval in ms
     */
    public static void setDiscoveryTimeoutInterval(long newDiscoveryTimeoutInterval) {
        // Static, so the new value applies to every later discovery.
        discoveryTimeoutInterval = newDiscoveryTimeoutInterval;
    }

    /**
     * Stops the Bluetooth LE scan and tells the {@code DiscoveryHandler} that discovery has finished.
     */
    private void stopBluetoothLeDiscovery() {
		if(mBluetoothAdapter != null && mCallback != null) {
			// mCallback is cleared so a repeated stop does not call stopLeScan twice. The handler
			// is still told the discovery finished each time.
			mBluetoothAdapter.stopLeScan(mCallback);
			mCallback = null;
		}

        if (this.mDiscoveryHandler != null) {
            mDiscoveryHandler.discoveryFinished();
        }
    }
}
