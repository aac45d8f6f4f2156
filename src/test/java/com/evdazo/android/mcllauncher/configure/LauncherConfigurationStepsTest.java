package com.evdazo.android.mcllauncher.configure;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony.Carriers;
import android.widget.EditText;
import android.widget.TextView;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.AppLauncherConfig;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.LauncherDesktopTest;
import com.evdazo.android.mcllauncher.MclApplicationsManager;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.observer.ConfigFileObserver;
import com.evdazo.android.mcllauncher.pairing.Pin48CheckThreadFromProgressDialog;
import com.evdazo.manager.AppManager;
import com.evdazo.nativeengine.LauncherEngineShadow;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

/**
 * The configuration steps (ConfigurationAsyncTask) run from the staging screen's dialog or from a .mcfg file of the
 * install folder (ConfigFileObserver). The staging server is on 127.0.0.1: the codes' A lines and the "Staging.Host"
 * parameter name it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherEngineShadow.class, LauncherEngineShadow.ShadowAudioService.class,
        LauncherEngineShadow.ShadowKeyChainService.class})
public class LauncherConfigurationStepsTest {

    private HttpServer server;
    private String host;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** The configuration code the server hands to the manual pairing check; none: it refuses. */
    private volatile String handed;

    @Before
    public void start() throws Exception {
        new LauncherStagingTest().start();
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            String answer = path.endsWith("/devref") ? "{\"pin\":\"12345678\"}"
                    : !path.endsWith("/manualPairing") ? "{}"
                    : handed == null ? null : "{\"data\":\"" + Base64.getEncoder().encodeToString(handed.getBytes(UTF_8)) + "\"}";
            exchange.sendResponseHeaders(answer == null ? 403 : 200, answer == null ? -1 : answer.length());
            if (answer != null) {
                exchange.getResponseBody().write(answer.getBytes(UTF_8));
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", null);
        new File(FileUtils.getMclBaseDirectory(), "desktop.ini").delete();
        AppLauncherConfig.getConfig().clear();
        MclAndroidApplication.resetPinValidityTimeout();
        for (String name : new String[] {"Staging.Host", "Desktop.Orientation", "PowerManager.ScreenTimeout", "Desktop.Title"}) {
            MclEngineProxy.GetParameterService().Set(name, (String) null);
        }
    }

    /** A configuration code without PIN, as a .mcfg file or a plain scanned code holds it. */
    private static String plain(String configuration) {
        CRC32 crc = new CRC32();
        crc.update(configuration.getBytes(UTF_8));
        return "[U|N||" + Long.toHexString(crc.getValue()) + "|0]\r" + configuration;
    }

    /** Drops the configuration in the install folder as a .mcfg file and lets ConfigFileObserver apply it: its report. */
    private static String applyFile(String configuration) throws Exception {
        File install = FileUtils.getMCLInstallDirectory();
        install.mkdirs();
        Files.write(new File(install, "staging.mcfg").toPath(), plain(configuration).getBytes(UTF_8));
        assertTrue(ConfigFileObserver.scanInstallDir(new AtomicBoolean(false)));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The staging screen's pairing page with the account code typed and its button tapped. */
    private CameraXStagingActivity pairManually(String accountCode) throws Exception {
        CameraXStagingActivity staging = LauncherStagingTest.open();
        MclEngineProxy.GetParameterService().Set("Staging.Host", host);
        ((EditText) staging.findViewById(R.id.account_code)).setText(accountCode);
        staging.findViewById(R.id.manualPairing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return staging;
    }

    private static String dialogText(CameraXStagingActivity staging) {
        return ((TextView) staging.configurationProgressDialog.getDialog().findViewById(R.id.stepText)).getText().toString();
    }

    @Test
    public void scannedStagingCodeKeepsTheAccountAndTheUnpairingPageDropsIt() throws Exception {
        CameraXStagingActivity staging = LauncherStagingTest.open();
        staging.handleConfigBytesReceived(plain("STG|1\rA=" + host + ";ACME;secret;KEY;1"), true);
        LauncherStagingTest.await(CloudUtils::isPaired);
        assertEquals("ACME", CloudUtils.getCurrentAccountCode());
        assertTrue(requests.toString(), requests.get(0).contains("\"stagingKey\":\"KEY\""));

        // paired: the staging screen's last page unpairs, after the desktop's PIN (UnpairDialog, then UNPAIRING|1)
        Files.write(new File(FileUtils.getMclBaseDirectory(), "desktop.ini").toPath(), "[settings]\nExitPassword=2468\n".getBytes(UTF_8));
        CameraXStagingActivity unpairing = LauncherStagingTest.open();
        unpairing.findViewById(R.id.show_unpair_dialog_button).performClick();
        Dialog pinPad = ShadowDialog.getLatestDialog();
        ((EditText) pinPad.findViewById(R.id.editText2)).setText("2468");
        pinPad.findViewById(R.id.btnOK).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LauncherStagingTest.await(() -> !CloudUtils.isPaired());
        assertEquals("", MclEngineProxy.GetNamedVariable("ADM_URL_EMP"));
    }

    @Test
    public void manualPairingShowsThePinAndAppliesTheConfigurationTheServerHands() throws Exception {
        handed = LauncherStagingTest.payload("STG|1\rA=" + host + ";ACME;secret;;1", "12345678");
        CameraXStagingActivity staging = pairManually("12345678");

        LauncherStagingTest.await(() -> dialogText(staging).contains("12345678"));
        SharedPreferences pin = staging.getSharedPreferences("PIN", Context.MODE_PRIVATE);
        assertEquals("12345678", pin.getString("pinCode", null));
        assertTrue(pin.getLong("pinEndTime", 0) > System.currentTimeMillis());
        LauncherStagingTest.await(CloudUtils::isPaired); // the check asks every 5 s
        assertEquals("ACME", CloudUtils.getCurrentAccountCode());
        assertTrue(requests.toString(), requests.get(1).startsWith("/md2/srv-staging/1/manualPairing ")
                && requests.get(1).contains("\"account\":\"12345678\""));
    }

    @Test
    public void manualPairingWithoutAccountCodeFailsBeforeAskingForAPin() throws Exception {
        CameraXStagingActivity staging = pairManually("");

        LauncherStagingTest.await(() -> dialogText(staging).contains("Configuration FAILED."));
        assertTrue(requests.toString(), requests.isEmpty());
    }

    @Test
    public void cancellingTheManualPairingStopsItsCheck() throws Exception {
        CameraXStagingActivity staging = pairManually("12345678"); // the server hands nothing
        LauncherStagingTest.await(() -> dialogText(staging).contains("12345678"));

        staging.configurationProgressDialog.getDialog().findViewById(R.id.cancelConfig).performClick();
        LauncherStagingTest.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof Pin48CheckThreadFromProgressDialog));
        assertTrue(staging.isFinishing());
        assertFalse(CloudUtils.isPaired());
    }

    @Test
    public void setFileWritesTheEngineParametersThatTheDesktopReadsOnResume() throws Exception {
        ActivityController<DesktopActivity> desktop = Robolectric.buildActivity(DesktopActivity.class).setup();
        assertEquals("Configuration complete", applyFile(
                "SET|1\rP=Desktop.Orientation;Landscape;PowerManager.ScreenTimeout;45;Desktop.Title;North\\;South"));
        assertEquals("North;South", MclEngineProxy.GetParameterService().Get("Desktop.Title", null));

        desktop.pause().resume(); // the desktop resets the parameter service and reads them
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, desktop.get().getRequestedOrientation());
        assertEquals(45000, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("North;South", MclEngineProxy.GetParameterService().Get("Desktop.Title", null));
    }

    @Test
    public void copyFileCopiesTheNamedFileAndFailsWithoutIt() throws Exception {
        Files.write(new File(FileUtils.getMCLInstallDirectory(), "depot.ini").toPath(), "[Depot]\nId=7\n".getBytes(UTF_8));

        assertEquals("Configuration complete", applyFile("CPF|1\rF=<INSTALL>/depot.ini;<MCL>/config/depot.ini"));
        File copy = new File(MclEngineProxy.GetFileLocation("<MCL>/config/depot.ini"));
        assertEquals("[Depot]\nId=7\n", new String(Files.readAllBytes(copy.toPath()), UTF_8));
        assertEquals("Configuration FAILED.", applyFile("CPF|1\rF=<INSTALL>/missing.ini;<MCL>/config/missing.ini"));
    }

    @Test
    public void appFileStartsTheNamedApplication() throws Exception {
        LauncherDesktopTest.app("stock", "Stock", "STK");
        MclApplicationsManager.getInstance().getAllExistingApplications(true); // as the desktop shows it

        assertEquals("Configuration complete", applyFile("APP|1\rN=Stock"));
        assertEquals("stock", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra("com.evdazo.mclapp.name"));
        MclApplicationsManager.getInstance().markMclAppAsStopped();
        assertEquals("Configuration FAILED.", applyFile("APP|1\rN=Nowhere"));
    }

    @Test
    public void wifiCodeWithOnlyTheSsidJoinsItsOpenNetwork() throws Exception {
        assertEquals("Configuration complete", applyFile("DWN|1\rW=Cafe"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
            if ("\"Cafe\"".equals(network.SSID)) {
                assertTrue(network.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
                assertFalse(network.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
                return;
            }
        }
        throw new AssertionError("Cafe is not configured");
    }

    @Test
    public void proxyCredentialsGoToTheDeviceManagerWhichSaysWhetherItCan() throws Exception {
        String wifi = "DWN|1\rW=Depot;s3cret;WPA\rWP=proxy.depot;3128\rWPA=jdoe;pw";
        assertEquals("Not supported on this device", applyFile(wifi)); // this device's manager has no proxy authentication

        List<String> proxies = new ArrayList<>();
        AbstractAppManager manager = AbstractAppManager.getManager();
        AbstractAppManager accepting = new AppManager() {
            @Override
            public boolean configureGlobalProxy(String proxy, int port, String username, String password, String exceptions, String pac) {
                proxies.add(proxy + ":" + port + " " + username + " " + password);
                return true;
            }
        };
        accepting.initialize(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(AbstractAppManager.class, "INSTANCE", accepting);
        try {
            assertEquals("Configuration complete", applyFile(wifi));
            assertEquals("[proxy.depot:3128 jdoe pw]", proxies.toString());
        } finally {
            ReflectionHelpers.setStaticField(AbstractAppManager.class, "INSTANCE", manager);
        }
    }

    /** Stand-in for the device's telephony carriers provider: its APNs (content://telephony/carriers) and preferapn. */
    public static class CarriersProvider extends ContentProvider {
        private final List<ContentValues> apns = new ArrayList<>();
        private long preferred = -1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            apns.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, apns.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            long id = values.getAsLong("apn_id");
            if (!uri.getPath().endsWith("/preferapn") || id < 1 || id > apns.size()) {
                return 0;
            }
            preferred = id;
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Carriers._ID, Carriers.NAME, Carriers.APN, Carriers.NUMERIC});
            for (int id = 1; id <= apns.size(); id++) {
                if (!uri.getPath().endsWith("/preferapn") || id == preferred) {
                    ContentValues apn = apns.get(id - 1);
                    cursor.addRow(new Object[] {id, apn.get(Carriers.NAME), apn.get(Carriers.APN), apn.get(Carriers.NUMERIC)});
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void cellularFileAddsTheApnAndMakesItPreferred() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "telephony";
        Robolectric.buildContentProvider(CarriersProvider.class).create(info);

        assertEquals("Configuration complete", applyFile("DWN|1\rC=Depot data;internet.depot;208;01;jdoe;pw"));
        try (Cursor apn = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null)) {
            assertTrue(apn.moveToFirst());
            assertEquals("internet.depot", apn.getString(apn.getColumnIndexOrThrow(Carriers.APN)));
            assertEquals("20801", apn.getString(apn.getColumnIndexOrThrow(Carriers.NUMERIC)));
        }
    }
}
