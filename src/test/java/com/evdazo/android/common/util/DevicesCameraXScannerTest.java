package com.evdazo.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerProfileRepository;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A camera frame showing a barcode is decoded by CameraXScanner and reported to the scanner result receiver. */
@RunWith(RobolectricTestRunner.class)
public class DevicesCameraXScannerTest {

    /** The luminance plane of a camera frame showing the EAN-13 code. */
    private static byte[] frame(String ean, int width, int height) throws Exception {
        BitMatrix code = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, width, height);
        byte[] y = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                y[row * width + col] = (byte) (code.get(col, row) ? 0 : 255);
            }
        }
        return y;
    }

    @Test
    public void frameWithABarcodeIsDecodedAndReported() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MclEngineProxy.GetParameterService().Set("scanner.camera.SDK", "zxing");
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        final AppCompatActivity activity = controller.get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        controller.setup();
        RelativeLayout root = new RelativeLayout(activity);
        root.setId(R.id.root_engine_view);
        activity.setContentView(root);

        final List<String> scans = new ArrayList<>();
        ScannerResultReceiver receiver = new ScannerResultReceiver() {
            @Override public boolean scanPartial(String barcode, ScannerSymbology symbology, String source) { return false; }
            @Override public boolean scanComplete(String barcode, ScannerSymbology symbology, String source) {
                scans.add(barcode + " " + symbology);
                return true;
            }
            @Override public boolean isAutoTrigger() { return false; }
            @Override public void onTriggerRelease() { }
            @Override public Context getContext() { return activity; }
        };
        ScannerProfile profile = new ScannerProfileRepository().getProfile(ScannerProfileRepository.DEFAULT_PROFILE);
        CameraXScanner scanner = new CameraXScanner();
        scanner.doScan(receiver, profile);
        shadowOf(Looper.getMainLooper()).idle();

        ProcessCameraProvider camera = ProcessCameraProvider.getInstance(activity).get();
        camera.deliverFrame(frame("5901234123457", 400, 120), 400, 120);
        for (int i = 0; i < 200 && scans.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("5901234123457 EAN_13"), scans);
    }

    @Test
    public void profileSymbologiesDecideWhatIsDecoded() throws Exception {
        byte[] ean = frame("5901234123457", 400, 120);
        ScannerProfile profile = new ScannerProfile("PICKING");
        profile.addEnabledSymbology(ScannerSymbology.QRCode);
        assertNull(CameraXScanner.decode(ean, 400, 120, profile));
        profile.addEnabledSymbology(ScannerSymbology.EAN_13);
        assertEquals("5901234123457", CameraXScanner.decode(ean, 400, 120, profile).getText());
    }
}
