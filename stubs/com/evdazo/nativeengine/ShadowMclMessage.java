package com.evdazo.nativeengine;

import com.evdazo.MclRawData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclMessage (a message of an engine queue): its id and data.
 */
@Implements(className = "com.evdazo.MclMessage", isInAndroidSdk = false)
public class ShadowMclMessage {

    @Implementation
    protected void Release(long p) {
        NativeEngine.release(p);
    }

    @Implementation
    protected MclRawData GetData(long p) {
        NativeEngine.Message m = NativeEngine.peer(p, NativeEngine.Message.class);
        return m == null ? null : NativeEngine.newRawData(m.data.clone());
    }

    @Implementation
    protected String GetId(long p) {
        NativeEngine.Message m = NativeEngine.peer(p, NativeEngine.Message.class);
        return m == null ? null : m.id;
    }
}
