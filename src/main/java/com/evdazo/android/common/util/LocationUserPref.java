/*
 * Asks the user, through one alert dialog, to switch on the GPS and/or network location providers,
 * then runs a callback once the prompt is settled. enable works out which requested providers the
 * device has but has switched off and which the user has not already declined, then either runs
 * the callback at once or opens a dialog covering exactly those providers. "Yes" opens the system
 * location settings and runs the callback on return or after a delay, "No" records the rejection
 * in this instance's fields so later enable calls skip that provider, and cancelling just runs the
 * callback.
 */
package com.evdazo.android.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.evdazo.listener.ActivityResultListener;
import com.evdazo.listener.ActivityResultProvider;

public class LocationUserPref {
    /**
     * Each path ends with callback running once: directly, or from one of the dialog's handlers.
     * Example: gpsAsk and netAsk both true, GPS supported and already on, network supported, off
     * and not rejected, so only the network prompt is shown.
     */
    public void enable(final Activity activity, final Runnable callback, boolean gpsAsk, boolean netAsk) {

        boolean gpsSupported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        boolean networkSupported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);

        // check if gps or network is already enabled
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The && short-circuit means the LocationManager is only asked about providers the device
        // declares as a feature.
        boolean gpsEnabled = gpsSupported && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = networkSupported && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // check if user rejected them previously
        boolean gpsAlreadyRejected = gpsUserChoice == USER_CHOICE.ALREADY_REJECTED;
        boolean networkAlreadyRejected = networkUserChoice == USER_CHOICE.ALREADY_REJECTED;

        // do we need gps prompt ?
        gpsAsk = gpsAsk && gpsSupported && !gpsEnabled && !gpsAlreadyRejected;
        // do we need network prompt ?
        netAsk = netAsk && networkSupported && !networkEnabled && !networkAlreadyRejected;
        // prompt for both
        if (gpsAsk && netAsk) {
            // Both flags go to one dialog, so a single "No" marks both providers as rejected.
            showRequestDialog(activity, callback, "Would you like to enable Network and Gps localisation?", true, true);
        } else if (gpsAsk) {
            // prompt for gps
            showRequestDialog(activity, callback, "Would you like to enable Gps localisation?", true, false);
        } else if (netAsk) {
            // prompt for network
            showRequestDialog(activity, callback, "Would you like to enable Network localisation?", false, true);
        } else {
            // no prompt needed
            callback.run();
        }
    }

    private void showRequestDialog(final Activity activity, final Runnable callback, String message, final boolean gpsAsk, final boolean netAsk) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Location Manager");
        alert.setMessage(message);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // With an ActivityResultProvider the callback runs when the settings screen
                // returns, whatever the result code; the provider state is not checked again here.
                if (activity instanceof ActivityResultProvider) {
                    ((ActivityResultProvider) activity).startExternalActivityAndWaitForResult(intent, 4578, new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            callback.run();
                        }
                    });
                } else {
                    activity.startActivity(intent);
                    // no result callback available, so the callback is run after a fixed delay
                    new Handler(Looper.getMainLooper()).postDelayed(callback, 7000);
                }
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only the providers this dialog asked about are marked; a provider not in the
                // prompt keeps its earlier choice.
                if (gpsAsk) {
                    gpsUserChoice = USER_CHOICE.ALREADY_REJECTED;
                }
                if (netAsk) {
                    networkUserChoice = USER_CHOICE.ALREADY_REJECTED;
                }
                dialog.dismiss();
                callback.run();
            }
        });
        // Back or touching outside the dialog counts as cancel: the callback still runs but
        // nothing is recorded, so the next enable call asks again.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.run();
            }
        });

        alert.create().show();
    }


    /**
     * Rejections live only as long as this instance; NOT_ASKED is the start state and nothing here
     * sets a choice back to it.
     */
    private USER_CHOICE gpsUserChoice = USER_CHOICE.NOT_ASKED;
    private USER_CHOICE networkUserChoice = USER_CHOICE.NOT_ASKED;

    private enum USER_CHOICE {
        NOT_ASKED,
        ALREADY_REJECTED
    }

}
