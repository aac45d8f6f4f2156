package com.evdazo.android.comm;

import static com.evdazo.android.comm.CommProject.errors;
import static com.evdazo.android.comm.CommProject.var;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evdazo.android.comm.openid.OpenIDManager;

import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

/**
 * CNJ: login to an OAuth context (password grant against a token endpoint on 127.0.0.1),
 * its state and logout; in the agent, the plug-in disables AppAuth's redirect receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class CommOpenIdInstructionTest {

    private CommTestServer server;

    @Before
    public void setUp() throws Exception {
        CommProject.start();
        server = new CommTestServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File mauth = new File(RuntimeEnvironment.getApplication().getFilesDir(), "idp.mauth");
        Files.write(mauth.toPath(), ("[auth]\nauth_type=oauth20\n[oauth]\nclient_id=agent\nscope=openid api\n"
                + "token_endpoint=http://127.0.0.1:" + server.port() + "/token\n").getBytes("UTF-8"));
        OpenIDManager.registerConfig(activity, mauth);
    }

    @After
    public void tearDown() {
        server.close();
    }

    // The engine runs a project on its own thread; the token answer comes through the main looper.
    private void runOnEngineThread(final String... lines) throws Exception {
        Thread t = new Thread(() -> {
            try {
                CommProject.run(lines);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        while (t.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(20);
        }
    }

    @Test
    public void loginKeepsTheTokensAndLogoutForgetsThem() throws Exception {
        server.respond(200, "application/json",
                "{\"access_token\":\"tok-1\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"ref-1\"}");
        runOnEngineThread("CNJ|idp|LOGIN|alice|pw");
        assertEquals(Collections.emptyList(), errors());
        String form = URLDecoder.decode(server.requests.get(0).bodyText(), "UTF-8");
        assertTrue(form, form.contains("grant_type=password") && form.contains("username=alice") && form.contains("password=pw"));

        runOnEngineThread("CNJ|idp|STATE|@LOGGED|@TOKEN|@REFRESH");
        assertEquals("Y", var("LOGGED"));
        assertEquals("tok-1", var("TOKEN"));
        assertEquals("ref-1", var("REFRESH"));

        runOnEngineThread("CNJ|idp|LOGOUT", "CNJ|idp|STATE|@LOGGED|@TOKEN|@REFRESH");
        assertEquals("N", var("LOGGED"));
        assertEquals(Collections.emptyList(), errors());
    }

    @Test
    public void infoGivesThePayloadOfTheIdToken() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String payload = "{\"iss\":\"https://idp.example\",\"sub\":\"ada?????\",\"aud\":\"agent\",\"exp\":" + (now + 3600)
                + ",\"iat\":" + now + "}";
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String idToken = url.encodeToString("{\"alg\":\"none\"}".getBytes("UTF-8")) + "."
                + url.encodeToString(payload.getBytes("UTF-8")) + ".c2ln";
        server.respond(200, "application/json", "{\"access_token\":\"tok-1\",\"token_type\":\"Bearer\",\"expires_in\":3600,"
                + "\"id_token\":\"" + idToken + "\"}");
        runOnEngineThread("CNJ|idp|LOGIN|alice|pw", "CNJ|idp|INFO|ID_TOKEN|@ID");
        assertEquals(Collections.emptyList(), errors());
        assertEquals(payload, var("ID"));
    }

    @Test
    public void refusedLoginIsAnError() throws Exception {
        server.respond(400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"bad password\"}");
        runOnEngineThread("CNJ|idp|LOGIN|alice|wrong");
        assertEquals(Collections.singletonList("line 1: ERROR 1 Login to 'idp' failed: bad password"), errors());
    }

    @Test
    public void logoutOfAnUnknownContextIsAnError() throws Exception {
        runOnEngineThread("CNJ|nope|LOGOUT");
        assertEquals(Collections.singletonList("line 1: ERROR 1 OAuth context named 'nope' is unknown or not initialized"), errors());
    }

    @Test
    public void inTheAgentTheRegistrationDisablesTheRedirectReceiver() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), RedirectUriReceiverActivity.class)));
    }
}
