/*
 * Runs HttpHelper.executeDevRef on a background thread with the dialog's HTTP client and hands the
 * resulting map to RequestPinDialog on the UI thread. isEnding tells the dialog whether the result
 * has been delivered, so it knows whether a cancel is still needed.
 */
package com.evdazo.android.mcllauncher.pairing;

import android.os.AsyncTask;

import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An implementation of <code>AsyncTask</code> that lets us ask the server via a REST call
 * for a pairing PIN.
 */
public class PinRequestAsynchTask extends AsyncTask<File, Integer, Map<String, String>> {
    private CloseableHttpClient httpClient;
    private RequestPinDialog requestPinDialog;
    private AtomicBoolean isEnded = new AtomicBoolean(false);

    public PinRequestAsynchTask (RequestPinDialog dialog, CloseableHttpClient client) {
        requestPinDialog = dialog;
        httpClient = client;
    }

    @Override
    protected Map<String, String> doInBackground(File... params) {
        return HttpHelper.executeDevRef(httpClient, requestPinDialog.getContext());
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        // Set before the callback, so the dismiss inside displayPinRequestResult sees the task as
        // ended and does not cancel it; after cancel(true) this method is not called, so the flag
        // stays false.
        isEnded.set(true);
        requestPinDialog.displayPinRequestResult(result);
    }

    public boolean isEnding () {
        return isEnded.get();
    }
}
