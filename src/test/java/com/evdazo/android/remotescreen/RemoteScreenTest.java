package com.evdazo.android.remotescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {

    @Test
    public void lanServerServesItsPageWithTheSubstitutions() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("mclLauncherPackageName", RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("port", 0);
        intent.putExtra("secure", false);
        intent.putExtra("deviceName", "DEV1");
        intent.putExtra("platformCode", "PLT");
        ServiceController<RemoteScreenLANServerService> controller =
                Robolectric.buildService(RemoteScreenLANServerService.class, intent).create().startCommand(0, 1);
        IRemoteScreenLANServerService binder = IRemoteScreenLANServerService.Stub.asInterface(
                controller.get().onBind(intent));
        try {
            assertTrue(binder.isRunning());
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    "http://127.0.0.1:" + binder.getPort() + "/?mode=x").openConnection();
            assertEquals(200, connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            String page = out.toString("UTF-8");
            assertTrue(page, page.contains("src=\"stream?random="));
            assertTrue(page, page.contains("&mode=x"));
            assertTrue(page, page.contains("scriptview.js"));
            assertTrue(page, page.contains("PLT.png"));
            assertEquals(1, binder.getSessionCount());
        } finally {
            controller.destroy();
        }
    }
    @Test
    public void lanServerRefusesViewersWithoutValidPin() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("mclLauncherPackageName", RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("port", 0);
        ServiceController<RemoteScreenLANServerService> controller =
                Robolectric.buildService(RemoteScreenLANServerService.class, intent).create().startCommand(0, 1);
        IRemoteScreenLANServerService binder = IRemoteScreenLANServerService.Stub.asInterface(
                controller.get().onBind(intent));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    "http://127.0.0.1:" + binder.getPort() + "/screen?pin=1234").openConnection();
            assertEquals(401, connection.getResponseCode());
            assertEquals(0, binder.getSessionCount());
        } finally {
            controller.destroy();
        }
    }
}
