package com.evdazo.android.mcllauncher.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.FileObserver;
import android.os.Looper;
import android.os.PowerManager;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.jobscheduler.LauncherProgram;
import com.evdazo.util.EventLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The install folder's observers pick up what is dropped there: configuration files, application packages. */
@RunWith(RobolectricTestRunner.class)
public class LauncherObserversTest {

    private Application app;
    private File install;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LauncherProgram.start();
        install = FileUtils.getMCLInstallDirectory();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String events() throws Exception {
        return new String(Files.readAllBytes(((File) ReflectionHelpers.getField(EventLogger.MAIN, "logFile")).toPath()),
                StandardCharsets.UTF_8);
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** An application package: _.inf and the files its COMPONENTS section places. */
    private File pdk(String name, boolean withInf) throws Exception {
        File pdk = new File(install, name + ".pdk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pdk))) {
            if (withInf) {
                zip.putNextEntry(new ZipEntry("_.inf"));
                zip.write(("[INFO]\nCode=" + name + "\nName=" + name + "\n[APP_EXEC]\nAction=Run\n[COMPONENTS]\n"
                        + "1=_.inf|<apps>/" + name + "/_.inf\n2=startup.mcl|<apps>/" + name + "/startup.mcl\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            zip.putNextEntry(new ZipEntry("startup.mcl"));
            zip.write("@READY=Y".getBytes(StandardCharsets.UTF_8));
        }
        return pdk;
    }

    @Test
    public void configFileObserverAppliesTheFilesOfTheInstallFolder() throws Exception {
        List<Intent> refreshes = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("APPDESKTOP_NEED_REFRESH"));
        File unreadable = new File(install, "site.mcfg");
        write(unreadable, "no header here");
        File profile = new File(install, "device.mprf");
        write(profile, "<profile/>");

        // as DesktopActivity starts it and wakes it up when it shows
        ConfigFileObserver observer = new ConfigFileObserver();
        observer.start();
        observer.wakeUp();
        try {
            await(() -> !unreadable.exists() && !profile.exists());
        } finally {
            observer.running.set(false);
            observer.wakeUp();
        }
        String events = events();
        assertTrue(events, events.contains("Deleting config file site.mcfg"));
        // this device cannot apply a profile: reported, not retried
        assertTrue(events, events.contains("Error when applying configuration:ZCG not implemented on this device"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, refreshes.size());
    }

    @Test
    public void configFilesWaitWhileTheObserverIsPaused() throws Exception {
        File cfg = new File(install, "later.mcfg");
        write(cfg, "no header here");

        assertFalse(ConfigFileObserver.scanInstallDir(new AtomicBoolean(true))); // paused: left for later
        assertTrue(cfg.exists());
        assertTrue(ConfigFileObserver.scanInstallDir(new AtomicBoolean(false)));
        assertFalse(cfg.exists());
    }

    @Test
    public void bootScansTheInstallFolderUnderAWakeLock() throws Exception {
        File cfg = new File(install, "boot.mcfg");
        write(cfg, "no header here");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        await(() -> !cfg.exists() && !lock.isHeld());
    }

    @Test
    public void installDirObserverInstallsADroppedPackage() throws Exception {
        File pdk = pdk("stock", true);

        // as DesktopActivity creates it; files already there are processed when it starts watching
        MclInstallDirObserver observer = new MclInstallDirObserver(install);
        observer.startWatching();
        try {
            File startup = new File(MclEngineProxyHelper.resolvePathOrAlias("<apps>/stock/startup.mcl"));
            await(() -> startup.isFile() && !pdk.exists());
            assertEquals("@READY=Y", new String(Files.readAllBytes(startup.toPath()), StandardCharsets.UTF_8));

            File broken = pdk("broken", false); // no _.inf: not installed, kept
            observer.onEvent(FileObserver.CLOSE_WRITE, broken.getName());
            assertTrue(broken.exists());
            assertFalse(new File(MclEngineProxyHelper.resolvePathOrAlias("<apps>/broken")).exists());
        } finally {
            observer.stopWatching();
        }
    }

    @Test
    public void installDirObserverWritesNothingOutsideTheMclFolder() throws Exception {
        File outside = Files.createTempDirectory("outside").toFile();
        File kept = new File(outside, "kept.txt");
        write(kept, "mine");
        // a component placed outside is not written
        install(packageOf("other", "[COMPONENTS]\n1=startup.mcl|" + kept.getPath() + "\n"));
        assertEquals("mine", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        // a package folder (PARAMETERS Path) outside is not emptied
        install(packageOf("gone", "[PARAMETERS]\nPath=" + outside.getPath() + "\n"));
        assertTrue(kept.exists());
    }

    private File packageOf(String name, String sections) throws Exception {
        File pdk = new File(install, name + ".pdk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pdk))) {
            zip.putNextEntry(new ZipEntry("_.inf"));
            zip.write(("[INFO]\nCode=" + name + "\nName=" + name + "\n[APP_EXEC]\nAction=Run\n" + sections)
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("startup.mcl"));
            zip.write("@READY=Y".getBytes(StandardCharsets.UTF_8));
        }
        return pdk;
    }

    private void install(File pdk) {
        new MclInstallDirObserver(install).onEvent(FileObserver.CLOSE_WRITE, pdk.getName());
    }
}
