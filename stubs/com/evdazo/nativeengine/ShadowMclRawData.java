package com.evdazo.nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclRawData (a buffer of the engine): the bytes behind m_Peer.
 */
@Implements(className = "com.evdazo.MclRawData", isInAndroidSdk = false)
public class ShadowMclRawData {

    static NativeEngine.Raw raw(long p) {
        return NativeEngine.peer(p, NativeEngine.Raw.class);
    }

    @Implementation
    protected long GetLength(long p) {
        NativeEngine.Raw r = raw(p);
        return r == null ? 0 : r.data.length;
    }

    @Implementation
    protected byte[] Get(long p) {
        NativeEngine.Raw r = raw(p);
        return r == null ? null : r.data.clone();
    }

    @Implementation
    protected void Release(long p) {
        NativeEngine.release(p);
    }
}
