package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.FileObserver;

import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.jobscheduler.LauncherProgram;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** The launcher's ini file watchers and the APK install folder observer pick up the files dropped where they watch. */
@RunWith(RobolectricTestRunner.class)
public class LauncherFileWatchersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LauncherProgram.start();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Drops a whole file into the folder (written aside, then moved in, as a copy tool finishes). */
    private void drop(File dir, String name, String text) throws Exception {
        File tmp = folder.newFile();
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(dir, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    @Test
    public void applicationsIniDroppedInTheAppsFolderIsApplied() throws Exception {
        File apps = folder.newFolder("apps");
        AppLauncherApplicationsConfig.init(null);
        AppLauncherApplicationsConfig.getConfig().reload(null, null);
        ApplicationsIniFileWatcher watcher = new ApplicationsIniFileWatcher(apps.getPath());
        // the desktop the watcher refreshes (DesktopActivity.onResume starts it)
        watcher.startWatching(Robolectric.buildActivity(DesktopActivity.class).get());
        try {
            drop(apps, "applications.ini", "[APPLICATIONS]\n1=stock\n[stock]\nPIN=4321\n[M_Settings]\nDefaultType=HIDDEN\n");
            await(() -> "4321".equals(AppLauncherApplicationsConfig.getConfig().getPin("stock")));
            assertEquals(ApplicationVisibility.ALWAYS, AppLauncherApplicationsConfig.getConfig().getApplicationVisibility("stock"));
            assertEquals(ApplicationVisibility.HIDDEN, AppLauncherApplicationsConfig.getConfig().getApplicationVisibility("other"));

            new File(apps, "applications.ini").delete();
            await(() -> AppLauncherApplicationsConfig.getConfig().getPin("stock") == null);
        } finally {
            watcher.stopWatching();
        }
    }

    @Test
    public void desktopIniDroppedInTheMclFolderIsApplied() throws Exception {
        File mcl = folder.newFolder("mcl");
        AppLauncherConfig.getConfig().clear();
        AppLauncherIniFileWatcher watcher = new AppLauncherIniFileWatcher(mcl.getPath());
        watcher.startWatching();
        try {
            assertTrue(AppLauncherConfig.getConfig().isRemoteScreenAuthenticationRequired());
            drop(mcl, "desktop.ini", "[remotescreen]\nAuthentication=N\n");
            await(() -> !AppLauncherConfig.getConfig().isRemoteScreenAuthenticationRequired());

            new File(mcl, "desktop.ini").delete();
            await(() -> AppLauncherConfig.getConfig().isRemoteScreenAuthenticationRequired());
        } finally {
            watcher.stopWatching();
            AppLauncherConfig.getConfig().clear();
        }
    }

    @Test
    public void apkWrittenInTheInstallFolderOpensTheInstallScreen() throws Exception {
        File apkDir = folder.newFolder("apkinstall");
        ApkInstallDirObserver observer = ApkInstallDirObserver.createAndStart(apkDir);
        try {
            // an update of this app (the build's own package file), newer than the one installed
            PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            installed.versionCode = 1;
            Files.copy(new File("target/resources.ap_").toPath(), new File(apkDir, "agent.apk").toPath());
            observer.onEvent(FileObserver.CLOSE_WRITE, "agent.apk");
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("com.evdazo.android.agent.InstallReadyNotificationReceiverActivity", started.getComponent().getClassName());

            // not an APK, a broken one, or the version already installed: nothing to install
            Files.write(new File(apkDir, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
            Files.write(new File(apkDir, "broken.apk").toPath(), "x".getBytes(StandardCharsets.UTF_8));
            observer.onEvent(FileObserver.CLOSE_WRITE, "notes.txt");
            observer.onEvent(FileObserver.CLOSE_WRITE, "broken.apk");
            installed.versionCode = app.getPackageManager().getPackageArchiveInfo(
                    new File(apkDir, "agent.apk").getPath(), 0).versionCode;
            observer.onEvent(FileObserver.MOVED_TO, "agent.apk");
            assertNull(shadowOf(app).getNextStartedActivity());
            assertFalse(ApkInstallDirObserver.needInstall(new File(apkDir, "broken.apk")));
        } finally {
            observer.stopWatching();
        }
    }
}
