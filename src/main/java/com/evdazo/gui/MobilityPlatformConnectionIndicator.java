/*
 * Shows an icon chosen from the time since the last MST contact and toggles its visibility by
 * pairing status. Attaching to a window registers a content observer on the MST provider and
 * starts a timer that checks pairing at once and then every 10 seconds; detaching cancels the
 * timer and unregisters the observer. Each provider change rereads the last contact value and
 * posts the matching icon to the activity's UI thread.
 */
package com.evdazo.gui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.R;
import com.evdazo.android.common.util.mst.MstUtils;
import com.evdazo.android.common.util.mst.MstVariableListener;

import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Displays an icon:
 * - visible if account is paired with the Mobility Platform
 * - icon will display connection status
 */
public class MobilityPlatformConnectionIndicator extends AppCompatImageView implements MstVariableListener {

    private static final String TAG = "MobilityPlatformConnectionIndicator";
    /**
     * A new Timer per attach, since a cancelled Timer cannot schedule again; it stays null if
     * registration fails.
     */
    private Timer timer;

    public MobilityPlatformConnectionIndicator(Context context) {
        super(context);
        setImageResource(R.drawable.ic_mobility_platform_no_contact_white);

        // Reads the current value once, before any observer exists.
        updateLastContact(context);
    }

    /**
     * With a null handler onChange runs off the UI thread, so updates go through runOnUiThread.
     */
    private ContentObserver myContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            updateLastContact(getContext());
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // On SecurityException no timer is created, so visibility is not checked again and stays
        // GONE.
        try {
            getContext().getContentResolver().registerContentObserver(MstUtils.CONTENT_PROVIDER_URI, true, myContentObserver);
            timer = new Timer();
            scheduleVisibilityUpdate();

        } catch (SecurityException e) {
            // Without access to the MST content provider the indicator is hidden.
            Log.d(TAG, "Could not register to MST content provider. Mobility Platform indicator will not be available.");
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    setVisibility(GONE);
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
        }
        getContext().getContentResolver().unregisterContentObserver(myContentObserver);
        super.onDetachedFromWindow();
    }

    private void updateLastContact(Context context) {
        // When the variable is absent the icon is left unchanged.
        String lastContact = MstUtils.getMstVariableFromContentProvider(context, "MST_EMP_LAST_CONTACT");
        if (lastContact != null) {
            onVariableUpdated("MST_EMP_LAST_CONTACT", lastContact);
        }
    }

    @Override
    public void onVariableUpdated(String name, String val) {
        if (name.equals("MST_EMP_LAST_CONTACT")) {
            try {
                // Contact time minus now, so past contacts give negative minutes: 5 minutes ago
                // gives -5, and 90 seconds ago truncates to -1.
                long diffMinutes = (MstUtils.lastContact(val) - System.currentTimeMillis()) / 1000 / 60;
                final int platformIcon = MstUtils.getPlatformIcon(diffMinutes, true);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> setImageResource(platformIcon));
                }

            } catch (ParseException e) {
                // unparsable timestamp: the current icon is kept
            }
        }
    }


    /**
     * Activate periodic check to set the component visible/invisible depending on the account being
     * Mobility Platform paired.
     * The timer will be stopped when the component is detached.
     */
    private void scheduleVisibilityUpdate() {

        // The task runs on the timer thread, first at once and then every 10000 ms, and posts the
        // visibility change to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        setVisibility(CloudUtils.isPairedMP4() ? VISIBLE : GONE);
                    });
                }
            }
        }, 0, 10000);

    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; without one it returns null and UI
     * updates are skipped.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
}
