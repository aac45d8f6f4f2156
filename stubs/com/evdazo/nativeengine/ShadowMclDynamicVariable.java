package com.evdazo.nativeengine;

import com.evdazo.TriState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclDynamicVariable (a script variable that an instruction may keep
 * and write later): reads and writes {@link NativeEngine}'s variable behind m_Peer.
 */
@Implements(className = "com.evdazo.MclDynamicVariable", isInAndroidSdk = false)
public class ShadowMclDynamicVariable {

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

    @Implementation
    protected void Append(long self, String value) {
        ShadowMclVariable.append(self, value);
    }

    @Implementation
    protected void Release(long self) {
        NativeEngine.Variable v = NativeEngine.peer(self, NativeEngine.Variable.class);
        if (v != null) {
            v.released = true;
        }
    }

    @Implementation
    protected boolean Update(long self) {
        return NativeEngine.peer(self, NativeEngine.Variable.class) != null;
    }

    @Implementation
    protected boolean IsEmpty(long self) {
        return NativeEngine.isEmpty(ShadowMclVariable.get(self));
    }

    @Implementation
    protected char GetAsByte(long self, char defaultValue) {
        return NativeEngine.asByte(ShadowMclVariable.get(self), defaultValue);
    }

    @Implementation
    protected boolean GetAsBool(long self, boolean defaultValue) {
        return NativeEngine.asBool(ShadowMclVariable.get(self), defaultValue);
    }

    @Implementation
    protected TriState GetAsTristate(long self, TriState defaultValue) {
        return NativeEngine.asTristate(ShadowMclVariable.get(self), defaultValue);
    }

    @Implementation
    protected double GetAsDouble(long self, double defaultValue) {
        return NativeEngine.asDouble(ShadowMclVariable.get(self), defaultValue);
    }

    @Implementation
    protected long GetAsLong(long self, long defaultValue) {
        return NativeEngine.asLong(ShadowMclVariable.get(self), defaultValue);
    }

    @Implementation
    protected long GetAsUnsignedLong(long self, long defaultValue) {
        long v = NativeEngine.asLong(ShadowMclVariable.get(self), defaultValue);
        return v < 0 ? defaultValue : v;
    }

    @Implementation
    protected long GetAsLongLong(long self, long defaultValue) {
        return NativeEngine.asLong(ShadowMclVariable.get(self), defaultValue);
    }

    @Implementation
    protected String GetAsIMclString(long self, String defaultValue) {
        String v = ShadowMclVariable.get(self);
        return v == null ? defaultValue : v;
    }
}
