package com.evdazo.android.comm.util;

import android.util.Log;

import com.evdazo.android.comm.CommPlugin;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;

/**
 * The HTTP client shared by the comm instructions: made on first use by MclHttpClientFactory,
 * closed by close() (a reset), after which the next request makes a fresh one.
 */
public class MclAndroidHttpClient2 {

    private CloseableHttpClient client;

    private synchronized CloseableHttpClient getClient() {
        if (client == null) {
            client = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
        }
        return client;
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return getClient().execute(request, context);
    }

    public synchronized void close() {
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                Log.w("MclDroidJava", "Fail to close http client: " + e.getMessage());
            }
            client = null;
        }
    }
}
