package com.evdazo.android.remotescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.AppDesktopService;
import com.evdazo.android.mcllauncher.jobscheduler.EngineStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    @Test
    public void lanServerLetsInViewersWithTheDesktopPin() throws Exception {
        EngineStartTest.startProgram();
        Application app = RuntimeEnvironment.getApplication();
        File desktopIni = new File(FileUtils.getMclBaseDirectory(), "desktop.ini");
        desktopIni.getParentFile().mkdirs();
        Files.write(desktopIni.toPath(), "[settings]\nExitPassword=4711\n".getBytes(StandardCharsets.UTF_8));
        // the launcher's AppDesktopService checks the pin; Android binds it by its component
        ComponentName desktop = new ComponentName(app.getPackageName(), "com.evdazo.android.mcllauncher.AppDesktopService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(desktop), desktop,
                Robolectric.buildService(AppDesktopService.class).create().get().onBind(new Intent()));
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        Intent intent = new Intent();
        intent.putExtra("mclLauncherPackageName", app.getPackageName());
        intent.putExtra("port", 0);
        ServiceController<RemoteScreenLANServerService> controller =
                Robolectric.buildService(RemoteScreenLANServerService.class, intent).create().startCommand(0, 1);
        IRemoteScreenLANServerService binder = IRemoteScreenLANServerService.Stub.asInterface(
                controller.get().onBind(intent));
        try {
            assertEquals(401, ((HttpURLConnection) new URL("http://127.0.0.1:" + binder.getPort()
                    + "/screen?pin=1234").openConnection()).getResponseCode());
            assertEquals(200, ((HttpURLConnection) new URL("http://127.0.0.1:" + binder.getPort()
                    + "/?pin=4711").openConnection()).getResponseCode());
            assertEquals(1, binder.getSessionCount());
        } finally {
            controller.destroy();
            desktopIni.delete();
        }
    }
}
