/*
 * Provides a toolbar phone icon that is visible only while a call is active and the app holds
 * READ_PHONE_STATE. Its visibility is set once when the view is attached, by asking TelecomManager
 * whether a call is in progress. After that, it follows phone-state broadcasts delivered to the
 * public receiver field. Tapping the icon during a call brings up the system in-call screen.
 */
package com.evdazo.gui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.evdazo.android.common.util.R;

public class PhoneIndicator extends ImageView {
    private TelecomManager telecomManager;

    public PhoneIndicator(Context context) {
        super(context);
        // Adds 5 px of right padding, then scales the drawable to a square of toolbar height on
        // both sides, without filtering.
        setPadding(0,0,5,0);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phone);
        int height = AppDimension.DEFAULT.getToolbarHeight();
        setImageBitmap(Bitmap.createScaledBitmap(bitmap, height, height, false));
        telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                // The tap does nothing outside a call, or when the telecom service was not
                // available at construction.
                if (telecomManager != null && telecomManager.isInCall()) {
                    telecomManager.showInCallScreen(false);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        PackageManager packageManager = getContext().getPackageManager();
        // The initial state needs both the permission and a live call; if either is missing, the
        // icon is removed from layout.
        boolean granted = (packageManager.checkPermission(
                Manifest.permission.READ_PHONE_STATE,
                getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (granted && telecomManager != null && telecomManager.isInCall()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private void updateVisibility(Intent intent) {
        PackageManager packageManager = getContext().getPackageManager();
        boolean granted = (packageManager.checkPermission(
                Manifest.permission.READ_PHONE_STATE,
                getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED);
        // Without the permission, the current visibility is left as it is rather than being
        // hidden.
        if (granted) {
            String state = intent == null ? null : intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Ringing and off-hook both count as an active call; idle, a missing extra or a null
            // intent all hide the icon.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                    || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Other broadcast actions delivered to this receiver are ignored.
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                updateVisibility(intent);
            }
        }
    };
}
