package com.evdazo;

import android.util.Log;

import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Wrapper to communicate using EMP with a remote messaging peer.
 */
@Deprecated
public class MclEMPInboundMessagingClient extends MclEMPMessagingClient {

    /**
     * Messages delete mode.
     */
    private enum DeleteMode {
        Auto, /// Auto delete messages when they are received.
        Manual /// Manually delete messages.
    }

    /**
     * Messages receive status.
     */
    private enum Status {
        Received, /// Message was received and pushed to the out variables.
        Error, /// Message receive error.
        Timeout, /// Message receive timeout.
    }

    private final int m_RequestTimeout;
    private final DeleteMode m_DeleteMode;
    private CloseableHttpClient httpClient;
    private String lastAckId;
    private long m_Peer = 0;


    /**
     * The request timeout is fixed at 0 seconds and the delete mode at Auto, so every received
     * message is deleted immediately.
     */
    public MclEMPInboundMessagingClient(long peer) {
        super(0);
        m_Peer = peer;
        /* Timeout in seconds */
        m_RequestTimeout = 0;
        m_DeleteMode = DeleteMode.Auto;
    }

    /**
     * Receives a message with the specified topic, or any message if no topic is specified.
     *
     * @param environment Environment providing the PIN timeout.
     * @param Topic      Optional message topic to filter.
     * @param TopicOut   Optional message received topic.
     * @param UserIdOut  Optional message received user id.
     * @param DateOut    Optional message received date.
     * @param AckIdOut   Message received ack id. This ID is required to delete the received message.
     * @param TagsOut    Message received tags.
     * @param DataOut    Optional message received data.
     * @return the receive status.
     */
    @SneakyThrows
    protected Status Receive(MclEnvironment environment, String Topic, MclVariable TopicOut, MclVariable UserIdOut, MclVariable DateOut, MclVariable AckIdOut, MclVariable TagsOut, MclVariable DataOut) {
        CloseableHttpResponse response = null;
        try {
            // The client is created once and shared with Delete.
            if (httpClient == null) {
                httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
            }
            String serverUrl = Url() + "receive";
            String headersString = DefaultHeaders() + DynamicHeaders();
            Map<String, String> headersDic = CNHInstruction.headersFromString(headersString);

            if (!StringUtil.isEmpty(Topic))
                headersDic.put("MCL-MsgTopic", Topic);

            // The ack id of the last received message stays set until a delete succeeds, so a
            // message left undeleted is acknowledged again with the next receive.
            if (!StringUtil.isEmpty(lastAckId))
                headersDic.put("MCL-MsgAckId", lastAckId);

            HttpGet request = new HttpGet(serverUrl);
            applyHeaders(request, headersDic);

            int timeout = (int)environment.GetPINTimeout();

            // A PIN timeout of -1 falls back to 20000, which RequestConfig reads as 20 seconds.
            if (timeout == -1) timeout = 20000;

            // Timeout for acquiring a connection from the connection manager
            int connectionManagerTimeout = timeout + m_RequestTimeout *1000;

            // All three limits are in milliseconds. With m_RequestTimeout at 0, the connection
            // manager wait equals the timeout, for example 20000 + 0 * 1000 = 20000.
            request.setConfig(RequestConfig.copy(RequestConfig.DEFAULT)
                    .setConnectTimeout(timeout) // TCP connection timeout
                    .setConnectionRequestTimeout(connectionManagerTimeout) // Timeout for acquiring a connection from the connection manager.
                    .setSocketTimeout(timeout) // Response timeout
                    .build());

            response = httpClient.execute(request);

            // A missing response is treated as a receive error.
            if (response == null) return Status.Error;

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Log.v(TAG, "Message receive succesfull");

                // Parse the response data and update the out variables.
                if (TopicOut != null) TopicOut.Set(safeGetHeader(response, "MCL-MsgTopic"));
                if (UserIdOut != null) UserIdOut.Set(safeGetHeader(response, "MCL-MsgUsrId"));
                if (DateOut != null) DateOut.Set(safeGetHeader(response, "MCL-MsgDTM"));

                lastAckId = safeGetHeader(response, "MCL-MsgAckId");

                // Set before the auto delete, so the value does not depend on whether the delete
                // succeeds.
                if (AckIdOut != null) AckIdOut.Set(lastAckId);

                if (TagsOut != null) {
                    String tags = safeGetHeader(response, "MCL-MsgUTags");
                    TagsOut.Set(getMclRawDataForBase64String(tags));
                }

                if (DataOut != null) DataOut.Set(getMclRawDataForResponse(response));

                // Auto mode deletes right after receiving, so the caller's AckIdOut may name a
                // message that is already deleted. An empty ack id skips the delete.
                if (m_DeleteMode == DeleteMode.Auto && !lastAckId.isEmpty()) {
                    /* Auto delete received messages if not done yet */
                    Delete(environment, null);
                }

                return Status.Received;
            } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                Log.v(TAG, "Message receive timeout");

                return Status.Timeout;
            }
        } catch (IOException e) {
            // A socket timeout while waiting for the response is reported as Error. Timeout is
            // returned only for a 204 reply.
            if (e instanceof SocketTimeoutException) {
                Log.v(TAG, "No response from server. Closing connection");
            } else {
                Log.e(TAG, "Fail to close response", e);
            }

            return Status.Error;
        } finally {
            // The response is closed on every path, including the early returns above.
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    Log.e(TAG, "Fail to close response", e);
                }
            }
        }

        // Any status other than 200 or 204 ends here as Error.
        return Status.Error;
    }

    /**
     * Deletes the message with the specified ack id, or the last received message if no ack id is given.
     *
     * @param environment Environment.
     * @param AckId  Message ack id.
     *
     * @return {boolean} status True if the message was deleted.
     */
    @SneakyThrows
    protected boolean Delete(MclEnvironment environment, String AckId) {
        CloseableHttpResponse response = null;

        boolean successDelete = false;

        if (httpClient == null) {
            httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
        }

        String serverUrl = Url() + "delete";
        String headersString = DefaultHeaders() + DynamicHeaders();
        Map<String, String> headersDic = CNHInstruction.headersFromString(headersString);
        // A null ack id means the last received message. An empty one, or no message received yet,
        // returns false without a request.
        if (AckId == null) AckId = lastAckId;

        if (StringUtil.isEmpty(AckId)) return false;

        headersDic.put("MCL-MsgAckId", AckId);

        HttpPost request = new HttpPost(serverUrl);

        if (headersDic != null && headersDic.size() > 0) {
            Set<String> headersKey = headersDic.keySet();
            for (String key : headersKey) {
                request.setHeader(key, headersDic.get(key));
            }
        }

        try {
            response = httpClient.execute(request);

            // Any 2xx status counts as deleted.
            if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {
                Log.v(TAG, "Message send succesfull");
                successDelete = true;
            } else {
                Log.d(TAG, "Response code:" + response.getStatusLine().getStatusCode());
            }
        } catch (IOException e) {
            Log.e(TAG, "Fail to execute request", e);
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    Log.e(TAG, "Fail to close response", e);
                }
            }
        }

        // Cleared only on success, so after a failed delete the same ack id is sent again with the
        // next receive or delete.
        if (successDelete) lastAckId = null;

        return successDelete;
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void Release() {
    }
}
