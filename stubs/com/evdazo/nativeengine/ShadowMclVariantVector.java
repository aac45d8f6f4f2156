package com.evdazo.nativeengine;

import com.evdazo.MclVariant;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclVariantVector (a list of values, such as an IO trigger event's).
 */
@Implements(className = "com.evdazo.MclVariantVector", isInAndroidSdk = false)
public class ShadowMclVariantVector {

    static List<NativeEngine.Variable> values(long p) {
        NativeEngine.Vector v = NativeEngine.peer(p, NativeEngine.Vector.class);
        return v == null ? null : v.values;
    }

    @Implementation
    protected long GetSize(long self) {
        List<NativeEngine.Variable> values = values(self);
        return values == null ? 0 : values.size();
    }

    @Implementation
    protected MclVariant GetAt(long self, long index) {
        List<NativeEngine.Variable> values = values(self);
        if (values == null || index < 0 || index >= values.size()) {
            return null;
        }
        return new MclVariant(NativeEngine.newPeer(values.get((int) index)));
    }
}
