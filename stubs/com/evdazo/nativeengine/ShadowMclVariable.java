package com.evdazo.nativeengine;

import com.evdazo.TriState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclVariable (a script variable handed to Java): its setters write
 * the value of {@link NativeEngine}'s variable behind m_Peer.
 */
@Implements(className = "com.evdazo.MclVariable", isInAndroidSdk = false)
public class ShadowMclVariable {

    static boolean set(long peer, String value) {
        NativeEngine.Variable v = NativeEngine.peer(peer, NativeEngine.Variable.class);
        if (v == null) {
            return false;
        }
        v.value = value;
        v.raw = null;
        return true;
    }

    static void append(long peer, String value) {
        NativeEngine.Variable v = NativeEngine.peer(peer, NativeEngine.Variable.class);
        if (v != null && value != null) {
            v.value = v.value == null ? value : v.value + value;
        }
    }

    static String get(long peer) {
        NativeEngine.Variable v = NativeEngine.peer(peer, NativeEngine.Variable.class);
        return v == null ? null : v.value;
    }

    @Implementation
    protected boolean SetEmpty(long self) {
        return set(self, null);
    }

    @Implementation
    protected boolean Set(long self, String value) {
        return set(self, value);
    }

    @Implementation
    protected boolean Set(long self, char value) {
        return set(self, String.valueOf(value));
    }

    @Implementation
    protected boolean Set(long self, boolean value) {
        return set(self, NativeEngine.format(value));
    }

    @Implementation
    protected boolean Set(long self, TriState value) {
        return value == TriState.tsUnchanged || set(self, NativeEngine.format(value));
    }

    @Implementation
    protected boolean Set(long self, double value) {
        return set(self, NativeEngine.format(value));
    }

    @Implementation
    protected boolean Set(long self, long value) {
        return set(self, Long.toString(value));
    }

    @Implementation
    protected void Append(long self, String v) {
        append(self, v);
    }
}
