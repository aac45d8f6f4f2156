package com.evdazo.android.commonsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.android.commonsplugin.handler.ApkInstallationHandler;
import com.evdazo.android.mcllauncher.IRemoteControlService;
import com.evdazo.nativeengine.NativeEngine;
import com.evdazo.nativeengine.ShadowMclEngineProxy;
import com.evdazo.util.ServiceActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The commons plug-in's instructions run from project files through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CommonsPluginTest {

    private Context context;
    private Application app;

    @Before
    public void registerPlugins() {
        context = PluginsProjectRunner.registerPlugins();
        app = (Application) context;
    }

    @After
    public void endProcess() {
        PluginsProjectRunner.endProcess();
    }

    @Test
    public void slkLocksTheDevice() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(PluginsProjectRunner.run("SLK|N"));
        assertFalse(keyguard.isDeviceLocked()); // N: the device stays as it is
        assertTrue(PluginsProjectRunner.run("SLK|Y"));
        assertTrue(keyguard.isDeviceLocked());
    }

    @Test
    public void pgdReadsTheDateAndRefusesToSetItUnderAutomaticTime() throws Exception {
        PluginsProjectRunner.run("PGD|R|@NOW");
        assertTrue(NativeEngine.variable("NOW"), Pattern.matches("\\d{14}", NativeEngine.variable("NOW")));

        MclEngineProxy.GetParameterService().Set("DateTime.AutoTime", "Y");
        try {
            PluginsProjectRunner.run("PGD|W|20260101120000");
        } finally {
            MclEngineProxy.GetParameterService().Set("DateTime.AutoTime", "N");
        }
        assertEquals("[line 1: ERROR 1 Device time cannot be changed. Settings force usage of Automatic time by OS.]",
                NativeEngine.errors().toString());
    }

    @Test
    public void bssStartsAndChecksTheService() throws Exception {
        ComponentName remoteScreen = new ComponentName(context.getPackageName(), "com.evdazo.android.mcllauncher.RemoteScreenControlService");
        final boolean[] healthy = {true};
        shadowOf(app).setComponentNameAndServiceForBindService(remoteScreen, new IRemoteControlService.Stub() {
            @Override
            public boolean isHealthy(Intent intent) {
                return healthy[0];
            }
        });
        assertTrue(PluginsProjectRunner.run("BSS||||;" + remoteScreen.getClassName() + "||0|mode;S;LAN"));
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !remoteScreen.equals(started.getComponent())) { // the agent's own services started first
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        assertEquals("LAN", started.getStringExtra("mode"));
        assertTrue(NativeEngine.errors().toString(), NativeEngine.errors().isEmpty());

        healthy[0] = false;
        PluginsProjectRunner.run("BSS||||;" + remoteScreen.getClassName());
        assertEquals("[line 1: ERROR 1 Service didn't start properly]", NativeEngine.errors().toString());
    }

    @Test
    public void bsbSendsTheBroadcastWithItsExtras() throws Exception {
        final List<Intent> received = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.evdazo.test.PING"), Context.RECEIVER_NOT_EXPORTED);
        assertTrue(PluginsProjectRunner.run("BSB|com.evdazo.test.PING|||||0|msg;S;hello|count;I;5"));
        assertEquals(1, received.size());
        assertEquals("hello", received.get(0).getStringExtra("msg"));
        assertEquals(5, received.get(0).getIntExtra("count", 0));
    }

    @Test
    public void bsaStartsTheActivity() throws Exception {
        assertTrue(PluginsProjectRunner.run("BSA|VIEW|http://example.com/x||com.example.app;com.example.app.Main|BROWSABLE|0|N|ref|S|42"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://example.com/x"), started.getData());
        assertEquals(new ComponentName("com.example.app", "com.example.app.Main"), started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("42", started.getStringExtra("ref"));
    }

    @Test
    public void barReceivesTheResultOfTheActivityStartedByBsa() throws Exception {
        shadowOf(app).checkActivities(true); // ServiceActivity must be declared
        FutureTask<Boolean> script = PluginsProjectRunner.start("BAR|@RC|@DATA|name|S|@NAME|size|I|@SIZE",
                "BSA|PICK|content://items||||0|Y");
        // the script waits for the result of the activity that BSA started through ServiceActivity
        Intent serviceIntent = null;
        long end = System.currentTimeMillis() + 10000;
        while (serviceIntent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && ServiceActivity.class.getName().equals(next.getComponent().getClassName())) {
                serviceIntent = next;
            }
            Thread.sleep(5);
        }
        assertNotNull(serviceIntent);
        shadowOf(app).checkActivities(false); // no app here answers PICK
        Activity activity = Robolectric.buildActivity(ServiceActivity.class, serviceIntent).create().get();
        Intent target = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, target.getAction());
        shadowOf(activity).receiveResult(target, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://items/7")).putExtra("name", "bolt").putExtra("size", 12));
        assertTrue(script.get(10, TimeUnit.SECONDS));
        assertEquals(String.valueOf(Activity.RESULT_OK), NativeEngine.variable("RC"));
        assertEquals("content://items/7", NativeEngine.variable("DATA"));
        assertEquals("bolt", NativeEngine.variable("NAME"));
        assertEquals("12", NativeEngine.variable("SIZE"));
    }

    @Test
    public void zsjSchedulesJobsAndStartsStartUpJobsAtRegistration() throws Exception {
        assertTrue(PluginsProjectRunner.run("ZSJ|nightly|INVENTORY|P|30|run.mcl", "ZSJ|boot|SYNC|S"));
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo nightly = jobs.get(0);
        assertTrue(nightly.isPeriodic());
        assertEquals(30 * 60 * 1000L, nightly.getIntervalMillis());
        assertEquals("INVENTORY", nightly.getExtras().getString("app_code"));
        assertEquals("run.mcl", nightly.getExtras().getString("startup_filename"));
        assertEquals("com.evdazo.android.mcllauncher.jobscheduler.BackgroundAppService", nightly.getService().getClassName());

        // the agent starts again: the plug-in loads the jobs and starts the start-up one
        CommonsPlugin.getInstance().performRegistration();
        JobInfo boot = null;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if ("SYNC".equals(job.getExtras().getString("app_code"))) {
                boot = job;
            }
        }
        assertNotNull(boot);
        assertFalse(boot.isPeriodic());
        assertEquals("Y", boot.getExtras().getString("one_time_job"));
        assertEquals("startup.mcl", boot.getExtras().getString("startup_filename"));
    }

    @Test
    public void pgdReadsUtcOnRequestAndRefusesADateItCannotParse() throws Exception {
        TimeZone local = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // a local time 9 hours from UTC
        try {
            PluginsProjectRunner.run("PGD|R|@UTC|U", "PGD|W|31/12/2026");
        } finally {
            TimeZone.setDefault(local);
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long read = utc.parse(NativeEngine.variable("UTC")).getTime();
        assertTrue(NativeEngine.variable("UTC"), Math.abs(System.currentTimeMillis() - read) < 60000);
        assertEquals("[line 2: ERROR 1 Device time cannot be changed]", NativeEngine.errors().toString());
    }

    @Test
    public void zsjReplacesAJobOfTheSameNameAndDelaysAOnceJob() throws Exception {
        assertTrue(PluginsProjectRunner.run("ZSJ|sync|SYNC|P|30", "ZSJ|sync|SYNC|O|5|night.mcl"));
        List<JobInfo> jobs = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertFalse(jobs.get(0).isPeriodic());
        assertEquals(5 * 60 * 1000L, jobs.get(0).getMinLatencyMillis());
        assertEquals("night.mcl", jobs.get(0).getExtras().getString("startup_filename"));

        assertFalse(PluginsProjectRunner.run("ZSJ|sync|SYNC|X"));
        assertEquals("[line 1: SYNTAX syntax error 1]", NativeEngine.errors().toString());
    }

    @Test
    public void zbcTakesRelativeNamesInTheProjectFolderAndRefusesUnknownFormats() throws Exception {
        assertTrue(PluginsProjectRunner.run("ZBC|REL-1|rel.jpg|CODE_128|300|80"));
        File jpg = new File(PluginsProjectRunner.lastProjectDir(), "rel.jpg");
        assertEquals("REL-1", decode(jpg));
        byte[] head = Files.readAllBytes(jpg.toPath());
        assertEquals((byte) 0xFF, head[0]); // a JPEG for a .jpg name
        assertEquals((byte) 0xD8, head[1]);

        assertFalse(PluginsProjectRunner.run("ZBC|X|x.png|NOPE"));
        assertEquals("[line 1: SYNTAX syntax error 1]", NativeEngine.errors().toString());
    }

    @Test
    public void zbcWritesABarcodeImageThatDecodesToTheValue() throws Exception {
        File png = new File(context.getFilesDir(), "codes/qr.png");
        assertTrue(PluginsProjectRunner.run("ZBC|HELLO-42|" + png.getPath() + "|QR_CODE|200"));
        assertEquals("HELLO-42", decode(png));

        File code128 = new File(context.getFilesDir(), "codes/c128.png");
        assertTrue(PluginsProjectRunner.run("ZBC|AB-123|" + code128.getPath() + "|CODE_128|300|80"));
        assertEquals("AB-123", decode(code128));

        PluginsProjectRunner.run("ZBC|not digits|" + png.getPath() + "|EAN_13");
        assertTrue(NativeEngine.errors().toString(), NativeEngine.errors().get(0).startsWith("line 1: ERROR 1 Cannot generate EAN_13 barcode"));
    }

    private static String decode(File image) throws Exception {
        BufferedImage img = ImageIO.read(image);
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
    }

    @Test
    public void apkHandlerRegisteredForApkFilesHandsThemToManualInstall() throws Exception {
        ApkInstallationHandler handler = (ApkInstallationHandler) ShadowMclEngineProxy.registered("InstallationHandler:*.apk");
        File apk = new File(context.getFilesDir(), "in/tool.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        File manual = new File(context.getFilesDir(), "apkinstall");
        MclEngineProxy.SetAliasLocation("APKINSTALL", manual.getPath());
        // the agent makes its manual-install folder once the storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        MclEnvironment env = new MclEnvironment(NativeEngine.newEnvironment());
        assertEquals(0, handler.installApk(apk.getPath(), true, env));
        assertTrue(new File(manual, "tool.apk").isFile());
        assertFalse(apk.exists());
        assertEquals("M", env.GetSystemVariableValue(98L));
    }

    @Test
    public void fileTriggerFiresForFilesAppearingInTheWatchedFolder() throws Exception {
        File inbox = new File(context.getFilesDir(), "inbox");
        inbox.mkdirs();
        MclEngineProxy.SetAliasLocation("INBOX", inbox.getPath());
        assertTrue(NativeEngine.startIoTrigger("FILE:<INBOX>"));
        assertTrue(NativeEngine.startIoTrigger("FILE:<INBOX>/wanted.txt"));
        assertFalse(NativeEngine.startIoTrigger("FILE:<INBOX>/missing/x.txt")); // no such folder to watch

        Files.write(new File(inbox, "order.txt").toPath(), new byte[] {1});
        Files.write(new File(inbox, "wanted.txt").toPath(), new byte[] {2});
        long end = System.currentTimeMillis() + 15000;
        while (NativeEngine.ioTriggerEvents().size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<String> events = NativeEngine.ioTriggerEvents();
        assertEquals(events.toString(), 3, events.size());
        assertTrue(events.contains("FILE:<INBOX> " + new File(inbox, "order.txt").getPath()));
        assertTrue(events.contains("FILE:<INBOX> " + new File(inbox, "wanted.txt").getPath()));
        assertTrue(events.contains("FILE:<INBOX>/wanted.txt " + new File(inbox, "wanted.txt").getPath()));
        assertTrue(NativeEngine.stopIoTrigger("FILE:<INBOX>"));
        assertFalse(NativeEngine.stopIoTrigger("FILE:<INBOX>"));
    }
}
