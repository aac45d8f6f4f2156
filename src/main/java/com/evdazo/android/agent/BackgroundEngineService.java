package com.evdazo.android.agent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.agent.cph.R;
import com.evdazo.android.comm.instruction.SXAInstruction;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The agent's background engine service: the launcher and the clients bind to it (IBackgroundEngineProvider, by
 * class name) to have the agent install, lock, reboot, share files and write shared variables for them.
 */
public class BackgroundEngineService extends Service {

    private static final String CHANNEL_ID = "MclBackgroundEngine";
    private static final int NOTIFICATION_ID = 0x4d434c; // "MCL"

    private final IBackgroundEngine.Stub binder = new IBackgroundEngine.Stub() {
        @Override
        public int executeSilentInstall(String apkPath, long sizeInBytes, boolean checkAndReplace) {
            return SXAInstruction.executeSilentInstall(BackgroundEngineService.this, apkPath, sizeInBytes, checkAndReplace);
        }

        @Override
        public int executeSilentUninstall(String pkgName, long versionCode) {
            return SXAInstruction.executeSilentUninstall(BackgroundEngineService.this, pkgName, versionCode);
        }

        @Override
        public Uri getSharableUri(String fileUri) {
            return FileUtils.getSharableUri(fileUri);
        }

        @Override
        public void lockDevice() {
            DeviceAdminUtil.lockDevice(MclAndroidApplication.getAppContext());
        }

        @Override
        public void logIt(String msg) {
            Log.i("MclDroidJava", msg);
        }

        @Override
        public String readESNFromManufacturerApi() {
            return AbstractAppManager.getManager().getESN();
        }

        @Override
        public String readIMEIFromManufacturerApi() {
            return AbstractAppManager.getManager().getIMEI();
        }

        @Override
        public void reboot() {
            AbstractAppManager.getManager().reboot();
        }

        @Override
        public boolean setDeviceDateTime(String timeString) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                parser.setTimeZone(TimeZone.getTimeZone("UTC")); // DateUtil.SetDeviceDateTime sends UTC
                return AbstractAppManager.getManager().setDeviceTime(parser.parse(timeString));
            } catch (java.text.ParseException e) {
                return false;
            }
        }

        @Override
        public void writeSharedVariable(long varId, String varValue) {
            MclEngineProxy.SetSharedVariableValue(varId, varValue);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * PackageInstallReceiver starts the service with startForegroundService on Android 8 and later, which requires it
     * to go to the foreground (with the type the manifest declares).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC); // as the manifest declares
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
