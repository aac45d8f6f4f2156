package com.evdazo.android.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * PackageInstallReceiver is a Broadcast receiver that handles when an update is complete.
 */
public class PackageInstallReceiver extends BroadcastReceiver {
    /**
     * The OS will call this method when an update has completed. This method will start the
     * background engine service again.
     *
     * @param context The context where the app is at.
     * @param intent The Intent that triggers this onReceive method. (ACTION_MY_PACKAGE_REPLACED)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MclDroidJava", "PackageInstallReceiver Receive intent : " + intent.getAction() +
                " data:" + intent.getDataString());
        // ACTION_MY_PACKAGE_REPLACED is sent after this app's own package has been updated, so the
        // engine service restarts after a self-update.
        if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // From Android O, a background app cannot start a plain service, so
            // startForegroundService is used. The service must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, BackgroundEngineService.class));
            } else {
                context.startService(new Intent(context, BackgroundEngineService.class));
            }
        }
    }
}
