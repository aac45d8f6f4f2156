package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.mcllauncher.events.AppLauncherEventManager;
import com.evdazo.android.mcllauncher.events.AppLauncherEventReceiver;
import com.evdazo.android.mcllauncher.events.MclAppEventReceiver;
import com.evdazo.android.mcllauncher.jobscheduler.LauncherProgram;
import com.evdazo.listener.MclAppLifecycleListener;
import com.evdazo.util.EventLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The launcher's receivers react to the broadcasts their code checks for. */
@RunWith(RobolectricTestRunner.class)
public class LauncherReceiversTest {

    private Application app;
    private final List<Intent> answers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LauncherProgram.start();
    }

    @After
    public void tearDown() {
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "");
        DesktopActivity.paused = true;
        AppLauncherEventManager.getInstance().resetEvents(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        idle();
    }

    /**
     * Android hands a broadcast with data to the manifest receivers whose filters match it; Robolectric's receivers
     * from the manifest only know their actions: resolve the receivers through the package manager (the manifest's
     * full filters) and deliver as the system does.
     */
    private List<String> deliver(Intent intent) throws Exception {
        intent.setPackage(app.getPackageName());
        List<String> receivers = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            receivers.add(info.activityInfo.name);
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        idle();
        return receivers;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static String lastEvent() throws Exception {
        String[] lines = read((File) ReflectionHelpers.getField(EventLogger.MAIN, "logFile")).split("\n");
        return lines[lines.length - 1];
    }

    /** A file that another app (a deploy tool) hands over with a content Uri of its own provider. */
    private Uri contentUri(String name, String content) {
        Uri uri = Uri.parse("content://com.example.deploytool.files/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new java.io.ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    @Test
    public void deployReceiverCopiesThePackageAndTheSettings() throws Exception {
        assertEquals("[" + DeployReceiver.class.getName() + "]",
                deliver(new Intent("com.evdazo.DEPLOY_PDK", contentUri("stock.pdk", "PDK"))).toString());
        assertEquals("PDK", read(new File(MclEngineProxyHelper.resolvePathOrAlias("<INSTALL>/stock.pdk"))));

        new File(MclEngineProxyHelper.resolvePathOrAlias("<MCL>/system")).mkdirs(); // the engine's settings folder
        deliver(new Intent("com.evdazo.UPDATE_SETTINGS", contentUri("_.cpf", "CPF")));
        assertEquals("CPF", read(new File(MclEngineProxyHelper.resolvePathOrAlias("<MCL>/system/_.cpf"))));

        // any other name: the "type" extra says which settings file, device settings by default
        deliver(new Intent("com.evdazo.UPDATE_SETTINGS", contentUri("settings.bin", "DPF")).putExtra("type", "xyz"));
        assertEquals("DPF", read(new File(MclEngineProxyHelper.resolvePathOrAlias("<MCL>/system/_.dpf"))));
    }

    @Test
    public void eventLoggerReceiverLogsOtherAppsEvents() throws Exception {
        send(new Intent("com.evdazo.android.EVENT_LOG").putExtra("source", "SCN").putExtra("type", "E")
                .putExtra("subtype", "READ_FAIL").putExtra("data", "\"Code\":\"7\""));
        assertTrue(lastEvent(), lastEvent().endsWith("|SCN|E|READ_FAIL|1|\"Code\":\"7\""));

        send(new Intent("com.evdazo.android.EVENT_LOG")); // missing extras: placeholders
        assertTrue(lastEvent(), lastEvent().endsWith("|?|?|?|1|?"));
    }

    @Test
    public void infoReceiverAnswersWithThePairing() throws Exception {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("com.evdazo.android.launcher.configdata"));

        send(new Intent(MclInfoBroadcastReceiver.ACTION));
        assertFalse(answers.get(0).getBooleanExtra("paired", true));

        Map<String, String> pairing = new HashMap<>();
        pairing.put("account", "ACME");
        pairing.put("device_name", "truck-7");
        MclEngineProxy.ProcessPairing(pairing, "");
        send(new Intent(MclInfoBroadcastReceiver.ACTION));
        Intent answer = answers.get(1);
        assertTrue(answer.getBooleanExtra("paired", false));
        assertEquals("ACME", answer.getStringExtra("accountCode"));
        assertEquals("truck-7", answer.getStringExtra("deviceName"));

        // only apps holding the agent's signature permission may ask, and only they get the answer
        assertEquals(MclInfoBroadcastReceiver.PERMISSION, app.getPackageManager()
                .getReceiverInfo(new ComponentName(app, MclInfoBroadcastReceiver.class), 0).permission);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
                app.getPackageManager().getPermissionInfo(MclInfoBroadcastReceiver.PERMISSION, 0).getProtection());
        List<String> permissions = new ArrayList<>();
        new MclInfoBroadcastReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public void sendBroadcast(Intent intent) {
                permissions.add(null);
            }

            @Override
            public void sendBroadcast(Intent intent, String receiverPermission) {
                permissions.add(receiverPermission);
            }
        }, new Intent(MclInfoBroadcastReceiver.ACTION));
        assertEquals(Collections.singletonList(MclInfoBroadcastReceiver.PERMISSION), permissions);
    }

    @Test
    public void appStartAndEndReachTheDesktop() throws Exception {
        // registered as DesktopActivity.onCreate registers it
        AppLauncherApplicationsConfig.init(null);
        IntentFilter filter = new IntentFilter("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
        filter.addAction("com.evdazo.android.mclapp.action.ACTION_MCLAPP_START");
        MclAppEventReceiver receiver = new MclAppEventReceiver(NamedVariableProvider.isLogged());
        app.registerReceiver(receiver, filter);
        List<String> lifecycle = new ArrayList<>();
        MclAppLifecycleListener listener = new MclAppLifecycleListener() {
            @Override
            public void onStart() {
                lifecycle.add("start");
            }

            @Override
            public void onTerminate() {
                lifecycle.add("end");
            }
        };
        MclApplicationsManager.getInstance().addMclAppLifecycleListener(listener);
        try {
            send(new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_START").putExtra("com.evdazo.mclapp.name", "stock"));
            assertTrue(lastEvent(), lastEvent().endsWith("|DSK|D|APP_STARTED|1|\"App_Name\":\"stock\""));

            send(new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE").putExtra("com.evdazo.mclapp.name", "stock"));
            assertEquals("[start, end]", lifecycle.toString());
            assertTrue(lastEvent(), lastEvent().endsWith("|DSK|D|APP_ENDED|1|\"App_Name\":\"stock\""));
            assertEquals(DesktopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            MclApplicationsManager.getInstance().removeMclAppLifecycleListener(listener);
            app.unregisterReceiver(receiver);
        }
    }

    @Test
    public void timerEventAlarmStartsItsApp() throws Exception {
        File appDir = new File(FileUtils.getMclAppsDirectory(), "stock");
        appDir.mkdirs();
        Files.write(new File(appDir, "_.inf").toPath(),
                "[INFO]\nCode=stock\nName=Stock\n[APP_EXEC]\nAction=Run\n".getBytes(StandardCharsets.UTF_8));
        File desktopIni = new File(FileUtils.getMclBaseDirectory(), "desktop.ini");
        Files.write(desktopIni.toPath(),
                "[EVENTS]\n1=sync\n[EVENTS.sync]\nType=OnTimer\nInterval=60\nAppName=stock\n".getBytes(StandardCharsets.UTF_8));
        try {
            AppLauncherConfig.getConfig().reload(desktopIni);
            AppLauncherApplicationsConfig.init(null);
            AppLauncherEventManager.getInstance().resetEvents(app);
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0));
            AppLauncherEventManager.getInstance().init(app, AppLauncherConfig.getConfig());
            DesktopActivity.paused = false; // the desktop is in front

            AlarmManager am = app.getSystemService(AlarmManager.class);
            org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
            assertNotNull(alarm);
            assertEquals(60000L, alarm.getIntervalMs());
            // the alarm goes off: its broadcast reaches the manifest's AppLauncherEventReceiver
            assertEquals("[" + AppLauncherEventReceiver.class.getName() + "]",
                    deliver(shadowOf(alarm.operation).getSavedIntent()).toString());

            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("com.evdazo.android.displaymanager.JdmMainActivity", started.getComponent().getClassName());
            assertEquals("stock", started.getStringExtra("com.evdazo.mclapp.name"));
            assertEquals("ONTIMER", started.getStringExtra("com.evdazo.mclapp.launchtype"));
        } finally {
            MclApplicationsManager.getInstance().markMclAppAsStopped(); // as the app's end does
            desktopIni.delete();
            AppLauncherConfig.getConfig().clear();
        }
    }

    @Test
    public void powerEventAlarmStopsWhenThePowerIsUnplugged() throws Exception {
        File desktopIni = new File(FileUtils.getMclBaseDirectory(), "desktop.ini");
        Files.write(desktopIni.toPath(),
                "[EVENTS]\n1=charge\n[EVENTS.charge]\nType=OnPower\nUseTimer=60\nAppName=stock\n".getBytes(StandardCharsets.UTF_8));
        // the desktop's receiver of the power changes
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        BroadcastReceiver receiver = new AppLauncherEventReceiver();
        app.registerReceiver(receiver, filter);
        try {
            AppLauncherConfig.getConfig().reload(desktopIni);
            AppLauncherEventManager.getInstance().resetEvents(app);
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, android.os.BatteryManager.BATTERY_PLUGGED_AC));
            AppLauncherEventManager.getInstance().init(app, AppLauncherConfig.getConfig());
            AlarmManager am = app.getSystemService(AlarmManager.class);
            assertNotNull(shadowOf(am).peekNextScheduledAlarm());

            send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
            assertNull(shadowOf(am).peekNextScheduledAlarm());
        } finally {
            app.unregisterReceiver(receiver);
            desktopIni.delete();
            AppLauncherConfig.getConfig().clear();
        }
    }

    @Test
    public void timerEventOfTheDesktopParametersIsScheduled() throws Exception {
        // the desktop's events in the engine's parameters (section Desktop.EVENTS), none in desktop.ini
        String[] settings = {"Desktop.events.1", "sync", "Desktop.events.sync.Type", "OnTimer",
                "Desktop.events.sync.Interval", "90", "Desktop.events.sync.AppName", "stock"};
        for (int i = 0; i < settings.length; i += 2) {
            MclEngineProxy.GetParameterService().Set(settings[i], settings[i + 1]);
        }
        File desktopIni = new File(FileUtils.getMclBaseDirectory(), "desktop.ini");
        Files.write(desktopIni.toPath(), "[SETTINGS]\n".getBytes(StandardCharsets.UTF_8));
        try {
            AppLauncherConfig.getConfig().reload(desktopIni);
            AppLauncherEventManager.getInstance().resetEvents(app);
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0));
            AppLauncherEventManager.getInstance().init(app, AppLauncherConfig.getConfig());

            org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm =
                    shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
            assertNotNull(alarm);
            assertEquals(90000L, alarm.getIntervalMs());
            assertEquals("sync", shadowOf(alarm.operation).getSavedIntent().getData().getSchemeSpecificPart());
        } finally {
            for (int i = 0; i < settings.length; i += 2) {
                MclEngineProxy.GetParameterService().Set(settings[i], (String) null);
            }
            desktopIni.delete();
            AppLauncherConfig.getConfig().clear();
        }
    }
}
