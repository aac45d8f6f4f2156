package com.evdazo.nativeengine;

import com.evdazo.MclMessageQueue;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclMessageQueueService (the engine's message queues): the queue of a
 * name, over {@link NativeEngine}'s in-memory queues; null when the engine has no queue of that name.
 */
@Implements(className = "com.evdazo.MclMessageQueueService", isInAndroidSdk = false)
public class ShadowMclMessageQueueService {

    @Implementation
    protected MclMessageQueue GetQueue(long p, String channel) {
        NativeEngine.MessageQueue q = channel == null ? null : NativeEngine.queues.get(channel.toUpperCase(Locale.ROOT));
        return q == null ? null : NativeEngine.wrap(MclMessageQueue.class, q);
    }
}
