package com.zebra.sdk.btleComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeDiscovererTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<String> events = new ArrayList<>();
    private final DiscoveryHandler handler = new DiscoveryHandler() {
        @Override
        public void foundPrinter(DiscoveredPrinter printer) {
            events.add("found " + printer.address);
        }

        @Override
        public void discoveryFinished() {
            events.add("finished");
        }

        @Override
        public void discoveryError(String message) {
            events.add("error " + message);
        }
    };

    @Before
    public void bluetoothLeOn() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void findsEachAdvertisingZebraPrinterOnceUntilTheTimeout() throws Exception {
        BluetoothLeDiscoverer.findPrinters(context, handler);
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();

        // 16-bit service UUID list holding the Zebra printer service 0xfe79
        byte[] zebra = {3, 0x03, 0x79, (byte) 0xfe, 0, 0};
        // 128-bit service UUID list holding another service
        byte[] other = new byte[20];
        other[0] = 17;
        other[1] = 0x07;
        callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -40, zebra);
        callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -42, zebra);
        callback.onLeScan(adapter.getRemoteDevice("66:77:88:99:AA:BB"), -40, other);
        assertEquals(List.of("found 00:11:22:33:44:55"), events);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(List.of("found 00:11:22:33:44:55", "finished"), events);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void reportsWhyItCannotSearch() throws Exception {
        shadowOf(adapter).setEnabled(false);
        BluetoothLeDiscoverer.findPrinters(context, handler);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        BluetoothLeDiscoverer.findPrinters(context, handler);

        assertEquals(List.of("error Bluetooth radio is currently disabled", "error No bluetooth low energy radio found"),
                events);
    }
}
