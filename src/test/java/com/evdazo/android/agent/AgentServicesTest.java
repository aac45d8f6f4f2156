package com.evdazo.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.jobscheduler.LauncherProgram;
import com.evdazo.android.rpc.IBackgroundEngineProvider;
import com.evdazo.manager.AppManager;
import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The agent's background engine service, as IBackgroundEngineProvider starts and binds it, the receivers that start
 * it, and the info provider.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentServicesTest {

    private static final String BIND_ACTION = "com.evdazo.android.BACKGROUNDENGINE";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LauncherProgram.start();
        ReflectionHelpers.setStaticField(IBackgroundEngineProvider.class, "INSTANCE",
                ReflectionHelpers.callConstructor(IBackgroundEngineProvider.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** IBackgroundEngineProvider's bind (action + agent package) reaches the service the manifest declares. */
    private IBackgroundEngine bindAsProvider() {
        Intent bind = new Intent(BIND_ACTION).setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveService(bind, 0);
        assertNotNull("no service for " + BIND_ACTION, resolved);
        assertEquals(BackgroundEngineService.class.getName(), resolved.serviceInfo.name);
        BackgroundEngineService service = Robolectric.setupService(BackgroundEngineService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundEngineService.class),
                service.onBind(bind));

        assertNull(IBackgroundEngineProvider.getIBackgroundEngine(app)); // started; the connection comes later
        assertEquals(BackgroundEngineService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        idle();
        IBackgroundEngine engine = IBackgroundEngineProvider.getIBackgroundEngine(app);
        assertNotNull(engine);
        return engine;
    }

    @Test
    public void engineServiceAnswersItsBinderCalls() throws Exception {
        IBackgroundEngine engine = bindAsProvider();

        engine.lockDevice();
        assertTrue(app.getSystemService(KeyguardManager.class).isDeviceLocked());

        int rebooted = shadowOf(app.getSystemService(PowerManager.class)).getTimesRebooted();
        engine.reboot();
        assertEquals(rebooted + 1, shadowOf(app.getSystemService(PowerManager.class)).getTimesRebooted());

        // a file of the MCL folder is shared through the agent's file provider
        File file = new File(FileUtils.getMCLRootDirectory(), "report.txt");
        Files.write(file.toPath(), "ok".getBytes(StandardCharsets.UTF_8));
        Uri uri = engine.getSharableUri("file://" + file.getPath());
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertEquals("ok", new String(com.google.common.io.ByteStreams.toByteArray(
                app.getContentResolver().openInputStream(uri)), StandardCharsets.UTF_8));
        assertEquals("http://x/y", engine.getSharableUri("http://x/y").toString()); // not a file: as given
    }

    @Test
    public void silentInstallRefusesWhatIsNoApk() throws Exception {
        IBackgroundEngine engine = bindAsProvider();
        File notApk = new File(FileUtils.getMCLRootDirectory(), "broken.apk");
        Files.write(notApk.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));

        assertEquals(-1, engine.executeSilentInstall(notApk.getPath(), 1000, true));
        assertTrue(notApk.exists()); // only installed files are deleted
    }

    @Test
    public void deviceTimeIsTheUtcTimeTheEngineSends() throws Exception {
        IBackgroundEngine engine = bindAsProvider();
        List<Date> clock = new ArrayList<>();
        AbstractAppManager manager = AbstractAppManager.getManager();
        // the device clock (AlarmManager.setTime) cannot be set here: the app manager records it instead
        AbstractAppManager recording = new AppManager() {
            @Override
            public boolean setDeviceTime(Date date) {
                clock.add(date);
                return true;
            }
        };
        recording.initialize(app);
        TimeZone zone = TimeZone.getDefault();
        ReflectionHelpers.setStaticField(AbstractAppManager.class, "INSTANCE", recording);
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // as DateUtil.SetDeviceDateTime sends it from an engine app
            assertTrue(engine.setDeviceDateTime("20260102030405"));
            assertEquals(Instant.parse("2026-01-02T03:04:05Z"), clock.get(0).toInstant());
            assertFalse(engine.setDeviceDateTime("tomorrow"));
            assertEquals(1, clock.size());
        } finally {
            TimeZone.setDefault(zone);
            ReflectionHelpers.setStaticField(AbstractAppManager.class, "INSTANCE", manager);
        }
    }

    @Test
    public void bootAndPackageUpdateStartTheEngineService() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundEngineService.class.getName(), started.getComponent().getClassName());
        // started with startForegroundService, it goes to the foreground with the type the manifest declares
        BackgroundEngineService service = Robolectric.buildService(BackgroundEngineService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(app.getPackageManager().getServiceInfo(started.getComponent(), 0).getForegroundServiceType(),
                service.getForegroundServiceType());

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(boot).stream()
                .filter(r -> r instanceof BootCompleteReceiver).findFirst().get();
        // the broadcast stays open until the sd-card check, which runs after 200 ms, has started the service
        ListenableFuture<BroadcastReceiver.PendingResult> finished =
                ((ShadowBroadcastPendingResult) Shadow.extract(shadowOf(receiver).getOriginalPendingResult())).getFuture();
        assertTrue(shadowOf(receiver).wentAsync());
        assertFalse(finished.isDone());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(BackgroundEngineService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(finished.isDone());
    }

    @Test
    public void otherPackageEventsStartNothing() {
        new PackageInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void infoProviderAnswersNamedVariables() {
        MclEngineProxy.SetNamedVariable("ADM_DEVICE_NAME", "truck-7");
        MclEngineProxy.SetNamedVariable("ADM_SITE_NAME", "Lyon");

        Cursor c = app.getContentResolver().query(Uri.parse("content://com.evdazo.android.info/param"),
                new String[]{"ADM_DEVICE_NAME", "ADM_SITE_NAME"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("truck-7", c.getString(0));
        assertEquals("Lyon", c.getString(1));
        assertNull(app.getContentResolver().query(Uri.parse("content://com.evdazo.android.info/other"),
                new String[]{"ADM_SITE_NAME"}, null, null, null));
    }
}
