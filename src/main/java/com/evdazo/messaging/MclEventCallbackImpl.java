/*
 * Receives the interpreter's answer to a delivered messaging trigger and passes it to the owning
 * MessagingTopicListener, which is blocked waiting on its latch: a prepare counts as delivered,
 * while a cancel only releases the wait.
 */
package com.evdazo.messaging;

import android.util.Log;

import com.evdazo.IMclEventCallback;

public class MclEventCallbackImpl implements IMclEventCallback {
    protected static String TAG = "MCLDJ-Messaging";

    private final MessagingTopicListener messagingTopicListener;
    public MclEventCallbackImpl(MessagingTopicListener messagingTopicListener) {
        this.messagingTopicListener = messagingTopicListener;
    }

    @Override
    public boolean OnPrepare() {
        Log.d(TAG, "OnPrepare");
        // The delivered flag is set before the latch is counted down, so the waiting thread always
        // sees it once it wakes.
        messagingTopicListener.markDelivered();
        messagingTopicListener.decreaseLatch();
        return true;
    }

    @Override
    public void OnCancel() {
        Log.d(TAG, "OnCancel");
        messagingTopicListener.decreaseLatch();
    }

    @Override
    public void OnDone() {
        Log.d(TAG, "OnDone");
    }
}
