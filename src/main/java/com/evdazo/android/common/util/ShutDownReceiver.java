package com.evdazo.android.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.evdazo.MclEngineProxy;

/**
 * Any broadcast delivered here triggers a stop; the intent's action is not checked.
 */
public class ShutDownReceiver extends BroadcastReceiver {

    private static final String TAG = ShutDownReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ask the embedded interpreter to stop.
        Log.d(TAG, "Sending Stop request to interpreter embedded in "+getProcessName(context));
        // The process name is used only for the log line above.
        MclEngineProxy.OnStopRequest();
    }

    private String getProcessName(Context context) {
        // Above O_MR1 means API 28 or later, where Application.getProcessName exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            // using the method introduced in API 28
            return Application.getProcessName();
        } else {
            // Before API 28 it was not possible to know the process name from the context so we
            // have to resort to other methods.

            // Method 1: get pid
            int pid = android.os.Process.myPid();

            // Method 2: look into process list with activity manager (could return null)
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (manager != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }

            // Reached when the activity manager is unavailable or no running process has this pid.
            return "process with pid " + pid;
        }
    }
}
