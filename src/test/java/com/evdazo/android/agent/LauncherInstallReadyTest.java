package com.evdazo.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdazo.android.agent.cph.R;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.LauncherDesktopTest;
import com.evdazo.android.mcllauncher.MclApplicationsManager;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.nativeengine.LauncherEngineShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Properties;

/** The install-ready screen lists the APKs waiting in the application's APK install directory (updates) and installs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherEngineShadow.class, LauncherEngineShadow.ShadowAudioService.class,
        LauncherEngineShadow.ShadowKeyChainService.class})
public class LauncherInstallReadyTest {

    /** The application's APK install directory, once the storage is mounted, with an update APK waiting in it. */
    private static Application updateWaiting() throws Exception {
        LauncherDesktopTest.startDevice();
        Application app = RuntimeEnvironment.getApplication();
        File apkDir = new File(FileUtils.getMCLInstallDirectory(), "apk"); // the engine's <APKINSTALL>
        MclEngineProxy.SetAliasLocation("APKINSTALL", apkDir.getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the application then sets APK_INSTALL_DIR
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        File dir = BackgroundEngineApp.APK_INSTALL_DIR;
        assertEquals(apkDir, dir);
        assertTrue(dir.isDirectory());

        // an update APK: the package that aapt built for this application (version 31443), over an older installed one
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 31000;
        Properties config = new Properties();
        try (InputStream in = LauncherInstallReadyTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), new File(dir, "agent-update.apk").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(dir, "readme.txt").toPath(), "not an APK".getBytes());
        return app;
    }

    @Test
    public void listsTheApksOfTheInstallDirectory() throws Exception {
        Application app = updateWaiting();

        InstallReadyNotificationReceiverActivity screen =
                Robolectric.buildActivity(InstallReadyNotificationReceiverActivity.class).setup().get();
        ViewGroup list = screen.findViewById(com.evdazo.cip.R.id.linearLayout);
        assertEquals(1, list.getChildCount());
        String shown = ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString();
        assertTrue(shown, shown.endsWith("\nversion: 4.10.330.31443"));

        Button install = screen.findViewById(R.id.installButton);
        assertEquals("Install", install.getText().toString());
        install.performClick(); // a package installer session gets the APK
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertEquals("Installing...", install.getText().toString());
    }

    @Test
    public void aSucceededSessionInstallRemovesTheApkAndGoesOn() throws Exception {
        Application app = updateWaiting();
        ActivityController<InstallReadyNotificationReceiverActivity> controller =
                Robolectric.buildActivity(InstallReadyNotificationReceiverActivity.class).setup();
        InstallReadyNotificationReceiverActivity screen = controller.get();
        screen.findViewById(R.id.installButton).performClick();

        // the installer installed the update, then its session reports success
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 31443;
        installed.versionName = "4.10.330.31443";
        controller.newIntent(new Intent("com.evdazo.android.SESSION_API_PACKAGE_INSTALLED")
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(new File(BackgroundEngineApp.APK_INSTALL_DIR, "agent-update.apk").exists());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DesktopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mclAppWithoutTheRuntimeOpensThisScreenWhenAnApkWaits() throws Exception {
        Application app = updateWaiting();
        LauncherDesktopTest.app("stock", "Stock", "STK");
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        shadowOf(app).checkActivities(true); // the runtime, whose activity runs MCL applications, is not installed
        IApplicationInfo stock = MclApplicationsManager.getInstance().getAllExistingApplications(true).get(0);
        assertFalse(MclApplicationsManager.getInstance().startMclApp(desktop, stock, "MANUAL", false));
        // the application's notifier (AgentNotifier) opens the install screen
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallReadyNotificationReceiverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.mcl_runtime_ready), started.getStringExtra("PROMPT"));
    }
}
