package com.evdazo.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.eltalia.barcode.ReaderManager;
import com.evdazo.android.common.util.AbstractScanner;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerProfileRepository;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A barcode read by the device's reader reaches the scanner result receiver,, as the symbology its code type names. */
@RunWith(RobolectricTestRunner.class)
public class DevicesScannerTest {

    static class Receiver implements ScannerResultReceiver {
        final List<String> scans = new ArrayList<>();

        @Override
        public boolean scanPartial(String barcode, ScannerSymbology symbology, String source) {
            return false;
        }

        @Override
        public boolean scanComplete(String barcode, ScannerSymbology symbology, String source) {
            scans.add(barcode + " " + symbology);
            return true;
        }

        @Override
        public boolean isAutoTrigger() {
            return false;
        }

        @Override
        public void onTriggerRelease() {
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }
    }

    private static void scan(AbstractScanner scanner, Receiver receiver, ScannerProfile profile, String data, int codeType) throws Exception {
        scanner.prepareForScan(receiver, profile);
        scanner.doScan(receiver, profile);
        ReaderManager.HandDecode(data, codeType);
        for (int i = 0; i < 100 && receiver.scans.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void barcodeReachesTheReceiverWithTheProfileSymbology() throws Exception {
        AbstractScanner scanner = AbstractScanner.getScanner();
        assertTrue(scanner instanceof ScannerImpl);
        shadowOf(Looper.getMainLooper()).idle();

        ScannerProfile profile = new ScannerProfileRepository().getProfile(ScannerProfileRepository.DEFAULT_PROFILE);
        Receiver receiver = new Receiver();
        scan(scanner, receiver, profile, "5901234123457", 80);
        assertEquals(List.of("5901234123457 EAN_13"), receiver.scans);

    }
}
