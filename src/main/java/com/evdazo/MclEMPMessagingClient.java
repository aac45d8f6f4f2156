/*
 * Provides shared HTTP helpers for the inbound driver and the outbound client. They copy response
 * bodies and base64 headers into raw data objects, copy header maps onto requests, read headers
 * without failing on absence, and pause between polls. The URL and header strings come from native
 * methods that take the stored peer handle.
 */
package com.evdazo;

import android.util.Base64;
import android.util.Log;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Base for EMP messaging clients: HTTP helpers and access to the native peer.
 */
@Deprecated
public abstract class MclEMPMessagingClient extends IMclEMPMessagingDriver implements IMclAbortable {

    protected static String TAG = "MCLDJ-Messaging";
    private final Object[] SLEEP = new Object[0];
    private long m_Peer;

    public MclEMPMessagingClient(long peer) {
        m_Peer = peer;
    }

    protected MclRawDataMutable getMclRawDataForResponse(CloseableHttpResponse httpResponse) throws IOException {
        // Reads the whole entity into memory before copying it into a new raw data object. Returns
        // null when the response has no entity.
        if (httpResponse.getEntity() != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            httpResponse.getEntity().writeTo(output);
            MclRawDataMutable body = MclRawDataMutable.Create();
            body.Append(output.toByteArray());
            return body;
        }
        return null;
    }

    protected MclRawDataMutable getMclRawDataForBase64String(String base64UTags) throws IOException {
        if (base64UTags != null) {
            // Decodes with Base64.DEFAULT flags. A null header value yields null rather than an
            // empty raw data object.
            byte[] base64UTagsData = Base64.decode(base64UTags, Base64.DEFAULT);
            MclRawDataMutable userTags = MclRawDataMutable.Create();
            userTags.Append(base64UTagsData);
            return userTags;
        }
        return null;
    }

    protected HttpRequest applyHeaders(HttpRequest httpRequest, Map<String, String> headersMap) {
        if (headersMap != null && headersMap.size() > 0) {
            for (String headerName : headersMap.keySet()) {
                // setHeader replaces any header already on the request with the same name, so a
                // later entry wins over an earlier one.
                httpRequest.setHeader(headerName, headersMap.get(headerName));
            }
        }
        return httpRequest;
    }

    protected String safeGetHeader(HttpResponse httpResponse, String headerName) {
        Header header = httpResponse.getFirstHeader(headerName);
        return header == null ? null : header.getValue();
    }

    protected void slowDown(long timeout) {
        // SLEEP is private and notified nowhere in this class, so this acts as a timed sleep. An
        // interrupt ends it early without being reported.
        synchronized (SLEEP) {
            try {
                SLEEP.wait(timeout);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void slowDown(Object object, long sleepTime) {
        // Zero returns at once, because Object.wait(0) would block until notified. Waiting on the
        // caller's object lets a notifyAll on it end the pause.
        if (sleepTime == 0) {
            return;
        }
        synchronized (object) {
            try {
                Log.d("MCLDJ-Messaging", "SlowDown " + sleepTime + " ms");
                object.wait(sleepTime);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Each native call receives the peer handle held by this instance.
     */
    private native String Url(long peer);

    protected String Url() {
        return Url(m_Peer);
    }

    private native String DefaultHeaders(long peer);

    protected String DefaultHeaders() {
        return DefaultHeaders(m_Peer);
    }

    private native String DynamicHeaders(long peer);

    protected String DynamicHeaders() {
        return DynamicHeaders(m_Peer);
    }

    @Override
    protected void Release() {
        // see derived class for release of members...
    }

    @Override
    public boolean Abort() {
        return true;
    }

}
