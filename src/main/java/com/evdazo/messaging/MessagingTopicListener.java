/*
 * Runs one long-polling HTTP loop per topic on a SubscriberThread and turns each received message
 * into a variant vector passed to the interpreter's trigger listener. The loop lives while
 * ioTriggerListener is set: stop() clears it, and start() either launches the thread or swaps in a
 * new listener and wakes a thread that is waiting for one. After each hand-off the thread waits
 * for MclEventCallbackImpl to report prepare or cancel through a latch and flag; an undelivered
 * message is kept as the single pending message and its ack id is withheld. When the thread ends
 * it clears itself and removes its topic from the provider.
 */
package com.evdazo.messaging;

import android.util.Base64;
import android.util.Log;

import com.evdazo.IMclEventCallback;
import com.evdazo.IMclIoTriggerListener;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclRawData;
import com.evdazo.MclRawDataMutable;
import com.evdazo.MclReleasableVariant;
import com.evdazo.MclVariantVectorMutable;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessagingTopicListener {
    protected static String TAG = "MCLDJ-Messaging";
    private SubscriberThread subscriberThread;
    /**
     * Sent to the server as MCL-MsgTimeout in seconds; the HTTP timeouts below are this plus a 20
     * second margin.
     */
    private final int m_RequestTimeout = 120; //seconds
    /**
     * Start of the backoff after an invalid response; it triples up to m_MaxRetryTimeout, giving
     * 250, 750, 2250, then 5000 ms.
     */
    private final int m_MinRetryTimeout = 250; //msecs
    /**
     * Pacing interval handed to Rate, which decides how long to pause before each poll.
     */
    private final int m_Rate = 1000; //msecs
    private final int m_MaxRetryTimeout = 5000; //msecs
    /**
     * Bound on how long the thread waits for the callback after handing a message to a listener.
     */
    private final int m_DeliveredTimeout = 20000; //msecs
    private final MclIoTriggerMessagingProvider messagingProvider;
    /**
     * Monitor shared by start() and the subscriber thread: start() notifies it after attaching a
     * listener, and the thread waits on it when a message arrives with no listener.
     */
    private final Object[] LISTENER_SYNC = {};
    /**
     * Null means stopped; the subscriber loop checks it at its head, after pacing and after each
     * message.
     */
    private IMclIoTriggerListener ioTriggerListener;
    /**
     * Holds at most one undelivered message, owned here until it is released or accepted by a new
     * listener.
     */
    private MclVariantVectorMutable pendingEventData;
    /**
     * Replaced before each delivery; counted down once by OnPrepare or OnCancel from the callback.
     */
    CountDownLatch messageDeliveredLatch;
    AtomicBoolean messageDelivered = new AtomicBoolean(false);


    public MessagingTopicListener(MclIoTriggerMessagingProvider messagingProvider) {
        this.messagingProvider = messagingProvider;
    }

    /**
     * Always returns true; the first call creates and starts the thread, later calls reuse it.
     */
    public synchronized boolean start(IMclIoTriggerListener ioTriggerListener, String topic) {
        if (subscriberThread == null) {
            Log.d(TAG, "Create new subscriber thread : Subscriber-" + topic);
            subscriberThread = new SubscriberThread("Subscriber-" + topic, topic);
            // Must be set before the thread starts, because the loop condition reads it and would
            // end the thread at once if it were null.
            this.ioTriggerListener = ioTriggerListener;
            subscriberThread.start();
        } else {
            synchronized (LISTENER_SYNC) {
                if (pendingEventData != null) { // a buffered message is handed to the new listener before the thread is woken up
                    Log.d(TAG, "Got pending messaging, let's triggering it just before wake up");
                    // The pending message is released only if the new listener accepts it;
                    // otherwise it stays buffered for a later start.
                    if (subscriberThread.onIoTriger(ioTriggerListener, topic, pendingEventData, subscriberThread.callback)) {
                        pendingEventData.Release();
                        pendingEventData = null;
                    }
                }
                Log.d(TAG, "Thread : Subscriber-" + topic + " already exists, let's wake it up.");
                this.ioTriggerListener = ioTriggerListener;
                // Wakes a subscriber thread parked with a received message and no listener, so it
                // picks up the listener just set.
                LISTENER_SYNC.notifyAll();
            }
        }
        return true;
    }

    /**
     * Only clears the listener; a long poll in progress is not interrupted, so the thread ends
     * after that request returns.
     */
    public synchronized boolean stop() {
        ioTriggerListener = null;
        return true;
    }

    /**
     * Keeps only the newest undelivered message: an older different one is released and replaced.
     */
    private synchronized void keepMessageTemporary(MclVariantVectorMutable messageData) {
        Log.d(TAG, "Message not delivered succesfully");
        if (pendingEventData != null) {
            // The identity check keeps the message being stored from being released by its own
            // replacement.
            if (pendingEventData == messageData) { //this message is already stored as pending, so it is kept as it is
                Log.d(TAG, "Re-fail to deliver message internally");
                return;
            } else { //a different message is pending, it is dropped in favour of the new one
                Log.d(TAG, "Going to Release variant vector (previous pending message is dropped)");
                pendingEventData.Release();
                pendingEventData = null;
            }
        }
        Log.d(TAG, "Store message temporary for potential delayed delivery");
        pendingEventData = messageData; //we store it to delivery it as soon as there is a listener again
    }

    public void decreaseLatch() {
        messageDeliveredLatch.countDown();
    }

    public void markDelivered() {
        messageDelivered.set(true);
    }

    public synchronized IMclIoTriggerListener getIoTriggerListener() {
        return ioTriggerListener;
    }

    /**
     * The long-poll worker for one topic; it reads and writes the outer listener's fields
     * directly.
     */
    private class SubscriberThread extends Thread {
        /**
         * Set by start() and cleared by requestStop(); the poll loop itself is driven by
         * ioTriggerListener, not by this flag.
         */
        private AtomicBoolean running = new AtomicBoolean(false);
        /**
         * One callback serves every delivery from this thread, including the pending hand-off made
         * in start().
         */
        private IMclEventCallback callback = new MclEventCallbackImpl(MessagingTopicListener.this);
        private String topic;
        /**
         * Ack id of the last received message, sent with the next poll so the server can
         * acknowledge it.
         */
        private String lastAckId;

        public SubscriberThread(String threadName, String topic) {
            super(threadName);
            this.topic = topic;
        }

        @Override
        public synchronized void start() {
            running.set(true);
            super.start();
        }

        public void requestStop() {
            running.set(false);
            synchronized (running) {
                running.notifyAll();
            }
        }

        private CloseableHttpClient httpClient;

        @Override
        public void run() {
            Log.d(TAG, "Starting thread " + Thread.currentThread().getName() + ".");

            // The client is built once per thread and reused for every poll.
            if (httpClient == null) {
                httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
            }

            // The URL is read once, so a change to ADM_URL_MSG only takes effect in a new thread.
            String longPollUrl = MclEngineProxy.GetNamedVariable("ADM_URL_MSG") + "/receive";
            long nextRetryTimeout = m_MinRetryTimeout;
            // Starts with a 500 ms boost budget; see Rate for how pauses are derived.
            Rate currentRate = new Rate(m_Rate);

            while (ioTriggerListener != null) {
                boolean validResponse = false;
                MclVariantVectorMutable messageData = null;
                CloseableHttpResponse longPollResponse = null;

                long timeToWait = currentRate.get();
                if (timeToWait > 0) {
                    Log.d(TAG, "Slowdown..." + timeToWait + " ms");
                    slowDown(timeToWait);
                }

                // The listener may have been stopped during the pause; exiting here avoids a 120
                // second poll nobody will consume.
                if (ioTriggerListener == null) {
                    //Quick exit if we are cancelled
                    break;
                }

                HttpGet longPollRequest = new HttpGet(longPollUrl);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("MCL-AppId", MclEngineProxy.GetNamedVariable("APP_INFO_CODE"));
                headers.put("MCL-UsrId", MclEngineProxy.GetNamedVariable("USR_ID"));
                headers.put("MCL-MsgTimeout", String.valueOf(m_RequestTimeout));
                headers.put("MCL-Dtmu", MclEngineProxy.GetNamedVariable("DATETIME_TIMESTAMP_UTC"));
                headers.put("MCL-MsgTopic", topic);
                headers.put("MCL-MsgAckId", lastAckId);

                if (!StringUtil.isEmpty(topic)) {
                    headers.put("MCL-MsgTopic", topic);
                }

                if (!StringUtil.isEmpty(lastAckId)) {
                    Log.d(TAG, "Acknowledge previous message " + lastAckId);
                    headers.put("MCL-MsgAckId", lastAckId);
                }

                // ADM headers are merged last, so any same-named entries override the ones set
                // above.
                headers = applyAdmApiHeaders(headers, MclEngineProxy.GetNamedVariable("ADM_API_HEADER"));
                applyHeaders(longPollRequest, headers);
                // 140000 ms is the 120 second server wait plus 20 seconds, so the server normally
                // answers before the client times out.
                int timeout = 1000 * 140; // request timeout plus a 20 second margin, in ms
                longPollRequest.setConfig(RequestConfig.copy(RequestConfig.DEFAULT)
                        .setConnectTimeout(timeout)
                        .setConnectionRequestTimeout(timeout)
                        .setSocketTimeout(timeout)
                        .build());

                try {
                    Log.d(TAG, "Start long polling (timeout=" + timeout + " ms ; Mcl-MsgTimeout=" + m_RequestTimeout + " seconds)");
                    longPollResponse = httpClient.execute(longPollRequest);
                    // Any 2xx status counts as valid and skips the retry backoff.
                    validResponse = longPollResponse != null && longPollResponse.getStatusLine().getStatusCode() >= 200 && longPollResponse.getStatusLine().getStatusCode() < 300;

                    if (validResponse) {
                        // Any 2xx means the ack id sent with this request reached the server, so
                        // it is cleared; a 200 then sets the new one.
                        lastAckId = null;
                    }

                    // Only a 200 carries a message; another 2xx status just loops to the next
                    // poll.
                    if (longPollResponse != null && longPollResponse.getStatusLine().getStatusCode() == 200) {
                        // Layout of the 19 entries: topic, user id, message date, ack id, three
                        // nulls, ten tag slots, raw response body, then the decoded MCL-MsgUTags
                        // bytes.
                        messageData = MclVariantVectorMutable.Create(); //kept beyond a failed delivery so it can be resent later
                        addParam(messageData, safeGetHeader(longPollResponse, "MCL-MsgTopic"));
                        addParam(messageData, safeGetHeader(longPollResponse, "MCL-UsrId"));
                        addParam(messageData, safeGetHeader(longPollResponse, "MCL-MsgDtm"));
                        lastAckId = safeGetHeader(longPollResponse, "MCL-MsgAckId");
                        addParam(messageData, lastAckId);
                        addParam(messageData, (String) null);
                        addParam(messageData, (String) null);
                        addParam(messageData, (String) null);
                        String rawDataBase64 = safeGetHeader(longPollResponse, "MCL-MsgUTags");
                        int tagCount = 0;
                        if (rawDataBase64 != null) {
                            // Tags are the base64-decoded header split on carriage returns; for
                            // example a decoded value of "a\rb" fills two slots and the loop below
                            // pads the other eight with nulls.
                            String[] tags = new String(Base64.decode(rawDataBase64, Base64.DEFAULT)).split("\r");
                            for (String tag: tags) {
                                addParam(messageData, tag);
                                tagCount++;
                                if (tagCount >= 10) {
                                    break;
                                }
                            }
                        }
                        while (tagCount < 10) {
                            tagCount++;
                            addParam(messageData, (String) null);
                        }
                        addParam(messageData, getMclRawDataForResponse(longPollResponse));
                        addParam(messageData, getMclRawDataForBase64String(rawDataBase64));

                        Log.d(TAG, "Message receive succesfull (ackId:" + lastAckId);
                    }
                } catch (IOException e) {
                    // A timeout or other I/O failure before the status is read leaves
                    // validResponse false, so the retry backoff applies.
                    if (e instanceof SocketTimeoutException) {
                        Log.v(TAG, "No response from server. Closing connection");
                    } else {
                        Log.e(TAG, "Fail to close response", e);
                    }
                } finally {
                    // The response is closed before any delivery wait, so the connection is not
                    // held while the interpreter decides.
                    if (longPollResponse != null) {
                        try {
                            longPollResponse.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Fail to close response", e);
                        }
                    }
                }

                if (validResponse) {
                    if (messageData != null) {
                        // A message arrived with no listener: the thread parks here until start()
                        // notifies or the timed wait runs out.
                        synchronized (LISTENER_SYNC) {
                            if (ioTriggerListener == null) {
                                try {
                                    Log.d(TAG, "No listener... waiting up to " +  m_DeliveredTimeout + " seconds");
                                    LISTENER_SYNC.wait(m_DeliveredTimeout * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The field is read once into a local so a concurrent stop() cannot null
                        // it between the check and the call.
                        IMclIoTriggerListener listener = ioTriggerListener;
                        if (listener == null) {
                            Log.d(TAG, "Still no listener... terminate receiver thread");
                            // The thread ends here and makes no further request, so the pending
                            // ack id is never sent.
                            break;
                        } else {
                            // A fresh latch and cleared flag per message ensure the callback only
                            // answers this delivery.
                            messageDeliveredLatch = new CountDownLatch(1);
                            messageDelivered.set(false);
                            if (onIoTriger(listener, topic, messageData, callback)) { //if succesfully delivered
                                try {
                                    Log.d(TAG, "Waiting up to " +  m_DeliveredTimeout + " ms");
                                    // Returns as soon as OnPrepare or OnCancel counts down, or
                                    // after 20000 ms.
                                    messageDeliveredLatch.await(m_DeliveredTimeout, TimeUnit.MILLISECONDS);
                                    Log.d(TAG, "Finish waiting");
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // False after OnCancel or after the wait ran out with no callback.
                                if (!messageDelivered.get()) {
                                    Log.d(TAG, "Message not delivered. Clear ackId because we don't want to acknowledge it in SQS");
                                    lastAckId = null; // message not delivered, we will not acknowledge it (it is important that we clear it here before storing message temporary for delayed delivery)
                                    keepMessageTemporary(messageData); // otherwise, we store it in memory to potentially deal with the situation where listener was unregistered before messaging was delivered
                                } else {
                                    // Delivered: the vector is released here, and lastAckId stays
                                    // set so the next poll acknowledges the message.
                                    messageData.Release();
                                }
                            } else {
                                // The listener refused the trigger; unlike the timeout path,
                                // lastAckId is left set here.
                                keepMessageTemporary(messageData); // otherwise, we store it in memory to potentially deal with the situation where listener was unregistered before messaging was delivered
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "Invalid response... slowDown " + nextRetryTimeout);
                    slowDown(nextRetryTimeout);
                    // Tripling with a cap: 250 becomes 750, then 2250, then min(6750, 5000) = 5000
                    // for every later failure.
                    nextRetryTimeout = Math.min(nextRetryTimeout + 2 * nextRetryTimeout, m_MaxRetryTimeout);
                }
            }
            // Clearing the thread and removing the topic under the outer lock, the same one
            // start() holds, means the next StartListener for this topic builds a new
            // MessagingTopicListener.
            synchronized (MessagingTopicListener.this) {
                Log.d(TAG, "Ending thread " + Thread.currentThread().getName() + ". Removing it from the messaging provider map");
                subscriberThread = null; // we clear the thread just before destroying it
                messagingProvider.unregisterMe(topic);
            }
        }

        /**
         * Parses the ADM header string into name/value pairs and adds them; with none, the request
         * goes out without them and only a log entry is written.
         */
        private Map<String, String> applyAdmApiHeaders(Map<String, String> headers, String admHeader) {
            Map<String, String> additionalHeaders = CNHInstruction.headersFromString(admHeader);
            if (additionalHeaders == null || additionalHeaders.size() <= 0) {
                Log.wtf("MCLDJ", "ADM Headers are missing");
            } else {
                headers.putAll(additionalHeaders);
            }
            return headers;
        }

        private final Object[] SLEEP = {};

        /**
         * Pauses with a timed wait on a private monitor; an interrupt ends the pause early without
         * being reported.
         */
        protected void slowDown(long millis) {
            if (millis <= 0) {
                return;
            }
            synchronized (SLEEP) {
                try {
                    SLEEP.wait(millis);
                } catch (InterruptedException e) {
                    // Thread was interrupted
                }
            }
        }

        /**
         * In both overloads the temporary variant is released right after it is appended.
         */
        private void addParam(MclVariantVectorMutable messageData, String val) {
            MclReleasableVariant var = MclReleasableVariant.Create();
            var.Set(val);
            messageData.Append(var);
            var.Release();
        }

        private void addParam(MclVariantVectorMutable messageData, MclRawData val) {
            MclReleasableVariant var = MclReleasableVariant.Create();
            var.Set(val);
            messageData.Append(var);
            var.Release();
        }

        /**
         * Returns the first header with that name, or null when it is absent.
         */
        protected String safeGetHeader(HttpResponse response, String headerName) {
            Header header = response.getFirstHeader(headerName);
            return header == null ? null : header.getValue();
        }

        /**
         * setHeader replaces any existing header of the same name; a null or empty map leaves the
         * request unchanged.
         */
        protected HttpRequest applyHeaders (HttpRequest request, Map<String, String> headers) {
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    request.setHeader(key, headers.get(key));
                }
            }

            return request;
        }

        /**
         * Reads the whole body into memory; null when the response has no entity, leaving that
         * slot empty.
         */
        protected MclRawDataMutable getMclRawDataForResponse(CloseableHttpResponse longPollResponse) throws IOException {
            MclRawDataMutable rawData = null;
            if (longPollResponse.getEntity() != null) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                longPollResponse.getEntity().writeTo(byteStream);
                rawData = MclRawDataMutable.Create();
                rawData.Append(byteStream.toByteArray());
                Log.d(TAG, "Message data:" + new String(byteStream.toByteArray()));
            }
            return rawData;
        }

        /**
         * A null string yields null, so the last slot is empty when the response had no
         * MCL-MsgUTags header.
         */
        protected MclRawDataMutable getMclRawDataForBase64String(String base64String) throws IOException {
            MclRawDataMutable rawData = null;
            if (base64String != null) {
                byte[] dataBytes = Base64.decode(base64String, Base64.DEFAULT);
                rawData = MclRawDataMutable.Create();
                rawData.Append(dataBytes);
            }
            return rawData;
        }

        /**
         * The "EMPMSG:" prefix on the topic matches the provider's GetPrefix value.
         */
        private boolean onIoTriger(IMclIoTriggerListener ioTriggerListener, String topic, MclVariantVectorMutable data, IMclEventCallback callback) {
            return ioTriggerListener.OnIoTrigger("EMPMSG:" + topic, data, callback);
        }
    }

    /**
     * Decides how long to pause before each poll from the time since the previous call, with a
     * boost budget that shrinks on fast calls and resets after a long gap.
     */
    private static class Rate {
        private long lastTick;
        private long rate;
        private long boost;

        public Rate(long millisecondsRate) {
            rate = millisecondsRate;
            boost = rate / 2;
            lastTick = System.currentTimeMillis();
        }

        /**
         * With rate 1000: elapsed 300 lowers boost from 500 to 200 and returns 700; another
         * elapsed 300 drops boost to 0 and returns 0; elapsed 1500 leaves boost alone and returns
         * 0; elapsed over 2000 resets boost to 500.
         */
        long get() {
            long elapsed = System.currentTimeMillis() - lastTick;
            if (elapsed < rate) {
                // We tried too fast
                boost = boost - Math.min(elapsed, boost);
            } else if (elapsed > 2 * rate) {
                // We paused longer than 2*rate
                boost = rate / 2;
            }
            // The tick is taken before the caller pauses, so the next elapsed time includes this
            // pause and the poll that follows it.
            lastTick = System.currentTimeMillis();
            if (boost == 0) {
                return 0;
            } else {
                return rate - Math.min(elapsed, rate);
            }
        }
    }
}
