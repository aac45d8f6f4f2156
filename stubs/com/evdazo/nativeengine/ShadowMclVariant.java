package com.evdazo.nativeengine;

import com.evdazo.MclRawData;
import com.evdazo.TriState;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclVariant (the value that the engine hands to a named variable's
 * getter and setter): reads and writes {@link NativeEngine}'s value behind m_Peer.
 */
@Implements(className = "com.evdazo.MclVariant", isInAndroidSdk = false)
public class ShadowMclVariant {

    @Implementation
    protected boolean IsEmpty(long self) {
        return NativeEngine.isEmpty(ShadowMclVariable.get(self));
    }

    @Implementation
    protected char GetAsByte(long self) {
        return NativeEngine.asByte(ShadowMclVariable.get(self), '\0');
    }

    @Implementation
    protected boolean GetAsBool(long self) {
        return NativeEngine.asBool(ShadowMclVariable.get(self), false);
    }

    @Implementation
    protected TriState GetAsTristate(long self) {
        return NativeEngine.asTristate(ShadowMclVariable.get(self), TriState.tsUnchanged);
    }

    @Implementation
    protected double GetAsDouble(long self) {
        return NativeEngine.asDouble(ShadowMclVariable.get(self), 0);
    }

    @Implementation
    protected long GetAsLong(long self) {
        return NativeEngine.asLong(ShadowMclVariable.get(self), 0);
    }

    @Implementation
    protected long GetAsUnsignedLong(long self) {
        return Math.max(0, NativeEngine.asLong(ShadowMclVariable.get(self), 0));
    }

    @Implementation
    protected long GetAsLongLong(long self) {
        return NativeEngine.asLong(ShadowMclVariable.get(self), 0);
    }

    @Implementation
    protected String GetAsIMclString(long self) {
        String v = ShadowMclVariable.get(self);
        return v == null ? "" : v;
    }

    @Implementation
    protected MclRawData GetAsIMclRawData(long self) {
        NativeEngine.Variable v = NativeEngine.peer(self, NativeEngine.Variable.class);
        if (v == null || v.value == null) {
            return null;
        }
        return NativeEngine.newRawData(v.raw != null ? v.raw.clone() : v.value.getBytes(StandardCharsets.UTF_8));
    }

    /** Raw data: its bytes are kept, and read as UTF-8 text. */
    @Implementation
    protected boolean Set(long self, MclRawData buffer) {
        byte[] data = NativeEngine.rawBytes(buffer);
        NativeEngine.Variable v = NativeEngine.peer(self, NativeEngine.Variable.class);
        if (v == null || !ShadowMclVariable.set(self, data == null ? null : new String(data, StandardCharsets.UTF_8))) {
            return false;
        }
        v.raw = data == null ? null : data.clone();
        return true;
    }

    @Implementation
    protected boolean Set(long self, String value) {
        return ShadowMclVariable.set(self, value);
    }

    @Implementation
    protected boolean Set(long self, char value) {
        return ShadowMclVariable.set(self, String.valueOf(value));
    }

    @Implementation
    protected boolean Set(long self, boolean value) {
        return ShadowMclVariable.set(self, NativeEngine.format(value));
    }

    @Implementation
    protected boolean Set(long self, TriState value) {
        return value == TriState.tsUnchanged || ShadowMclVariable.set(self, NativeEngine.format(value));
    }

    @Implementation
    protected boolean Set(long self, double value) {
        return ShadowMclVariable.set(self, NativeEngine.format(value));
    }

    @Implementation
    protected boolean Set(long self, long value) {
        return ShadowMclVariable.set(self, Long.toString(value));
    }
}
