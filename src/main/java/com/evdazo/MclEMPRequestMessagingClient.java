/*
 * Sends one synchronous request to the "request" endpoint under Url() and reports the outcome as a
 * Status. The HTTP client is created on first use and reused across calls. The body comes from
 * stringRequest, falling back to binaryRequest. Headers are the default and dynamic ones plus the
 * topic and Base64 tags. Timeouts come from the environment. A 200 reply fills the optional output
 * variables with the response tags and body; 204 means Timeout; any other status or an I/O error
 * means Error.
 */
package com.evdazo;

import android.util.Log;

import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.spongycastle.util.encoders.Base64;

/*
 * Deprecated
 */
@Deprecated
public class MclEMPRequestMessagingClient extends MclEMPMessagingClient {
    private long m_Peer;
    /**
     * This client is created lazily by the first Request and kept for every later call on this
     * instance.
     */
    private CloseableHttpClient httpClient;
    /**
     * These are seconds, multiplied by 1000 below. The constructor fixes the value at 0, so the
     * connection-request timeout equals the other two.
     */
    private final int m_RequestTimeout;

    public MclEMPRequestMessagingClient(long Peer) {
        super(0L);
        this.m_Peer = Peer;
        m_RequestTimeout = 0;
    }

    /**
     * The status starts as Error, so a reply that is neither 200 nor 204 falls through and returns
     * Error.
     */
    protected Status Request(MclEnvironment env, String Topic, String UTags, MclRawData binaryRequest, String stringRequest, MclVariable xResponseUTags, MclVariable xResponseData) {
        Status status = Status.Error;

        if (httpClient == null) {
            httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
        }

        String URLString = Url() + "request";
        HttpPost httpPost = new HttpPost(URLString);

        // A non-empty string body wins when both bodies are given. When neither is given, the POST
        // is sent with no entity.
        if (!StringUtil.isEmpty(stringRequest)) {

            httpPost.setEntity(new StringEntity(stringRequest, "UTF-8"));
        } else if (binaryRequest != null) {
            httpPost.setEntity(new ByteArrayEntity(binaryRequest.Get()));
        }

        // Apply headers
        applyHeaders(httpPost, CNHInstruction.headersFromString(DefaultHeaders() + DynamicHeaders()));

        // Set envirnoment
        int timeoutMillisFromEnv = (int) env.GetPINTimeout();
        // A value of -1 from the environment selects the 20000 ms default. Example: -1 gives
        // connect, socket and connection-request timeouts of 20000, since 0 * 1000 + 20000 =
        // 20000; an environment value of 5000 gives 5000 for all three.
        int nTimeout = timeoutMillisFromEnv != -1 ? timeoutMillisFromEnv : 20 * 1000;
        env.StartPIN(this);
        int connectionRequestTimeout = m_RequestTimeout * 1000 + nTimeout;
        httpPost.setConfig(RequestConfig
                .copy(RequestConfig.DEFAULT)
                .setConnectTimeout(nTimeout)
                .setConnectionRequestTimeout(connectionRequestTimeout)
                .setSocketTimeout(nTimeout)
                .build()
        );

        if (!StringUtil.isEmpty(Topic)) {
            // This header is added with addHeader, which appends rather than replaces.
            httpPost.addHeader("MCL-MsgTopic", Topic);
        }

        if (!StringUtil.isEmpty(UTags)) {
            httpPost.addHeader("MCL-MsgUTags", new String(Base64.encode(UTags.getBytes())));
        }

        CloseableHttpResponse response = null;
        //Execute and get the response.
        try {
            response = httpClient.execute(httpPost);

            if (response != null) {
                // Only exactly 200 counts as answered; other 2xx codes such as 201 keep the Error
                // status.
                if (response.getStatusLine().getStatusCode() == 200) {
                    Log.v("MCLDJ", "Message receive succesfull");
                    if (xResponseUTags != null) {
                        if (response.containsHeader("MCL-MsgUTags")) {
                            xResponseUTags.Set(
                                    new String(Base64.decode(response.getFirstHeader("MCL-MsgUTags").getValue()))
                            );
                        } else {
                            // Clearing the output when the header is absent keeps a caller from
                            // reading tags left over from an earlier call.
                            xResponseUTags.Set((String) null);
                        }
                    }
                    if (xResponseData != null) {
                        xResponseData.Set(
                                getMclRawDataForResponse(response)
                        );
                    }
                    status = Status.Answered;
                } else if (response.getStatusLine().getStatusCode() == 204) {
                    Log.v("MCLDJ", "Message receive timeout");
                    status = Status.Timeout;
                }
            }
        } catch (IOException ex) {
            // A socket timeout is only logged more quietly here and still returns Error.
            // Status.Timeout comes solely from a 204 reply.
            if (ex instanceof SocketTimeoutException) {
                Log.v("MCLDJ", "No response from server. Closing connection");
            } else {
                Log.e("MCLDJ", "Fail to close response", ex);
            }
            status = Status.Error;
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                Log.e("MCLDJ", "Fail to close response", e);
            }
        }

        return status;
    }

    @Override
    protected void Release() {
    }

    /**
     * Outcomes of Request: Answered for 200, Timeout for 204, Error for everything else.
     */
    private enum Status {
        Answered,
        Error,
        Timeout
    }
}
