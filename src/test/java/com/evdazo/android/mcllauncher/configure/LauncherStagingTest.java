package com.evdazo.android.mcllauncher.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.crypto.MclCrypterImpl;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.LauncherDesktopTest;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.pairing.UnpairDialog;
import com.evdazo.nativeengine.LauncherEngineShadow;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

/**
 * Configure by barcode (CameraXStagingActivity, opened from the desktop's menu): the camera stand-in hands a
 * frame with the configuration QR code, the PIN entered on the PIN pad decrypts it (ConfigurationUtils.decodeQRData)
 * and ConfigurationProgressDialog applies it (ConfigurationAsyncTask).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherEngineShadow.class, LauncherEngineShadow.ShadowAudioService.class,
        LauncherEngineShadow.ShadowKeyChainService.class})
public class LauncherStagingTest {

    private static final String WIFI = "DWN|1\rW=Depot;s3cret;WPA";

    @Before
    public void start() throws Exception {
        LauncherDesktopTest.startDevice();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ProcessCameraProvider.getInstance(app).get().unbindAll(); // the process-wide provider outlives a test's screens
    }

    /** A configuration code: header [U|pinRequired|expiry|crc32|encryption], CR, the configuration encrypted with the PIN. */
    static String payload(String configuration, String pin) {
        CRC32 crc = new CRC32();
        crc.update(configuration.getBytes(StandardCharsets.UTF_8));
        return "[U|Y||" + Long.toHexString(crc.getValue()) + "|1]\r" + new MclCrypterImpl().encrypt(pin, configuration);
    }

    /**
     * Shows the configuration, encrypted with codePin, to the staging screen's camera and enters the PIN on the PIN
     * pad. The encryption's salt is random and ZXing misses a few codes in a hundred (without TRY_HARDER), so the
     * code is encrypted again until its image is one that ZXing reads.
     */
    private CameraXStagingActivity scan(String configuration, String codePin, String pin) throws Exception {
        CameraXStagingActivity activity = open();
        int size = 400;
        byte[] y = new byte[size * size];
        do {
            BitMatrix matrix = new QRCodeWriter().encode(payload(configuration, codePin), BarcodeFormat.QR_CODE, size, size);
            for (int row = 0; row < size; row++) {
                for (int col = 0; col < size; col++) {
                    y[row * size + col] = (byte) (matrix.get(col, row) ? 0 : 255);
                }
            }
        } while (ConfigureDecodeHandler.decode(y, size, size) == null);
        assertTrue(ProcessCameraProvider.getInstance(activity).get().deliverFrame(y, size, size));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog pinPad = ShadowDialog.getLatestDialog();
        int[] digits = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char c : pin.toCharArray()) {
            pinPad.findViewById(digits[c - '0']).performClick(); // the pad's digit buttons append their labels
        }
        pinPad.findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the staging screen from the desktop's menu. */
    static CameraXStagingActivity open() throws Exception {
        MclEngineProxy.GetParameterService().Set("scanner.camera.SDK", "zxing"); // the camera reads codes with ZXing
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        Intent opened = LauncherDesktopTest.menu(desktop, "Staging"); // the desktop's menu opens the staging screen
        assertEquals(CameraXStagingActivity.class.getName(), opened.getComponent().getClassName());
        CameraXStagingActivity activity = Robolectric.buildActivity(CameraXStagingActivity.class, opened).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean configured(String quotedSsid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (quotedSsid.equals(c.SSID)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scannedCodeWithItsPinIsDecryptedAndApplied() throws Exception {
        CameraXStagingActivity activity = scan(WIFI, "1234", "1234");

        await(() -> configured("\"Depot\""));
        assertTrue(activity.configurationProgressDialog.isAdded());
    }

    @Test
    public void codeThatDoesNotDecryptWithThePinShowsTheErrorAndCloses() throws Exception {
        CameraXStagingActivity activity = scan(WIFI, "1234", "9999");

        assertEquals("Wrong PIN code", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(activity.configurationProgressDialog.isAdded());
    }

    @Test
    public void codesThatCannotBeUsedAreRefusedWithTheirReason() throws Exception {
        String[][] cases = {
                {"no header line", "QR code is not valid"},
                {"[U|Y]\rbody", "QR code header is not valid"},
                {"[U|N|1|0|0]\r" + WIFI, "QR code is expired"}, // expired one day after 2017-01-01
                {"[U|N||1|0]\r" + WIFI, "Configuration is corrupted"}, // its CRC-32 is not the configuration's
        };
        for (String[] c : cases) {
            CameraXStagingActivity activity = open();
            activity.handleConfigBytesReceived(c[0], true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            assertFalse(activity.configurationProgressDialog.isAdded());
        }
    }

    @Test
    public void plainCodeWithoutPinIsAppliedWithoutThePinPad() throws Exception {
        CRC32 crc = new CRC32();
        crc.update(WIFI.getBytes(StandardCharsets.UTF_8));
        CameraXStagingActivity activity = open();
        activity.handleConfigBytesReceived("[U|N||" + Long.toHexString(crc.getValue()) + "|0]\r" + WIFI, true);

        await(() -> configured("\"Depot\""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void legacyStagingScreenAppliesACodeItReads() throws Exception {
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get(); // the screens' dimensions
        CRC32 crc = new CRC32();
        crc.update(WIFI.getBytes(StandardCharsets.UTF_8));
        StagingActivity staging = Robolectric.buildActivity(StagingActivity.class).setup().get();
        staging.handleConfigBytesReceived("[U|N||" + Long.toHexString(crc.getValue()) + "|0]\r" + WIFI, true);

        await(() -> configured("\"Depot\""));
        staging.findViewById(R.id.menubutton).performClick(); // the title bar's back button
        assertTrue(staging.isFinishing());
    }

    /** Unpaired, the page after the camera's is manual pairing: its links show and hide the domain; back closes. */
    @Test
    public void pairingPageLinksShowAndHideTheDomainAndBackCloses() throws Exception {
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", null);
        CameraXStagingActivity activity = open();
        View domain = activity.findViewById(R.id.account_domain);

        activity.findViewById(R.id.show_advanced_link).performClick();
        assertEquals(View.VISIBLE, domain.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.show_advanced_link).getVisibility());
        activity.findViewById(R.id.hide_advanced_link).performClick();
        assertEquals(View.INVISIBLE, domain.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_advanced_link).getVisibility());

        activity.findViewById(R.id.menubutton).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Paired, the pages after the camera's are clone and unpairing: the clone button asks the server (ADM_URL_EMP) for
     * the clone code and shows it, or the error popup, whose OK brings the button back; the unpair button asks first.
     */
    @Test
    public void pairedPagesCloneFromTheServerAndAskBeforeUnpairing() throws Exception {
        List<String> answers = new CopyOnWriteArrayList<>(List.of("{}", "{\"return\":{\"code\":\"0\"},\"data\":\""
                + Base64.getEncoder().encodeToString(WIFI.getBytes(StandardCharsets.UTF_8)) + "\"}"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/srv-staging/1/clone", exchange -> {
            byte[] body = answers.remove(0).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "ACME");
        MclEngineProxy.SetNamedVariable("ADM_DEVICE_STATE", "1");
        MclEngineProxy.SetNamedVariable("ADM_EMP_VERSION", null); // not 1.3, which has no clone page
        MclEngineProxy.SetNamedVariable("ADM_URL_EMP", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            CameraXStagingActivity activity = open();
            ViewPager pager = activity.findViewById(R.id.pager);
            pager.setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            View clone = activity.findViewById(R.id.clone_button);
            clone.performClick();
            await(() -> activity.findViewById(R.id.server_error_popup_root) != null); // the first answer has no code
            activity.findViewById(R.id.ok_button).performClick();
            assertNull(activity.findViewById(R.id.server_error_popup_root));
            assertEquals(View.VISIBLE, clone.getVisibility());

            clone.performClick();
            await(() -> ((ImageView) activity.findViewById(R.id.qrbitmap)).getDrawable() != null);
            assertTrue(answers.isEmpty());

            pager.setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            Files.write(new File(FileUtils.getMclBaseDirectory(), "desktop.ini").toPath(), // no PIN protects unpairing
                    "[settings]\nExitPassword=\n".getBytes(StandardCharsets.UTF_8));
            activity.findViewById(R.id.show_unpair_dialog_button).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof UnpairDialog);
        } finally {
            server.stop(0);
            MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", null);
        }
    }
}
