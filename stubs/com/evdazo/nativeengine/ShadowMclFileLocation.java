package com.evdazo.nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclFileLocation (the engine's file location service handed to
 * add-ons): aliases of {@link NativeEngine}.
 */
@Implements(className = "com.evdazo.MclFileLocation", isInAndroidSdk = false)
public class ShadowMclFileLocation {

    @Implementation
    protected String getFileLocation(long peer, String name) {
        return NativeEngine.resolve(name, 0);
    }

    @Implementation
    protected boolean setAliasLocation(long peer, String alias, String path) {
        return NativeEngine.setAlias(alias, path);
    }
}
