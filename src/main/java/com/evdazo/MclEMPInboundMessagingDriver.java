/*
 * Runs a background thread that long-polls the messaging server with GET requests to Url() plus
 * "receive". Each 200 response becomes a nine-entry variant vector that is handed to the first
 * registered listener. The thread then waits until OnPrepare, OnCancel, StopListener or a timeout
 * releases a per-message latch. The message's ack id is sent on the next poll only when OnPrepare
 * accepted it in time. Subscribe with a non-empty topic starts the thread, but it only polls while
 * a listener is registered. The lock objects LISTENER_SYNC, REQUEST_SYNC and DEAD_NOTIFIER
 * coordinate listener changes, aborting a request in flight and shutdown.
 */
package com.evdazo;

import android.util.Log;

import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.AbstractExecutionAwareRequest;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Polls the EMP server for inbound messages and hands them to the first registered listener.
 */
@Deprecated
public class MclEMPInboundMessagingDriver extends MclEMPMessagingClient implements IMclEventCallback {

    /**
     * These polling, delivery, retry and request settings are final, and the constructor below
     * sets every one of them to zero.
     */
    private final int m_Rate;
    private long m_Peer;
    private final int m_DeliveredTimeout;
    private final int m_MinRetryTimeout;
    private final int m_MaxRetryTimeout;
    private final int m_RequestTimeout;

    private SubscriberThread subscriberThread;
    /**
     * This is the delivery deadline in epoch milliseconds. It starts at -1, so any OnPrepare
     * before the first message arrives is rejected.
     */
    private long maxDeliveryTimestamp = -1;
    private String currentTopic = null;

    /**
     * These zero-length arrays are used only as monitors. LISTENER_SYNC guards the listener list
     * and wakes the parked thread, REQUEST_SYNC guards abortableRequest, and DEAD_NOTIFIER lets
     * Release wait for the thread to exit.
     */
    private final Object[] LISTENER_SYNC = new Object[0];
    private final Object[] REQUEST_SYNC = new Object[0];
    private final Object[] DEAD_NOTIFIER = new Object[0];

    private AtomicBoolean listenerSet = new AtomicBoolean(false);
    private AtomicBoolean eventDelivered = new AtomicBoolean(false);
    private ArrayList<NamedListener> listeners = new ArrayList<NamedListener>();

    /**
     * messageDelivered is set only by an OnPrepare within the deadline. The latch is recreated for
     * each message and counted down by OnPrepare, OnCancel or StopListener.
     */
    AtomicBoolean messageDelivered = new AtomicBoolean(false);
    CountDownLatch messageDeliveredLatch;

    /**
     * This holds the GET currently executing, so that requestStop, StopListener and Subscribe can
     * abort a blocked execute.
     */
    private AbstractExecutionAwareRequest abortableRequest;
    private CloseableHttpClient httpClient;

    private MclVariantVectorMutable pendingEventData;

    public MclEMPInboundMessagingDriver(long peer) {
        super(0L);
        m_Peer = peer;

        m_Rate = 0;
        m_DeliveredTimeout = 0;
        m_MinRetryTimeout = 0;
        m_MaxRetryTimeout = 0;
        m_RequestTimeout = 0;
    }

    @Override
    protected void Release() {
        // DEAD_NOTIFIER is held before the stop request, so the thread's final notifyAll cannot
        // run until wait has released the lock, and the wake-up is not lost. The LISTENER_SYNC
        // notify frees a thread parked while waiting for a listener.
        if (subscriberThread != null && subscriberThread.running.get()) {
            synchronized (DEAD_NOTIFIER) {
                subscriberThread.requestStop();
                synchronized (LISTENER_SYNC) {
                    LISTENER_SYNC.notifyAll();
                }
                try {
                    DEAD_NOTIFIER.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean OnPrepare() {
        try {
            // The finally block counts the latch down on both the reject and the accept path, so
            // the subscriber thread stops waiting either way.
            if (System.currentTimeMillis() > maxDeliveryTimestamp) {
                Log.d(TAG, "OnPrepare reject because timeout");
                return false;
            }
            Log.d(TAG, "OnPrepare mark delivered");
            messageDelivered.set(true);
            return true;
        } finally {
            messageDeliveredLatch.countDown();
        }
    }

    @Override
    public void OnCancel() {
        // Releases the waiting thread without setting messageDelivered, so the message's ack id is
        // dropped.
        Log.d(TAG, "OnCancel");
        messageDeliveredLatch.countDown();
    }

    @Override
    public void OnDone() {
        Log.d(TAG, "OnDone");
    }

    protected boolean StartListener(String name, IMclIoTriggerListener listener) {
        Log.d(TAG, "Start listener named '" + name + "'" + listener);
        // Duplicate registrations are kept. The notify wakes the subscriber thread if it is parked
        // because no listener was set.
        synchronized (LISTENER_SYNC) {
            listeners.add(new NamedListener(listener, name));
            listenerSet.set(true);
            LISTENER_SYNC.notifyAll();
        }
        return true;
    }

    protected boolean StopListener(IMclIoTriggerListener listener) {
        Log.d(TAG, "Stop listener:" + listener);
        synchronized (LISTENER_SYNC) {
            // The loop runs backwards so that removals do not shift indices still to be visited.
            // Every entry holding this same instance is removed.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).listener == listener) {
                    listeners.remove(i);
                }
            }
            // The flag is cleared even if other listeners remain, so the thread parks on its next
            // loop until StartListener runs again. The latch countdown and the abort end any
            // current wait or request.
            listenerSet.set(false);
            if (messageDeliveredLatch != null) {
                messageDeliveredLatch.countDown();
            }
            if (abortableRequest != null) {
                abortableRequest.abort();
                abortableRequest = null;
            }
        }
        return true;
    }

    protected void Subscribe(MclEnvironment environment, String topic) {
        // Taken together, these two checks leave currentTopic equal to topic in every case.
        if (currentTopic != null && !currentTopic.equals(topic)) {
            currentTopic = topic;
        }
        if (currentTopic == null) {
            currentTopic = topic;
        }

        if (!StringUtil.isEmpty(currentTopic)) {
            // With a live thread, a new non-empty topic keeps that thread, which reads
            // currentTopic on its next request.
            if (subscriberThread == null) {
                subscriberThread = new SubscriberThread("Subcriber to " + currentTopic);
                Log.d(TAG, "Starting subscriberThread:" + subscriberThread.getName());
                subscriberThread.start();
            }
        } else {
            if (subscriberThread != null) {
                // The stop and abort run under REQUEST_SYNC so they cannot interleave with the
                // thread publishing a new request. Clearing the reference lets a later non-empty
                // Subscribe start a fresh thread.
                synchronized (REQUEST_SYNC) {
                    Log.d(TAG, "Requesting stop subscriberThread:" + subscriberThread.getName() + " because subscribing to another topic");
                    subscriberThread.requestStop();
                    if (abortableRequest != null) {
                        abortableRequest.abort();
                        abortableRequest = null;
                    }
                    subscriberThread = null;
                    synchronized (LISTENER_SYNC) {
                        LISTENER_SYNC.notifyAll();
                    }
                }
            }
        }
    }


    private static class NamedListener {
        IMclIoTriggerListener listener;
        String name;

        public NamedListener(IMclIoTriggerListener listener, String name) {
            this.listener = listener;
            this.name = name;
        }
    }

    private class SubscriberThread extends Thread {

        private String lastAckId;
        private AtomicBoolean running = new AtomicBoolean(false);

        public SubscriberThread(String name) {
            super(name);
        }

        @Override
        public synchronized void start() {
            // The flag is set before the thread starts so that the run loop does not see false and
            // exit at once.
            running.set(true);
            super.start();
        }

        public void requestStop() {
            // The notifyAll on running cuts short a throttling wait inside slowDown(running, ...).
            running.set(false);
            if (abortableRequest != null) {
                abortableRequest.abort();
                abortableRequest = null;
            }
            synchronized (running) {
                running.notifyAll();
            }
        }

        @Override
        public void run() {
            // The client is shared through the outer instance, created once and reused by any
            // later subscriber thread.
            if (httpClient == null) {
                httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());
            }

            long sleepTime;
            String requestUrl = Url() + "receive";
            Rate rate;

            sleepTime = m_MinRetryTimeout;
            rate = new Rate(m_Rate);

            while (running.get()) {
                synchronized (LISTENER_SYNC) {
                    // Parks until StartListener notifies. Stop paths also notify, and the running
                    // check after the throttle then breaks out of the loop.
                    if (listenerSet.get() == false) {
                        try {
                            LISTENER_SYNC.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                // Waits on running so that requestStop can end the pause early. A zero delay skips
                // the wait.
                slowDown(running, rate.get());

                if (!running.get()) {
                    break;
                }

                HttpGet httpGet = new HttpGet(requestUrl);
                // Headers come from the native default and dynamic header strings. The ack of the
                // previous message rides on this next poll.
                Map<String, String> headers = CNHInstruction.headersFromString(DefaultHeaders() + DynamicHeaders());
                if (!StringUtil.isEmpty(currentTopic)) {
                    headers.put("MCL-MsgTopic", currentTopic);
                }
                if (!StringUtil.isEmpty(lastAckId)) {
                    Log.d(TAG, "Acknowledge previous message " + lastAckId);
                    headers.put("MCL-MsgAckId", lastAckId);
                }
                applyHeaders(httpGet, headers);
                // For example, m_RequestTimeout 10 gives 10 * 1000 + 20000 = 30000 ms for the
                // connect, pool and socket timeouts.
                int timeout = m_RequestTimeout * 1000 + 20000;// request timeout plus a 20 second margin, in ms
                httpGet.setConfig(RequestConfig.copy(RequestConfig.DEFAULT).setConnectTimeout(timeout).setConnectionRequestTimeout(timeout).setSocketTimeout(timeout).build());

                CloseableHttpResponse httpResponse = null;
                boolean validResponse = false;
                MclVariantVectorMutable vector = null;
                try {
                    synchronized (REQUEST_SYNC) { // synchronize to be sure no request will be not aborted(deadlocked forever).
                        if (!running.get()) { // double check
                            break;
                        }
                        // Publishing the request under the lock, after the running check, means a
                        // stop cannot slip in between. Either the loop breaks here, or the stop
                        // sees the request and aborts it.
                        abortableRequest = httpGet;
                    }
                    httpResponse = httpClient.execute(httpGet);
                    synchronized (REQUEST_SYNC) {
                        abortableRequest = null;
                    }
                    // Any 2xx status counts as valid and prevents backoff, but only 200 carries a
                    // message. A 204, for example, neither builds a vector nor backs off.
                    if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() >= 200 && httpResponse.getStatusLine().getStatusCode() < 300) {
                        validResponse = true;
                    }
                    if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                        // The entries go in this fixed order: topic, user id, message time, ack
                        // id, three nulls, decoded user tags, then the body bytes.
                        vector = MclVariantVectorMutable.Create();
                        addParam(vector, safeGetHeader(httpResponse, "MCL-MsgTopic"));
                        addParam(vector, safeGetHeader(httpResponse, "MCL-UsrId"));
                        addParam(vector, safeGetHeader(httpResponse, "MCL-MsgDtm"));
                        // The ack id is stored so that it can be sent on the next request if
                        // delivery succeeds.
                        lastAckId = safeGetHeader(httpResponse, "MCL-MsgAckId");
                        addParam(vector, lastAckId);
                        addParam(vector, (String) null);
                        addParam(vector, (String) null);
                        addParam(vector, (String) null);
                        addParam(vector, getMclRawDataForBase64String(safeGetHeader(httpResponse, "MCL-MsgUTags")));
                        addParam(vector, getMclRawDataForResponse(httpResponse));
                        Log.d(TAG, "Message receive succesfull (ackId:" + lastAckId);
                    }
                } catch (IOException e) {
                    // Timeouts, aborts and other IO errors are only logged. The vector stays null
                    // and validResponse false, so the backoff branch runs.
                    if (e instanceof SocketTimeoutException) {
                        Log.v(TAG, "No response from server. Closing connection");
                    } else {
                        Log.e(TAG, "Fail to close response", e);
                    }
                } finally {
                    if (httpResponse != null) {
                        try {
                            httpResponse.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Fail to close response", e);
                        }
                    }
                }
                if (vector != null) {
                    eventDelivered.set(false);
                    NamedListener namedListener = null;
                    // The first listener is read under the lock, but its callback is invoked
                    // outside the lock.
                    synchronized (LISTENER_SYNC) {
                        if (listeners.size() == 0) {
                            namedListener = null;
                        } else {
                            namedListener = listeners.get(0);
                        }
                    }
                    // The deadline, latch and flag are reset before OnIoTrigger, so an OnPrepare
                    // called during that callback sees this message's latch and deadline.
                    maxDeliveryTimestamp = System.currentTimeMillis() + m_DeliveredTimeout * 1000;
                    messageDeliveredLatch = new CountDownLatch(1);
                    messageDelivered.set(false);

                    // If there is no listener, or the listener returns false, the vector is kept
                    // as pending, after releasing any earlier pending vector. It is then released
                    // after the wait below.
                    if (namedListener == null ||
                            !namedListener.listener.OnIoTrigger(namedListener.name, vector, MclEMPInboundMessagingDriver.this)) {
                        if (pendingEventData != null) {
                            Log.d(TAG, "Going to Release variant vector");
                            pendingEventData.Release();
                            pendingEventData = null;
                        }
                        pendingEventData = vector;
                    }
                    try {
                        Log.d(TAG, "Waiting up to " + m_DeliveredTimeout + " ms");
                        // Returns when the latch reaches zero or the timeout passes, whichever
                        // comes first.
                        messageDeliveredLatch.await(m_DeliveredTimeout, TimeUnit.MILLISECONDS);
                        Log.d(TAG, "Finish waiting");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (messageDelivered.get() == false) {
                        // Clearing the ack id means the next poll does not acknowledge this
                        // message.
                        lastAckId = null; // Mark that local event was not processed so it will not be acknowledge on server
                    }
                    if (pendingEventData != null) { // Release event data not taken by a listener
                        Log.d(TAG, "Going to Release variant vector");
                        pendingEventData.Release();
                        pendingEventData = null;
                    }
                } else if (!validResponse) { // Exclude 200 - 299
                    Log.d(TAG, "Invalid response... slowDown " + sleepTime);
                    slowDown(sleepTime);
                    // The sleep grows to three times its value, capped at m_MaxRetryTimeout. For
                    // example, 2000 with a cap of 30000 gives 6000, then 18000, then 30000.
                    sleepTime = Math.min(sleepTime + 2 * sleepTime, m_MaxRetryTimeout);
                }
            }
            // Wakes a Release call blocked on DEAD_NOTIFIER once the loop has ended.
            synchronized (DEAD_NOTIFIER) {
                DEAD_NOTIFIER.notifyAll();
            }
        }

        private void addParam(MclVariantVectorMutable vector, String param) {
            // Wraps the value in a variant, appends it, then releases the local variant reference.
            MclReleasableVariant variant = MclReleasableVariant.Create();
            variant.Set(param);
            vector.Append(variant);
            variant.Release();
        }

        private void addParam(MclVariantVectorMutable vector, MclRawData param) {
            MclReleasableVariant variant = MclReleasableVariant.Create();
            variant.Set(param);
            vector.Append(variant);
            variant.Release();
        }
    }

    /**
     * For example, with rate 1000 the boost starts at 500. An elapsed 300 cuts the boost to 200
     * and returns 700. Then an elapsed 400 cuts it to 0, and calls return 0 until a gap over 2000
     * resets the boost to 500.
     */
    private static class Rate {
        private long rate;
        private long boost;
        private long lastTick;

        public Rate(long rate) {
            this.rate = rate;
            this.boost = rate / 2;
            lastTick = System.currentTimeMillis();
        }

        long get() {
            long now = System.currentTimeMillis();
            long elapsed = now - lastTick;
            if (elapsed < rate) {
                boost -= Math.min(elapsed, boost);
            } else if (elapsed > rate * 2) {
                boost = rate / 2;
            }

            lastTick = System.currentTimeMillis();
            return boost == 0 ? 0 : rate - Math.min(elapsed, rate);
        }
    }
}
