package com.evdazo.nativeengine;

import com.evdazo.MclVariant;
import com.evdazo.MclVariantVectorMutable;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the native side of com.evdazo.MclVariantVectorMutable (a list of values that Java fills): Append
 * keeps a copy of the value, as the caller releases its variant next.
 */
@Implements(className = "com.evdazo.MclVariantVectorMutable", isInAndroidSdk = false)
public class ShadowMclVariantVectorMutable extends ShadowMclVariantVector {

    @Implementation
    protected static MclVariantVectorMutable Create() {
        return new MclVariantVectorMutable(NativeEngine.newPeer(new NativeEngine.Vector()));
    }

    @Implementation
    protected void Append(long self, MclVariant value) {
        List<NativeEngine.Variable> values = values(self);
        NativeEngine.Variable v = value == null ? null
                : NativeEngine.peer((Long) ReflectionHelpers.getField(value, "m_Peer"), NativeEngine.Variable.class);
        if (values != null) {
            NativeEngine.Variable copy = new NativeEngine.Variable(null, v == null ? null : v.value);
            copy.raw = v == null ? null : v.raw;
            values.add(copy);
        }
    }

    @Implementation
    protected void Release(long self) {
        NativeEngine.release(self);
    }
}
