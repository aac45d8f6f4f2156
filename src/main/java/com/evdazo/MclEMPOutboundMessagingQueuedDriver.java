/*
 * Drains a message queue on a background thread and posts each message to the "send" endpoint
 * under Url(). Start sets the running flag and starts a SendingThread only if none exists. Release
 * clears the flag, and the loop exits at its next check. Each message's first attribute is a
 * semicolon-separated list mapped in order onto the MCL-* header names, and its second becomes a
 * Base64 MCL-MsgUTags header. A message is removed from the queue only after a 2xx reply. MONITOR
 * guards the flag and the thread reference, so Start and the exiting thread update that reference
 * under one lock.
 */
package com.evdazo;

import android.util.Log;

import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.spongycastle.util.encoders.Base64;

/*
 * Deprecated
 */
@Deprecated
public class MclEMPOutboundMessagingQueuedDriver extends MclEMPMessagingClient {

    /**
     * The order is significant: field i of the semicolon tag in a message's first attribute
     * becomes header HEADERS[i], so reordering this array renames the values sent.
     */
    private static final String[] HEADERS = {
            "MCL-MsgType",
            "MCL-MsgTopic",
            "MCL-MsgDtm",
            "MCL-MsgId",
            "MCL-AppId",
            "MCL-UsrId"
    };

    private MclMessageQueue queue;
    private SendingThread sendingThread;
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * This empty array serves only as the lock object that Start, Release and the thread's exit
     * synchronize on.
     */
    private final Object[] MONITOR = new Object[]{};
    private long m_Peer;

    @SuppressWarnings("SameParameterValue")
    public MclEMPOutboundMessagingQueuedDriver(long Peer) {
        super(0L);
        this.m_Peer = Peer;
    }

    /**
     * The flag is only polled at the top of the send loop, so a Dequeue or HTTP call already under
     * way still completes before the thread stops.
     */
    @Override
    protected void Release() {
        synchronized (MONITOR) {
            running.set(false);
        }
    }

    /**
     * Repeated calls are harmless, because the thread is created only while the reference is null.
     * The method returns true in every case.
     */
    protected boolean Start() {
        // Start sending messages
        synchronized (MONITOR) {
            running.set(true);

            // Start the sending thread
            if (sendingThread == null) {
                sendingThread = new SendingThread();
                sendingThread.start();
            }
        }
        return true;
    }

    /**
     * Each thread creates its own HTTP client at construction and closes it when run ends, so a
     * restart after Release gets a fresh client.
     */
    private class SendingThread extends Thread {

        private CloseableHttpClient httpClient;

        public SendingThread() {
            httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
        }

        @Override
        public void run() {
            // The URL is read once per thread, so a change to Url() while the thread runs is not
            // seen until a new thread starts.
            String URLString = Url() + "send";
            CloseableHttpResponse response;
            while (running.get()) {
                MclMessage message = queue.Dequeue(-1L);
                if (message != null) {
                    HttpPost httpPost = new HttpPost(URLString);

                    // Apply headers
                    Map<String, String> hdrs = CNHInstruction.headersFromString(DefaultHeaders() + DynamicHeaders());
                    // The tag headers are put after the default and dynamic headers, so a tag
                    // value replaces a default header of the same name.
                    hdrs.putAll(parseFromTag(message.GetAttribute(0), HEADERS));
                    applyHeaders(httpPost, hdrs);

                    String UTags = message.GetAttribute(1);

                    if (!StringUtil.isEmpty(UTags)) {
                        // The tags are encoded from the platform-default charset bytes.
                        httpPost.addHeader("MCL-MsgUTags", new String(Base64.encode(UTags.getBytes())));
                    }

                    // This is reset on every message so that the finally block never closes the
                    // previous message's response a second time.
                    response = null;
                    //Execute and get the response.
                    try {
                        response = httpClient.execute(httpPost);

                        // On any status outside 200–299 the message is left in the queue, and the
                        // thread pauses through slowDown before dequeuing again.
                        if (response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() >= 300) {
                            Log.d("MCLDJ", "Response code:" + response.getStatusLine().getStatusCode());
                            slowDown(2500L);
                        } else {
                            Log.v("MCLDJ", "Message send succesfull from the queue");
                            queue.RemoveMessage(message);
                        }
                    } catch (IOException ex) {
                        Log.e("MCLDJ", "Fail to execute request", ex);
                        slowDown(2500L);
                    } finally {
                        try {
                            if (response != null) {
                                response.close();
                            }
                        } catch (IOException e) {
                            Log.e("MCLDJ", "Fail to close response", e);
                        }
                    }

                } else {
                    // A null from Dequeue ends the loop for good by clearing the flag. Only
                    // another Start can resume sending.
                    Log.d("MCLDJ", "No message on Dequeue. Aborted.");
                    running.set(false);
                }
            }
            // The reference is cleared under the lock so that a later Start creates a new thread
            // instead of seeing a finished one.
            synchronized (MONITOR) {
                sendingThread = null;
            }
            try {
                httpClient.close();
            } catch (IOException e) {
                Log.e("MCLDJ", "Fail to close http client", e);
            }

            Log.d("MCLDJ", "MclEMPOutboundMessagingQueuedDriver: sendingThread is ending");


        }

        /**
         * Splits on ';' and pairs each field with the key at the same position, skipping empty
         * fields but still consuming their position. Fields beyond the key count are ignored.
         * Example with HEADERS: "T1;topic;;id" gives MCL-MsgType=T1 and MCL-MsgTopic=topic, skips
         * MCL-MsgDtm, and the tail after the last ';' gives MCL-MsgId=id.
         */
        private Map<String, String> parseFromTag(String from, final String[] keys) {
            HashMap<String, String> fmap = new HashMap<>();
            int nLast = 0;
            int keyIndex = 0;
            while (from.indexOf(";", nLast) > -1) {
                if (keyIndex >= keys.length) {
                    break;
                }
                String fvalue = from.substring(nLast, from.indexOf(";", nLast));
                if (fvalue.length() > 0 && keys[keyIndex].length() > 0) {
                    fmap.put(keys[keyIndex], fvalue);
                }
                nLast += fvalue.length() + 1;
                keyIndex++;
            }
            if (keyIndex < keys.length) {
                String fvalue = from.substring(nLast);
                if (fvalue.length() > 0 && keys[keyIndex].length() > 0) {
                    fmap.put(keys[keyIndex], fvalue);
                }
            }
            return fmap;
        }
    }
}
