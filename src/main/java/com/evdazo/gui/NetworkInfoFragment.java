/*
 * Shows the current network connection in a fragment. Connection type, Wi-Fi SSID and IP address
 * are filled in once when the view is built. Signal strength and a level icon refresh every ten
 * seconds from a Timer that runs only between onResume and onPause. Each timer tick reads values
 * from Connectivity on the timer's own thread and then posts the view updates to the UI thread.
 * The two signal views are kept as fields because the timer task writes to them after onCreateView
 * has returned.
 */
package com.evdazo.gui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdazo.android.common.util.R;
import com.evdazo.util.Connectivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkInfoFragment extends Fragment {

    private static final String TAG = "NetworkInfoFragment";

    private TextView signalLevelValue;
    private ImageView signalLevelIcon;
    /**
     * Non-null only while the fragment is resumed; onPause cancels it and clears it, and
     * scheduleSignalUpdate replaces it.
     */
    private Timer timer;

    public NetworkInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View view = inflater.inflate(R.layout.fragment_network_info, container, false);

        // Both signal views are looked up before the early returns below, so the timer task has
        // targets even when there is no context or no network info.
        signalLevelValue = view.findViewById(R.id.signalLevelDbm);
        signalLevelIcon = view.findViewById(R.id.signalLevelIcon);

        // Without a context or network info, the type, name and IP views keep whatever the layout
        // gives them.
        if (context == null) return view;
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        if (info == null) return view;

        TextView connectivityType = view.findViewById(R.id.connectivityType);
        connectivityType.setText(Connectivity.getNetworkTypeName(info.getType()));

        TextView networkName = view.findViewById(R.id.networkNameValue);
        // Only a Wi-Fi connection shows an SSID; for any other type, both the label and the value
        // are removed from the layout.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkName.setText(Connectivity.getWifiSSID());
        } else {
            ((TextView) view.findViewById(R.id.networkNameLabel)).setVisibility(View.GONE);
            networkName.setVisibility(View.GONE);
        }

        TextView ipAddress = view.findViewById(R.id.ipAddress);
        ipAddress.setText(Connectivity.getIPAddress(true));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleSignalUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here and nulling the field stops background ticks while the fragment is not
        // visible.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Maps a connection level to its drawable. Only 0 to 5 are accepted; any other value is logged
     * and throws IllegalArgumentException.
     */
    private int getSignalLevelIcon(int level) {
        switch(level) {
            case 1: return R.drawable.ic_signal_level_1;
            case 2: return R.drawable.ic_signal_level_2;
            case 3: return R.drawable.ic_signal_level_3;
            case 4: return R.drawable.ic_signal_level_4;
            case 5: return R.drawable.ic_signal_level_5;
            case 0: return R.drawable.ic_signal_level_0;
            default: String err =  String.format(Locale.US, "Invalid signal Level argument: %d", level);
                Log.e(TAG, err);
                throw new IllegalArgumentException(err); // THIS SHOULD ALLWAYS NOT HAPPEN!!!
        }
    }

    private void scheduleSignalUpdate() {
        // A previous timer is cancelled first, so repeated resumes never leave two tasks writing
        // to the same views.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Runs immediately, then every 10000 ms, on the Timer's thread rather than the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // Once the fragment is detached there is no activity to post to, so the tick is
                // skipped.
                if (activity == null) return;

                int signalStrength = Connectivity.getSignalStrengthDbm(activity);
                // A reading of 0 is shown as "?"; for example, -67 is shown as "-67 dBm".
                String signalStrengthText = (signalStrength == 0) ?
                        "?" :
                        String.format(Locale.US, "%d dBm", signalStrength);

                int connectionLevel = Connectivity.getConnectionLevel(activity);
                // A level of -1 is shown with the level-0 icon; any other value goes straight to
                // getSignalLevelIcon.
                int iconRes = (connectionLevel == -1) ? getSignalLevelIcon(0) : getSignalLevelIcon(connectionLevel);
                // Views may only be touched on the UI thread, so the computed text and icon are
                // handed over through runOnUiThread.
                activity.runOnUiThread(() -> {
                    signalLevelValue.setText(signalStrengthText);
                    signalLevelIcon.setImageResource(iconRes);
                });
            }}, 0, 10000);
    }
}
