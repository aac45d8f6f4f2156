package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.jobscheduler.LauncherProgram;
import com.evdazo.remotescreen.ScreenshotUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The desktop's services, bound by class name as the remote screen server and the job service bind them, and the
 * remote screen control service that the BSS instruction starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherServicesTest {

    private Application app;
    private IBinder bound;
    private File desktopIni;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LauncherProgram.start();
        desktopIni = new File(FileUtils.getMclBaseDirectory(), "desktop.ini");
    }

    @After
    public void tearDown() {
        desktopIni.delete();
        AppLauncherConfig.getConfig().clear();
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "");
        ScreenshotUtils.setActivity(null);
    }

    /** Binds by class name as the callers do; the bind reaches the service the test created from the manifest. */
    private IBinder bind(Class<? extends android.app.Service> service) {
        ComponentName cn = new ComponentName(app.getPackageName(), service.getName());
        assertNotNull(app.getPackageManager().resolveService(new Intent().setComponent(cn), 0));
        Intent intent = new Intent().setComponent(cn);
        shadowOf(app).setComponentNameAndServiceForBindService(cn, Robolectric.setupService(service).onBind(intent));
        assertTrue(app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(bound);
        return bound;
    }

    @Test
    public void appDesktopServiceChecksTheRemoteViewersCredentials() throws Exception {
        Files.write(desktopIni.toPath(), "[settings]\nExitPassword=2468\n".getBytes(StandardCharsets.UTF_8));
        Map<String, String> pairing = new HashMap<>();
        pairing.put("account", "ACME");
        MclEngineProxy.ProcessPairing(pairing, "");

        IAppDesktop desktop = IAppDesktop.Stub.asInterface(bind(AppDesktopService.class));
        assertTrue(desktop.isValid("2468"));
        assertFalse(desktop.isValid("1357"));
        assertFalse(desktop.isValid(""));
        assertEquals("ACME", desktop.getAccountCode());
        assertFalse(desktop.isKioskMode());
        assertNull(desktop.getRunningApp());
    }

    @Test
    public void screenshotProviderServesTheDesktopScreen() throws Exception {
        IScreenshotProvider provider = IScreenshotProvider.Stub.asInterface(bind(AppDesktopScreenshotProviderService.class));
        assertFalse(provider.ready()); // no desktop shown yet

        Activity desktop = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenshotUtils.setActivity(desktop);
        assertTrue(provider.ready());
        int[] dim = new int[2];
        byte[] image = provider.getImage(dim);
        assertNotNull(image);
        assertTrue(image.length > 0);
    }

    @Test
    public void remoteScreenControlStartsAndStopsTheLanServer() {
        Intent start = new Intent("com.evdazo.android.ACQUISITION_START")
                .setComponent(new ComponentName(app, RemoteScreenControlService.class))
                .putExtra("mode", "SERVER").putExtra("port", 8099).putExtra("control", "Y");
        assertNotNull(app.getPackageManager().resolveService(start, 0)); // BSS starts it by class name
        RemoteScreenControlService control = Robolectric.buildService(RemoteScreenControlService.class, start)
                .create().startCommand(0, 1).get();

        Intent server = shadowOf(app).getNextStartedService();
        assertEquals("com.evdazo.android.remotescreen.RemoteScreenLANServerService", server.getComponent().getClassName());
        assertEquals(8099, server.getIntExtra("port", -1));
        assertTrue(server.getBooleanExtra("controlEnabled", false));
        assertEquals(6, server.getStringExtra("password").length()); // a random pin: authentication is required

        control.onStartCommand(new Intent("com.evdazo.android.ACQUISITION_STOP").putExtra("mode", "SERVER"), 0, 2);
        assertEquals("com.evdazo.android.remotescreen.RemoteScreenLANServerService",
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
