package com.evdazo.nativeengine;

import com.evdazo.MclVariant;
import com.evdazo.MclVariantVectorMutable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native side of com.evdazo.MclVariantVectorMutable (a list of values the Java side hands to the
 * engine, e.g. with an IO trigger event): the values behind m_Peer.
 */
@Implements(className = "com.evdazo.MclVariantVectorMutable", isInAndroidSdk = false)
public class ShadowMclVariantVectorMutable {

    @Implementation
    protected static MclVariantVectorMutable Create() {
        return new MclVariantVectorMutable(NativeEngine.newPeer(new ArrayList<String>()));
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected void Append(long self, MclVariant value) {
        List<String> values = NativeEngine.peer(self, List.class);
        if (values != null) {
            values.add(value == null ? null : ShadowMclVariable.get(ReflectionHelpers.<Long>getField(value, "m_Peer")));
        }
    }

    @Implementation
    protected void Release(long self) {
        NativeEngine.release(self);
    }
}
