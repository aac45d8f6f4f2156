/*
 * On boot, polls the data directory every 200 ms on the main thread and starts
 * BackgroundEngineService once it exists, or at once when internal storage is configured. It shows
 * a failure toast if the directory never appears. goAsync keeps the broadcast open until one of
 * these outcomes calls finish.
 */
package com.evdazo.android.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;

public class BootCompleteReceiver extends BroadcastReceiver {
    private Handler handler = new Handler(Looper.getMainLooper());
    int count = 0;
    /**
     * Set in onReceive before the first post, and finished once when either the success or the
     * give-up branch ends.
     */
    private PendingResult pendingResult;

    private Runnable sdCardTester = new Runnable() {
        @Override
        public void run() {

            if (!FileUtils.USE_INTERNAL_STORAGE_FOR_APP_DATA &&
                    (FileUtils.getMclBaseDirectory() == null || !FileUtils.getMclBaseDirectory().exists())) {
                // retry later
                count++;
                // The 61st failed check gives up, about 12.2 s after onReceive.
                if (count > 60) { //check sd-card for 12 seconds only
                    Toast.makeText(MclAndroidApplication.getAppContext(), "Fail to start agent. Please check sd-card sanity", Toast.LENGTH_SHORT).show();
                    pendingResult.finish();
                } else {
                    // Reposting the same Runnable keeps count across attempts.
                    handler.postDelayed(this, 200);
                }

            } else {
                // start engine now
                startBackgroundEngineService();
                pendingResult.finish();
            }

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BackgroundEngineService", "Receive the BootCompleted event");
        pendingResult = goAsync(); // the sd-card checks run after onReceive returns
        // The first check is also delayed, so even an immediate start happens 200 ms after the
        // broadcast.
        handler.postDelayed(sdCardTester, 200);
    }

    private void startBackgroundEngineService() {
        Intent mcl_intent = new Intent(MclAndroidApplication.getAppContext(), BackgroundEngineService.class);
        MclAndroidApplication.getAppContext().startService(mcl_intent);
    }
}
