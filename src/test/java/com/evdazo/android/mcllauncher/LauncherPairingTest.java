package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.pairing.LoaderIniWatcher;
import com.evdazo.android.mcllauncher.pairing.Pin48CheckThreadFromProgressDialog;
import com.evdazo.nativeengine.LauncherEngineShadow;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.Credentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pairing (PairingActivity, RequestPinDialog, PinRequestAsynchTask, PinCheckAsyncTask) against a staging server on
 * 127.0.0.1 that the "Staging.Host" parameter points at: the server hands a PIN, then answers the PIN check with
 * the account once that PIN was entered on its side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherEngineShadow.class, LauncherEngineShadow.ShadowAudioService.class,
        LauncherEngineShadow.ShadowKeyChainService.class})
public class LauncherPairingTest {

    private HttpServer server;
    private String host;
    /** The PIN the server hands out, and the one entered on the server (the one it accepts). */
    private volatile String handedPin = "12345678";
    private volatile String enteredPin = "12345678";
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        LauncherDesktopTest.startDevice();
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            requests.add(path + " " + body);
            String answer = null;
            if (path.equals("/md2/srv-staging/1/devref")) {
                answer = handedPin == null ? "{}" : "{\"pin\":\"" + handedPin + "\"}";
            } else if (path.equals("/md2/srv-staging/1/pincheck") && body.contains("\"pin\":\"" + enteredPin + "\"")) {
                answer = "{\"acc.code\":\"ACME\",\"acc.pwd\":\"secret\",\"acc.domain\":\"" + host + "\"}";
            }
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 403 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", null);
        MclEngineProxy.GetParameterService().Set("Staging.Host", (String) null);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return b.toString("UTF-8");
    }

    /**
     * Opens the pairing screen, with "Staging.Host" naming the test server; its PIN request and PIN check
     * (AsyncTasks) run once the screen is up.
     */
    private PairingActivity pair() throws Exception {
        List<Runnable> queued = new CopyOnWriteArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        MclEngineProxy.GetParameterService().Set("Staging.Host", host);
        PairingActivity activity = Robolectric.buildActivity(PairingActivity.class).setup().get();
        for (int i = 0; i < 100 && !queued.isEmpty(); i++) {
            queued.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void serverAcceptingTheShownPinPairsTheDevice() throws Exception {
        PairingActivity activity = pair();

        assertTrue(CloudUtils.isPaired());
        assertEquals("ACME", CloudUtils.getCurrentAccountCode());
        assertEquals(host, MclEngineProxy.GetNamedVariable("ADM_DOMAIN"));
        assertEquals("digest:ACME:secret", LauncherEngineShadow.KEYS.get("HTTP|127.0.0.1:" + server.getAddress().getPort()));
        assertEquals(activity.getString(R.string.pairing_success),
                ((TextView) activity.findViewById(R.id.pinCodeText)).getText().toString());
        assertTrue(requests.get(1).contains("\"pin\":\"12345678\""));
    }

    @Test
    public void serverRefusingThePinLeavesTheDeviceUnpaired() throws Exception {
        enteredPin = "87654321";
        PairingActivity activity = pair();

        assertFalse(CloudUtils.isPaired());
        TextView error = activity.findViewById(R.id.errorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("There was an error during requesting a PIN code for this device", error.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.requestPinCode).getVisibility());
    }

    @Test
    public void answerWithoutPinIsAnErrorAndChecksNothing() throws Exception {
        handedPin = null;
        PairingActivity activity = pair();

        assertFalse(CloudUtils.isPaired());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorMessage).getVisibility());
        assertEquals(1, requests.size());
    }

    @Test
    public void stagingRequestCarriesTheDeviceUtcTime() throws Exception {
        handedPin = null; // the PIN request only
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        long before = System.currentTimeMillis() / 1000 * 1000;
        try {
            pair();
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        String body = requests.get(0).substring(requests.get(0).indexOf(' ') + 1);
        String dtm = (String) new com.fasterxml.jackson.databind.ObjectMapper().readValue(body, java.util.Map.class).get("dtm");
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyyMMddHHmmss"); // PGD's form
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long sent = utc.parse(dtm).getTime();
        assertTrue(dtm, sent >= before && sent <= System.currentTimeMillis());
    }

    @Test
    public void accountPasswordWithAColonReachesTheHttpClientsWhole() {
        assertTrue(AppLauncherActivityWithMenu.persistAccountInfo("ACME", "se:cret", "acme.mcl4e.com"));
        Credentials credentials = CommPlugin.getCredentialsProvider()
                .getCredentials(new AuthScope("acme.mcl4e.com", 443, null, "digest"));
        assertEquals("ACME", credentials.getUserPrincipal().getName());
        assertEquals("se:cret", credentials.getPassword());
    }

    @Test
    public void unpairingRemovesTheAccountCredentials() {
        assertTrue(AppLauncherActivityWithMenu.persistAccountInfo("ACME", "secret", host));
        assertTrue(CloudUtils.isPaired());
        String key = "HTTP|127.0.0.1:" + server.getAddress().getPort();
        assertEquals("digest:ACME:secret", LauncherEngineShadow.KEYS.get(key));

        UnpairingActivity activity = Robolectric.buildActivity(UnpairingActivity.class).setup().get();
        activity.findViewById(R.id.showUnpairDialogButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(LauncherEngineShadow.KEYS.get(key));
        assertFalse(CloudUtils.isPaired());
        assertEquals(Html.fromHtml(activity.getString(R.string.unpairing_info)).toString(),
                ((TextView) activity.findViewById(R.id.infoText)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.showUnpairDialogButton).getVisibility());
    }

    /** The proxy setting (PROXY.Server), through which the code's staging hosts reach the test server. */
    private static void proxy(String setting) {
        MclEngineProxy.GetParameterService().Set("PROXY.Server", setting);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void manualPairingThreadAuthenticatesWithAJwtAndGetsTheConfiguration() throws Exception {
        proxy("http=" + host.substring("http://".length()));
        List<String> authorizations = new CopyOnWriteArrayList<>();
        server.createContext("/md2/srv-staging/1/manualPairing", exchange -> {
            String body = read(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            authorizations.add(String.valueOf(auth));
            boolean rightPin = body.contains("\"pin\":\"12345678\"") && "ACME".equals(exchange.getRequestHeaders().getFirst("MCL-Account"));
            byte[] answer = ("{\"data\":\"" + java.util.Base64.getEncoder().encodeToString("STG|1".getBytes(StandardCharsets.UTF_8)) + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            int status = auth == null ? 401 : rightPin ? 200 : 403;
            exchange.sendResponseHeaders(status, status == 200 ? answer.length : -1);
            if (status == 200) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        try {
            Pin48CheckThreadFromProgressDialog check = new Pin48CheckThreadFromProgressDialog("ACME", "1234 5678", "ACME.mcl4e.com", "http");
            check.start();
            check.join(20000);

            assertTrue(check.CONFIG_PRESENT.get());
            assertEquals("STG|1", new String(check.getConfigBytes(), StandardCharsets.UTF_8));
            assertEquals("null", authorizations.get(0));
            String[] jwt = authorizations.get(1).substring("Bearer ".length()).split("\\.");
            assertEquals(3, jwt.length);
            assertTrue(new String(android.util.Base64.decode(jwt[1], android.util.Base64.URL_SAFE)).contains("\"sub\":\"ACME\""));
        } finally {
            proxy("NONE");
        }
    }

    @Test
    public void loaderIniRegistersTheDeviceWithItsAccount() throws Exception {
        // the staging server is reached through the proxy setting (PROXY.Server): LoaderIniWatcher names its host
        proxy("http=" + host.substring("http://".length()));
        List<String> headers = new CopyOnWriteArrayList<>();
        server.createContext("/md2/srv-staging/3/stage", exchange -> {
            requests.add(exchange.getRequestURI() + " " + read(exchange.getRequestBody()));
            headers.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestHeaders().getFirst("site_id"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        File loaderIni = new File(FileUtils.getMclBaseDirectory(), "loader.ini");
        Files.write(loaderIni.toPath(), ("[REGISTRATION]\nAccount=ACME\nAuthenticationPW=secret\nAddress=" + host
                + "\nProtocol=http\nSiteID=depot7\n").getBytes(StandardCharsets.UTF_8));
        try {
            new LoaderIniWatcher().run(); // as the desktop starts it: runs until the device is paired

            assertTrue(CloudUtils.isPaired());
            assertEquals("ACME", CloudUtils.getCurrentAccountCode());
            assertFalse(loaderIni.exists());
            assertTrue(requests.get(0), requests.get(0).startsWith("http://acme.mcl4e.com/md2/srv-staging/3/stage?mode=0 "));
            assertTrue(requests.get(0), requests.get(0).contains("\"account\":\"ACME\""));
            assertEquals("acme.mcl4e.com depot7", headers.get(0).toLowerCase());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Registration complete", ShadowToast.getTextOfLatestToast());
        } finally {
            proxy("NONE");
        }
    }
}
