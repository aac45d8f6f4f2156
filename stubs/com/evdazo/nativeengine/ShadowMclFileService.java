package com.evdazo.nativeengine;

import com.evdazo.MclLocationLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclFileService (the engine's file service): alias locations from
 * {@link NativeEngine}, and location locks.
 */
@Implements(className = "com.evdazo.MclFileService", isInAndroidSdk = false)
public class ShadowMclFileService {

    @Implementation
    protected String GetAliasLocation(long peer, String name) {
        return NativeEngine.aliasLocation(name);
    }

    @Implementation
    protected MclLocationLock LockedLocation(long peer, String name) {
        return new MclLocationLock(NativeEngine.newPeer(name == null ? "" : name));
    }
}
