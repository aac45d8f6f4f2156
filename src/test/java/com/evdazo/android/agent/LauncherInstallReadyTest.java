package com.evdazo.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdazo.android.agent.cph.R;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.LauncherDesktopTest;
import com.evdazo.nativeengine.LauncherEngineShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/** The install-ready screen lists the APKs waiting in the application's APK install directory (updates) and installs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherEngineShadow.class, LauncherEngineShadow.ShadowAudioService.class,
        LauncherEngineShadow.ShadowKeyChainService.class})
public class LauncherInstallReadyTest {

    @Test
    public void listsTheApksOfTheInstallDirectory() throws Exception {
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
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), new File(dir, "agent-update.apk").toPath());
        Files.write(new File(dir, "readme.txt").toPath(), "not an APK".getBytes());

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
}
