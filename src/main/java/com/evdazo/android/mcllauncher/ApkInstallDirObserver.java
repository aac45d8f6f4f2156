package com.evdazo.android.mcllauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.FileObserver;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.intent.Const;

import java.io.File;

/**
 * Watches the APK install directory: an APK written or moved there opens the agent's install-ready screen
 * (InstallReadyNotificationReceiverActivity), which lists the APKs that {@link #needInstall(File)} accepts.
 */
public class ApkInstallDirObserver extends FileObserver {

    private final File observed;

    private ApkInstallDirObserver(File observed) {
        super(observed.getPath(), FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        this.observed = observed;
    }

    public static ApkInstallDirObserver createAndStart(File dir) {
        ApkInstallDirObserver observer = new ApkInstallDirObserver(dir);
        observer.startWatching();
        return observer;
    }

    /**
     * An APK waiting in the install directory that is readable and not installed at its version yet
     * (InstallReadyNotificationReceiverActivity reads the package of each one; same version: already installed, as SXA).
     */
    public static boolean needInstall(File f) {
        if (!f.isFile() || !f.getName().toLowerCase().endsWith(".apk")) {
            return false;
        }
        PackageManager pm = MclAndroidApplication.getAppContext().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(f.getAbsolutePath(), 0);
        if (archive == null) {
            return false;
        }
        try {
            return pm.getPackageInfo(archive.packageName, 0).versionCode != archive.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    @Override
    public void onEvent(int event, String file) {
        if (file == null || !needInstall(new File(observed, file))) {
            return;
        }
        Log.d("MclDroidJava", "APK ready to install: " + file);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(Const.getAgentPackageName(),
                "com.evdazo.android.agent.InstallReadyNotificationReceiverActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MclAndroidApplication.getAppContext().startActivity(intent);
    }
}
