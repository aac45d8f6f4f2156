/*
 * Maps each messaging topic to a single MessagingTopicListener that long-polls for that topic and
 * forwards messages to an interpreter trigger listener. Start and stop calls from the interpreter
 * are synchronized on this provider, and a listener's subscriber thread removes its topic through
 * unregisterMe when it ends, so a later start builds a fresh listener.
 */
package com.evdazo.messaging;

import android.util.Log;

import com.evdazo.IMclIoTriggerListener;
import com.evdazo.IMclIoTriggerProvider;

import java.util.HashMap;
import java.util.Map;

public class MclIoTriggerMessagingProvider implements IMclIoTriggerProvider {
    protected static String TAG = "MCLDJ-Messaging";
    private static String prefix = "EMPMSG";
    /**
     * Keyed by topic; an entry lives until its subscriber thread exits, not until StopListener.
     */
    private Map<String, MessagingTopicListener> topics = new HashMap<String, MessagingTopicListener>();

    @Override
    public boolean Setup(long instanceId, String name, String configuration) {
        return true;
    }

    @Override
    public synchronized boolean StartListener(String topic, IMclIoTriggerListener ioTriggerListener) {
        MessagingTopicListener messagingTopicListener = topics.get(topic);
        if (messagingTopicListener == null) {
            Log.d(TAG, "Create Messaging Topic Listener");
            messagingTopicListener = new MessagingTopicListener(this);
            topics.put(topic, messagingTopicListener);
        } else {
            Log.d(TAG, "Messaging Topic Listener already exist. (just calling start... it should wake up)");
        }
        // On a reused entry, start hands over any buffered message and wakes the waiting thread
        // instead of creating a new one.
        return messagingTopicListener.start(ioTriggerListener, topic);
    }

    @Override
    public synchronized boolean StopListener(IMclIoTriggerListener ioTriggerListener) {
        for (MessagingTopicListener messagingTopicListener : topics.values()) {
            // Only the first listener whose current trigger listener matches is stopped; false
            // means no topic currently uses that trigger listener.
            if (messagingTopicListener.getIoTriggerListener() != null && messagingTopicListener.getIoTriggerListener().areSame(ioTriggerListener)) {
                return messagingTopicListener.stop();
            }
        }
        return false;
    }

    @Override
    public void OnInterpreterDetach(long l) {

    }

    public String GetPrefix() {
        return prefix;
    }

    /**
     * Called from the subscriber thread as it exits, under the listener's own lock.
     */
    public synchronized void unregisterMe(String topic) {
        topics.remove(topic);
    }
}
