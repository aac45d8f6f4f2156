package com.evdazo.nativeengine;

import com.evdazo.MclReleasableVariant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclReleasableVariant (a value that Java makes, fills and releases).
 */
@Implements(className = "com.evdazo.MclReleasableVariant", isInAndroidSdk = false)
public class ShadowMclReleasableVariant extends ShadowMclVariant {

    @Implementation
    protected static MclReleasableVariant Create() {
        return NativeEngine.wrap(MclReleasableVariant.class, new NativeEngine.Variable(null, null));
    }

    @Implementation
    protected void Release(long self) {
        NativeEngine.release(self);
    }
}
