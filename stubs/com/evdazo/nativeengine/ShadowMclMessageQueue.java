package com.evdazo.nativeengine;

import com.evdazo.MclMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the native side of com.evdazo.MclMessageQueue (a queue of the engine): Dequeue gives the head
 * message, waiting up to the timeout (ms; negative: until there is one), and leaves it in the queue until
 * RemoveMessage, so a message whose sending failed is given again.
 */
@Implements(className = "com.evdazo.MclMessageQueue", isInAndroidSdk = false)
public class ShadowMclMessageQueue {

    @Implementation
    protected MclMessage Dequeue(long p, long timeout) {
        NativeEngine.MessageQueue q = NativeEngine.peer(p, NativeEngine.MessageQueue.class);
        NativeEngine.Message m = q == null ? null : q.head(timeout);
        return m == null ? null : NativeEngine.wrap(MclMessage.class, m);
    }

    @Implementation
    protected void RemoveMessage(long p, MclMessage lpMessage) {
        NativeEngine.MessageQueue q = NativeEngine.peer(p, NativeEngine.MessageQueue.class);
        NativeEngine.Message m = lpMessage == null ? null
                : NativeEngine.peer((Long) ReflectionHelpers.getField(lpMessage, "m_Peer"), NativeEngine.Message.class);
        if (q != null && m != null) {
            q.remove(m);
        }
    }
}
