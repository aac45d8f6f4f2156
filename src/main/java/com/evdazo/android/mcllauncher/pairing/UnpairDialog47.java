/*
 * Confirms and then unpairs directly. The positive button shows a progress dialog, clears the
 * account data through CloudUtils, lets UnpairingActivity finish and closes both dialogs, all
 * inside the click handler on the UI thread. The decor view is registered with ScreenshotUtils
 * while the dialog is shown.
 */
package com.evdazo.android.mcllauncher.pairing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.UnpairingActivity;
import com.evdazo.remotescreen.ScreenshotUtils;

/**
 * An <code>AlertDialog</code> that pops up when the user wants to unpair.
 */
public class UnpairDialog47 extends AlertDialog {
    /**
     * Package-private; created with the activity as context and shown only during the unpair
     * click.
     */
    ProgressDialog progressDialog;
    private final UnpairingActivity unpairingActivity;

    public UnpairDialog47(final UnpairingActivity task) {
        super(task);
        unpairingActivity = task;
        progressDialog = new ProgressDialog(task);

        setMessage("Are you sure you want to unpair this device");
        setCancelable(false);

        setButton(DialogInterface.BUTTON_NEGATIVE, task.getResources().getString(R.string.cancel_pairing), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        setButton(DialogInterface.BUTTON_POSITIVE, task.getResources().getString(R.string.confirm_unpairing), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The steps run in order within one call: the data is cleared before
                // unpairingFinish, and the progress dialog is dismissed right after, before this
                // dialog.
                progressDialog.show();
                CloudUtils.clearAccountData();
                unpairingActivity.unpairingFinish();
                progressDialog.dismiss();
                dismiss();
            }
        });

        // Register the decor view with ScreenshotUtils once the dialog is shown.
        setOnShowListener(new OnShowListener() {
            public void onShow (DialogInterface dialog) {
                ScreenshotUtils.addView(dialog, ((Dialog) dialog).getWindow().getDecorView());
            }
        });

        setOnDismissListener(new OnDismissListener() {
            public void onDismiss (DialogInterface dialog) {
                ScreenshotUtils.removeView(dialog, ((Dialog) dialog).getWindow().getDecorView());
            }
        });
    }
}
