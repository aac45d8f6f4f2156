package com.evdazo.nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclLocationLock (the engine's lock on a file location): closing it
 * releases the peer.
 */
@Implements(className = "com.evdazo.MclLocationLock", isInAndroidSdk = false)
public class ShadowMclLocationLock {

    @Implementation
    protected void close(long p) {
        NativeEngine.release(p);
    }
}
