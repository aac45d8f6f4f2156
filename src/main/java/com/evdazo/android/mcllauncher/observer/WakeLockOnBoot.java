/*
 * On any broadcast it receives, takes a partial wake lock that also wakes the device. It then
 * scans the install directory on a background thread through ConfigFileObserver.scanInstallDir,
 * retrying every 30 seconds until a scan reports completion or the retries run out. The wake lock
 * is released at the end either way.
 */
package com.evdazo.android.mcllauncher.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class WakeLockOnBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "MCLDJ:BootCompleteWakeLock");
        wl.acquire();

        Thread t = new Thread(new Runnable() {

            // Counts retries; release happens once it exceeds 10, so at most 12 scans run
            // (attempts 0 through 11), about five and a half minutes apart from first to last.
            private int attempts = 0;

            @Override
            public void run() {
                boolean scanComplete = false;
                try {
                    Log.d("MclDroidJava", "Scan <INSTALL> directory. Start scan...");
                    scanComplete = ConfigFileObserver.scanInstallDir(new AtomicBoolean(false));
                } finally {
                    // Runs in finally, so a scan that throws still leads to a retry or a release.
                    if (scanComplete || attempts > 10) {
                        if (scanComplete) {
                            Log.d("MclDroidJava", "Scan <INSTALL> directory. No more file to process. Releasing wakelock");
                        }else{
                            Log.e("MclDroidJava", "Scan <INSTALL> directory. There is still at least one file that can't be processed. Releasing wakelock anyway.");
                        }
                        wl.release();
                    } else {
                        Log.d("MclDroidJava", "Scan <INSTALL> directory. There is still files to process... retry in 30 secs");
                        try {
                            // Each retry recurses on the same thread. An interruption during the
                            // wait releases the lock and stops scanning.
                            Thread.sleep(30000);
                            attempts++;
                            run();
                        } catch (InterruptedException e) {
                            Log.w("MclDroidJava", "Scan <INSTALL> directory. Interrupted ! (aborting scan)", e);
                            wl.release();
                            return;
                        }
                    }
                }
            }
        });
        t.start();
    }

}
