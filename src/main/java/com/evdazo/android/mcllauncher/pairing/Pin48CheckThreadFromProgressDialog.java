/*
 * Polls the staging server's manual-pairing endpoint with a PIN until it returns a configuration
 * or the thread is cancelled. run waits 5 s, calls getMyConfig and stops when bytes come back,
 * setting CONFIG_PRESENT; IS_RUNNING is cleared whenever run exits. getMyConfig posts device info
 * and the PIN as JSON. It answers a 401 by creating a JWT and retrying once, and keeps that token
 * in jws so later polls send it from the start. Callers read the bytes through getConfigBytes
 * after CONFIG_PRESENT is set.
 */
package com.evdazo.android.mcllauncher.pairing;

import android.util.Base64;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.crypto.JwtHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.DateUtils;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A thread class to periodically connect to the server and try to get a configuration after a PIN has been
 * requested.
 */
public class Pin48CheckThreadFromProgressDialog extends Thread {
    private String accountCode;
    private String accountHost;
    private String protocol;
    private String pin;
    /**
     * Set by cancel and checked around the wait and the request, so a cancel during a slow request
     * takes effect when that request returns.
     */
    private AtomicBoolean isCancelled = new AtomicBoolean(false);
    /**
     * Read by other threads to learn the outcome: this turns true only when bytes were received,
     * while IS_RUNNING turns false on any exit from run.
     */
    public AtomicBoolean CONFIG_PRESENT = new AtomicBoolean(false);
    public AtomicBoolean IS_RUNNING = new AtomicBoolean(true);
    /**
     * Static, so all instances share it; run uses it only for a timed 5 s wait.
     */
    private static final Object[] WAITER = {};
    private byte[] configBytes;
    /**
     * Bearer token made after the first 401; null until then, then reused on every later request
     * of this thread.
     */
    private String jws;

    public Pin48CheckThreadFromProgressDialog(String accountCode, String pin, String accountHost, String protocol) {
        jws = null;
        this.accountCode = accountCode;
        this.accountHost = accountHost;
        this.protocol = protocol;
        this.pin = pin;
    }

    public void cancel() {
        isCancelled.set(true);
    }

    public byte[] getConfigBytes () { return configBytes; }

    public void run () {
        try {

            while (!isCancelled.get()) {
                if (isCancelled.get()) {
                    break;
                }

                synchronized (WAITER) {
                    try {
                        WAITER.wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (isCancelled.get()) {
                    break;
                }

                // A null result (no configuration yet, a non-200 answer or an I/O failure) keeps
                // the loop polling.
                configBytes = getMyConfig(pin, accountCode, accountHost, protocol);
                if (isCancelled.get()) {
                    break;
                }

                if (configBytes != null) {
                    CONFIG_PRESENT.set(true);
                    break;
                }
            }
        } finally {
            IS_RUNNING.set(false);
        }
    }

    /**
     * Returns the decoded configuration bytes, or null for a non-200 answer, a missing or empty
     * data field, or an IOException.
     */
    private byte[] getMyConfig(String pin, String accountCode, String accountHost, String protocol) {
        byte[] result = null;

        // Build the payload
        Map<String, String> payload = new HashMap<>();
        payload.putAll(CloudUtils.deviceInfo());
        // Spaces are stripped from the PIN, so "123 456" is sent as 123456.
        payload.put("pin", pin.replaceAll(" ", ""));
        payload.put("accountCode", accountCode);
        // The account code is sent under both the accountCode key and the account key.
        payload.put("account", accountCode);

        // Get the JSON for the POST
        String payloadJson;
        try {
            payloadJson = new ObjectMapper().writeValueAsString(payload);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            payloadJson = null;
        }

        String authVersion = MclEngineProxy.GetParameterService().Get("Staging.AuthenticationVersion", "2");

        // Drops a leading "accountCode." from the host (code acme with host acme.x.y gives x.y)
        // before guessHostAndProtocol builds the base URL.
        String host = (accountHost.startsWith((accountCode + ".")) ? accountHost.substring(accountCode.length() + 1) : accountHost);

        String basePath = HttpHelper.guessHostAndProtocol(accountCode, host, protocol);

        // Build the post
        final HttpPost post = new HttpPost(basePath + "/md" + authVersion + "/srv-staging/1/manualPairing");
        post.setEntity(new StringEntity(payloadJson, "UTF-8"));
        post.addHeader("Accept", "application/json");
        post.addHeader("Content-Type", "application/json");

        post.addHeader("MCL-Account", accountCode);
        post.addHeader("MCL-SourceID", NamedVariableProvider.getInstance().getDeviceUsn());
        post.addHeader("MCL-SourceType", "CLT");
        if (jws != null) {
            post.addHeader("Authorization", "Bearer " + jws);
        }

        // Waits at most 5 s for a pooled connection and 5 s to connect, but up to 300 s for
        // response data.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(5000)
                .setConnectTimeout(5000)
                .setSocketTimeout(300000)
                .build();

        post.setConfig(requestConfig);

        // A new client for each call, closed in the finally block, so no connection state carries
        // over between polls.
        CloseableHttpClient client = MclHttpClientFactory.makeFreshClient(new BasicCredentialsProvider());
        try {

            // Do the POST
            CloseableHttpResponse myHttpResponse = client.execute(post);

            if (myHttpResponse != null) {
                // On a 401 the token expires 300000 ms (five minutes) after the server's Date
                // header, or after the local clock if that header is missing or unparsable, and
                // the same request is sent once more with the Authorization header.
                if (myHttpResponse.getStatusLine().getStatusCode() == 401) {
                    // Base the token expiry on the server's date when it is available
                    Header jdk = myHttpResponse.getFirstHeader("date");
                    Date myDate = null;
                    if (jdk != null) {
                        myDate = DateUtils.parseDate(jdk.getValue());
                    }

                    if (myDate == null) {
                        myDate = new Date();
                        myDate.setTime(System.currentTimeMillis());
                    }

                    jws = JwtHelper.generateJwt(accountCode, myDate.getTime() + 300000);
                    post.addHeader("Authorization", "Bearer " + jws);

                    // Closes the first response before the request is sent again.
                    myHttpResponse.close();
                    myHttpResponse = client.execute(post);
                }

                if (myHttpResponse.getStatusLine().getStatusCode() == 200) {
                    if (myHttpResponse.getEntity() != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        myHttpResponse.getEntity().writeTo(baos);

                        // The result will be JSON, with one field that is base64-traveled bytes of the
                        // real response
                        ObjectMapper mapper = new ObjectMapper();
                        // The body is a JSON object whose data field holds the configuration as
                        // Base64; a missing or empty field leaves the result null.
                        Map<String, Object> map = mapper.readValue(baos.toString("UTF-8"), Map.class);

                        String r = (String) map.get("data");

                        if ((r != null) && (r.length() > 0)) {
                            result = Base64.decode(r, Base64.DEFAULT);
                        }
                    }
                }
            }
        } catch (IOException e) { // Server error, etc., translates into result being null
        } finally {
            // A failure while closing is ignored; the result has already been set.
            try {
                client.close();
            } catch (IOException e) {
            }
        }

        return result;
    } // getMyConfig()
}
