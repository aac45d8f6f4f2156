package com.evdazo.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.eltalia.barcode.ReaderManager;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoderparams.Matrix2Of5;
import com.eltalia.barcode.decoderparams.ReaderOutputConfiguration;
import com.evdazo.android.common.util.AbstractScanner;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerProfileRepository;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.common.util.scanner.config.CheckDigitVerify;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A barcode read by the device's reader reaches the scanner result receiver, as the symbology its code type names. */
@RunWith(RobolectricTestRunner.class)
public class DevicesScannerTest {

    static class Receiver implements ScannerResultReceiver {
        final List<String> scans = new ArrayList<>();
        final Context context;

        Receiver() {
            this(RuntimeEnvironment.getApplication());
        }

        Receiver(Context context) {
            this.context = context;
        }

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
            return context;
        }
    }

    /** Nothing in front of the device's reader (a test may leave a barcode there that nothing read). */
    @Before
    public void clearReader() {
        ReaderManager.HandDecode(null, 0);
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

    @Test
    public void profileClearsTheReadersPrefixAndSuffixAndTheDataIsTrimmed() throws Exception {
        ScannerImpl scanner = new ScannerImpl();
        shadowOf(Looper.getMainLooper()).idle();
        // another app left its output formatting in the device's reader
        ReaderOutputConfiguration left = new ReaderOutputConfiguration();
        left.szPrefixCode = "]E0";
        left.szSuffixCode = "#";
        ReaderManager.InitInstance(RuntimeEnvironment.getApplication()).Set_ReaderOutputConfiguration(left);

        Receiver receiver = new Receiver();
        scan(scanner, receiver, new ScannerProfileRepository().getProfile(ScannerProfileRepository.DEFAULT_PROFILE), " 12345670 ", 77);
        assertEquals(List.of("12345670 EAN_8"), receiver.scans);
        scanner.release();
    }

    @Test
    public void cameraSourceProfileScansWithTheCameraNotTheReader() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        controller.setup();
        RelativeLayout root = new RelativeLayout(activity);
        root.setId(com.evdazo.android.common.util.R.id.root_engine_view);
        activity.setContentView(root);

        ScannerImpl scanner = new ScannerImpl();
        scanner.oneTimeInit();
        shadowOf(Looper.getMainLooper()).idle();
        ScannerProfile camera = new ScannerProfileRepository().getProfile(ScannerProfileRepository.DEFAULT_PROFILE);
        camera.setScannerSource("C");
        Receiver receiver = new Receiver(activity);
        scan(scanner, receiver, camera, "5901234123457", 80);

        assertTrue(receiver.scans.isEmpty());
        assertTrue(scanner.closeFallbackScanner()); // the camera was open
        scanner.release();
    }
    @Test
    public void matrix2Of5CheckDigitIsVerifiedOnlyWhenTheProfileAsksForIt() throws Exception {
        ScannerImpl scanner = new ScannerImpl();
        shadowOf(Looper.getMainLooper()).idle();
        ScannerProfile profile = new ScannerProfileRepository().getProfile(ScannerProfileRepository.DEFAULT_PROFILE);
        profile.enableDefaultSymbology(ScannerSymbology.Matrix2Of5);
        Matrix2Of5 applied = new Matrix2Of5();
        scanner.prepareForScan(new Receiver(), profile);
        ReaderManager.InitInstance(RuntimeEnvironment.getApplication()).Get_Symbology(applied);
        assertEquals(Enable_State.FALSE, applied.checkDigitVerification);

        ScannerProfile verifying = new ScannerProfileRepository().getProfile(ScannerProfileRepository.DEFAULT_PROFILE);
        verifying.enableDefaultSymbology(ScannerSymbology.Matrix2Of5);
        verifying.getSymbologyConfig(ScannerSymbology.Matrix2Of5).setCheckDigitVerify(CheckDigitVerify.USS_CHECK_DIGIT);
        scanner.prepareForScan(new Receiver(), verifying);
        ReaderManager.InitInstance(RuntimeEnvironment.getApplication()).Get_Symbology(applied);
        assertEquals(Enable_State.TRUE, applied.checkDigitVerification);
        scanner.release();
    }
}
