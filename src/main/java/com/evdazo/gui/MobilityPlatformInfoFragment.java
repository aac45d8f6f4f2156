/*
 * Shows Mobility Platform status: account code, last contact date and time, an icon based on how
 * long ago that was, a live elapsed time counter and a message. MST values are read from the
 * content provider when the view is created and again on every provider change, through an
 * observer registered in onCreateView and removed in onDestroyView. A timer started in onResume
 * and cancelled in onPause refreshes the elapsed text each second. All view updates are posted to
 * the activity's UI thread.
 */
package com.evdazo.gui;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.R;
import com.evdazo.android.common.util.mst.MstUtils;
import com.evdazo.android.common.util.mst.MstVariableListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Displays info about Mobility Platform status:
 * - Account code
 * - Last contact date/elapsed time
 * - Message
 */
public class MobilityPlatformInfoFragment extends Fragment implements MstVariableListener {

    private ImageView iconLastContact;
    private TextView lastContactDate;
    private TextView lastContactTime;
    private TextView lastContactElapsedTime;
    private TextView mpMessage;


    // timestamp when last contact occurred
    private long lastContact = 0;

    private ContentObserver contentObserver;
    private Timer elapsedTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mobility_platform_info, container, false);

        TextView accountValue = view.findViewById(R.id.accountValue);
        accountValue.setText(CloudUtils.getCurrentAccountCode());

        lastContactDate = view.findViewById(R.id.lastContactDate);
        lastContactTime = view.findViewById(R.id.lastContactTime);
        lastContactElapsedTime = view.findViewById(R.id.lastContactElapsedTime);
        iconLastContact = view.findViewById(R.id.iconLastContact);
        mpMessage = view.findViewById(R.id.mpMessage);


        // Without a context neither initial values nor an observer are set up.
        Context context = getContext();
        if (context != null) {
            updateMstInfos(context);

            // Observe MST variables modified, handle it and update UI
            contentObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    // Uses the context captured when the view was created.
                    updateMstInfos(context);
                }
            };

            try {
                context.getContentResolver().registerContentObserver(MstUtils.CONTENT_PROVIDER_URI, true, contentObserver);
            } catch (SecurityException e) {
                // no access to the MST content provider: values are not observed
            }
        }

        return view;
    }

    /**
     * Each variable that is absent leaves its views as they are.
     */
    private void updateMstInfos(Context context) {
        String lastContact = MstUtils.getMstVariableFromContentProvider(context, "MST_EMP_LAST_CONTACT");
        if (lastContact != null) {
            onVariableUpdated("MST_EMP_LAST_CONTACT", lastContact);
        }
        String msg = MstUtils.getMstVariableFromContentProvider(context, "MST_EMP_MESSAGE");
        if (msg != null) {
            onVariableUpdated("MST_EMP_MESSAGE", msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Timer per resume, since onPause cancels the previous one.
        scheduleElapsedTimeUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null before the first resume; set back to null so the next resume starts fresh.
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();
        // contentObserver is null when no context existed at creation; clearing it after
        // unregistering prevents a second unregister.
        if (contentObserver != null && context != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
        contentObserver = null;
    }

    @Override
    public void onVariableUpdated(String name, String val) {
        // Without an attached activity the update is dropped.
        Activity currentActivity = getActivity();
        if (currentActivity != null) {
            currentActivity.runOnUiThread(() -> {
                if (name.equals("MST_EMP_LAST_CONTACT")) {
                    try {
                        // format receives the Long as epoch milliseconds and shows it in the
                        // default time zone.
                        lastContact = MstUtils.lastContact(val);
                        lastContactDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(lastContact));
                        lastContactTime.setText(new SimpleDateFormat("HH:mm:ss", Locale.US).format(lastContact));
                        // Now minus contact time, so positive minutes: 125000 ms ago gives 2.
                        long diffMinutes = (System.currentTimeMillis() - lastContact) / 1000 / 60;
                        iconLastContact.setImageResource(MstUtils.getPlatformIcon(diffMinutes, false));
                    } catch (ParseException e) {
                        // On a parse failure the previous date, time and icon stay shown.
                        e.printStackTrace();
                    }
                } else if (name.equals("MST_EMP_MESSAGE")) {
                    mpMessage.setText(val);
                }
            });
        }
    }


    private void scheduleElapsedTimeUpdate() {
        elapsedTimer = new Timer();
        elapsedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (lastContact != 0) {
                    // Whole seconds split into minutes and zero padded seconds: 754 gives "12m
                    // 34s", 3700 gives "61m 40s", as minutes are never carried into hours.
                    long diff = (System.currentTimeMillis() - lastContact) / 1000;
                    String diffString = String.format(Locale.US,"%dm %02ds", diff / 60, diff % 60);
                    Activity currentActivity = getActivity();
                    if (currentActivity != null) {
                        currentActivity.runOnUiThread(() -> lastContactElapsedTime.setText(diffString));
                    }
                }
            }
        }, 0, 1000);
    }

}
