package com.evdazo.android.runtimecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.commonsplugin.PluginsProjectRunner;
import com.evdazo.android.engine.IAppLauncher;
import com.evdazo.android.engine.dto.IAppStatus;
import com.evdazo.intent.Const;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.util.List;

/** The runtime controller's instructions run from project files through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeControllerPluginTest {

    private Context context;

    @Before
    public void registerPlugins() {
        context = PluginsProjectRunner.registerPlugins();
    }

    @After
    public void endProcess() {
        PluginsProjectRunner.endProcess();
    }

    /** The engine package and its AppLauncherService, which the runtime controller binds to. */
    private void installEngine() {
        PackageInfo engine = new PackageInfo();
        engine.packageName = Const.getEnginePackageName();
        shadowOf(context.getPackageManager()).installPackage(engine);
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(engine.packageName, "com.evdazo.android.engine.AppLauncherService"),
                new IAppLauncher.Stub() {
                    @Override
                    public String getInfo(String key) {
                        return "info of " + key;
                    }

                    @Override
                    public void getStatus(String app, IAppStatus status) {
                        status.mName = app;
                        status.mVersion = "4.1";
                        status.mStartTime = "1000";
                        status.mUpTime = "25";
                    }

                    @Override
                    public boolean isAppLauncherUIStarted() {
                        return true;
                    }

                    @Override
                    public void killApp() {
                    }
                });
    }

    private ShadowDevicePolicyManager devicePolicy() {
        return shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE));
    }

    @Test
    public void zccReadsEngineInformationIntoVariables() throws Exception {
        installEngine();
        assertTrue(PluginsProjectRunner.run("ZCC|VERSION|@VER|STATE|@STATE"));
        assertEquals("info of VERSION", NativeEngine.variable("VER"));
        assertEquals("info of STATE", NativeEngine.variable("STATE"));
    }

    @Test
    public void zrtStatusDescribesTheApplication() throws Exception {
        installEngine();
        assertTrue(PluginsProjectRunner.run("ZRT|A|STATUS|ORDERS|@ST", "ZRT|B|STATUS|ORDERS|@OTHER"));
        assertEquals("ORDERS;4.1;1000;25;!", NativeEngine.variable("ST"));
        assertEquals(null, NativeEngine.variable("OTHER"));
        assertTrue(NativeEngine.errors().toString(), NativeEngine.errors().isEmpty());
    }

    @Test
    public void skgSetsAndClearsThePinAndSwpWipes() throws Exception {
        installEngine();
        assertTrue(PluginsProjectRunner.run("SKG|S|2468"));
        assertEquals("2468", devicePolicy().getLastSetPassword());
        assertTrue(PluginsProjectRunner.run("SKG|C"));
        assertEquals("", devicePolicy().getLastSetPassword());

        assertTrue(PluginsProjectRunner.run("SWP"));
        assertEquals(1, devicePolicy().getWipeCalledTimes());
    }

    @Test
    public void withoutTheEngineInstalledTheAppLauncherIsUnreachable() throws Exception {
        PluginsProjectRunner.run("ZRT|A|STATUS|ORDERS|@ST");
        assertEquals("[line 1: ERROR 1 AppLauncher not reachable]", NativeEngine.errors().toString());
        assertEquals("!", NativeEngine.variable("ST"));
    }

    @Test
    public void zrtDisplayShowsTheScriptsTextInTheNotification() throws Exception {
        installEngine();
        assertTrue(PluginsProjectRunner.run("ZRT|A|DISPLAY|Inventory done"));
        // the application's notifier (AgentNotifier) posts it
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Inventory done", shadowOf(posted.get(0)).getContentText());
    }

    @Test
    public void zrtStatusOfTheAppLauncherNeedsNoEngine() throws Exception {
        MclAndroidApplication.appDesktopRunning = false;
        PluginsProjectRunner.run("ZRT|A|STATUS|APL|@ST");
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        assertTrue(NativeEngine.variable("ST"), NativeEngine.variable("ST").startsWith("AppLauncher;" + version + ";"));
        assertEquals("[line 1: ERROR 1 AppDesktop is not running]", NativeEngine.errors().toString());
    }
}
