package com.evdazo.nativeengine;

import com.evdazo.MclRawDataMutable;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclRawDataMutable (a buffer that Java fills): Create and Append.
 */
@Implements(className = "com.evdazo.MclRawDataMutable", isInAndroidSdk = false)
public class ShadowMclRawDataMutable extends ShadowMclRawData {

    @Implementation
    protected static MclRawDataMutable Create() {
        return NativeEngine.wrap(MclRawDataMutable.class, new NativeEngine.Raw());
    }

    @Implementation
    protected boolean Append(long self, byte[] srcData) {
        NativeEngine.Raw r = raw(self);
        if (r == null || srcData == null) {
            return false;
        }
        byte[] data = Arrays.copyOf(r.data, r.data.length + srcData.length);
        System.arraycopy(srcData, 0, data, r.data.length, srcData.length);
        r.data = data;
        return true;
    }
}
