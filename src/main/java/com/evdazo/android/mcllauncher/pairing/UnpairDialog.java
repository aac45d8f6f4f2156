/*
 * Asks for confirmation before removing the device from its account; the positive button opens the
 * given ConfigurationProgressDialog fragment in unpairing mode, sized from the screen dimensions
 * in AppDimension. While the dialog is shown, its decor view is registered with ScreenshotUtils,
 * and it is removed on dismiss. Immersive mode is entered on the dialog window at show and again
 * on the activity window at dismiss.
 */
package com.evdazo.android.mcllauncher.pairing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.configure.ConfigurationProgressDialog;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.UIUtil;
import com.evdazo.remotescreen.ScreenshotUtils;

/**
 * An <code>AlertDialog</code> that pops up when the user wants to unpair.
 */
public class UnpairDialog extends AlertDialog {
    public UnpairDialog(final Activity activity, final ConfigurationProgressDialog configurationProgressDialog) {
        super(activity);

        setMessage("Are you sure you want to remove this device from the account.");
        setCancelable(false);

        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.cancel_pairing), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.confirm_unpairing), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Get the ProgressDialog set for the CONFIGURATION style, POSTING UNPAIR IN PROGRESS
                Bundle args = new Bundle();
                // The data value UNPAIRING|1 tells ConfigurationProgressDialog which operation to
                // show.
                args.putString("data", "UNPAIRING|1");
                // Integer arithmetic on the screen size: on a 1080x1920 screen this gives a
                // minimum of 864x640 with margins of 108 left and 480 top.
                args.putInt("minimumWidth", AppDimension.deviceWidth * 4 / 5);
                args.putInt("minimumHeight", AppDimension.deviceHeight / 3);
                args.putInt("marginLeft", AppDimension.deviceWidth / 10);
                args.putInt("marginTop", AppDimension.deviceHeight / 4);

                configurationProgressDialog.setArguments(args);
                configurationProgressDialog.show(activity.getFragmentManager(), "Config");
            }
        });

        // Register the decor view with ScreenshotUtils once the dialog is shown.
        setOnShowListener(new OnShowListener() {
            public void onShow (DialogInterface dialog) {
                ScreenshotUtils.addView(dialog, ((Dialog) dialog).getWindow().getDecorView());
                UIUtil.enterImmersiveMode(getWindow().getDecorView());

            }
        });

        setOnDismissListener(new OnDismissListener() {
            public void onDismiss (DialogInterface dialog) {
                ScreenshotUtils.removeView(dialog, ((Dialog) dialog).getWindow().getDecorView());
                // Puts the activity's window back into immersive mode once the dialog is gone.
                UIUtil.enterImmersiveMode(activity.getWindow().getDecorView());
            }
        });
    }
}
