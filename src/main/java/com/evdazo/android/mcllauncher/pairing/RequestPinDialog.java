/*
 * Shows a non-cancelable spinner while a PinRequestAsynchTask fetches a pairing PIN, then passes
 * the result to PairingActivity and closes itself. Each onStart starts a new task with the
 * dialog's single HTTP client. hideMe and onStop cancel the task and close that client only when
 * no result has arrived yet. The Cancel button only dismisses, which goes through onStop and so
 * tells the activity the request was cancelled.
 */
package com.evdazo.android.mcllauncher.pairing;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.evdazo.android.mcllauncher.PairingActivity;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.intent.Const;

import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Simple ProgressDialog that displays while we wait for a pin
 */
public class RequestPinDialog extends ProgressDialog {
    private PairingActivity pairingActivity;
    private PinRequestAsynchTask pinRequestAsynchTask = null;
    /**
     * Created once per dialog and handed to every task the dialog starts.
     */
    private CloseableHttpClient httpClient = HttpHelper.makeCloseableHttpClient();

    public RequestPinDialog(PairingActivity activity) {
        super(activity);
        pairingActivity = activity;
        setMessage("Request PIN Code...");
        setIndeterminate(true);
        setCancelable(false);

        setButton(DialogInterface.BUTTON_NEGATIVE, pairingActivity.getResources().getString(R.string.cancel_pairing), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart () {
        pinRequestAsynchTask = new PinRequestAsynchTask(this, httpClient);
        // The directory is passed as the task's parameter; the task's work itself uses only the
        // client and the dialog's context.
        pinRequestAsynchTask.execute(new File[]{Const.getAdminScriptDirectory()});
        pairingActivity.onDisplayRequestPinDialog();
        super.onStart();
    }

    /**
     * Cancels the pending PIN request, if it is still running, and closes the HTTP client.
     */
    public void hideMe () {
        if (!pinRequestAsynchTask.isEnding()) {
            pinRequestAsynchTask.cancel(true);
            // Closes the client on a separate thread rather than on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        httpClient.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onStop () {
        super.onStop();
        // After a normal result the task has already ended, so the dismiss in
        // displayPinRequestResult does not report a cancellation to the activity.
        if (!pinRequestAsynchTask.isEnding()) {
            pinRequestAsynchTask.cancel(true);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        httpClient.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            pairingActivity.onCancelRequestPinDialog();
        }
    }

    /**
     * @param hwm the result of the PIN request
     */
    public void displayPinRequestResult(Map<String, String> hwm) {
        pairingActivity.displayPinRequestResult(hwm);
        try {
            dismiss();
        } catch (IllegalStateException | IllegalArgumentException e) {
            // The dialog may already have been torn down; nothing left to do.
        }
    }
}
