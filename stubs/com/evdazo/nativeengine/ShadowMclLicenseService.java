package com.evdazo.nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclLicenseService (the engine's licence): there is no licence here,
 * so it always refuses: no value, zero, false, no data.
 */
@Implements(className = "com.evdazo.MclLicenseService", isInAndroidSdk = false)
public class ShadowMclLicenseService {

    @Implementation
    protected String GetValue(long p, String section, String key) {
        return null;
    }

    @Implementation
    protected long GetLongValue(long p, String section, String key, long defaultvalue) {
        return 0L;
    }

    @Implementation
    protected boolean GetBoolValue(long p, String section, String key, boolean defaultvalue) {
        return false;
    }

    @Implementation
    protected byte[] GetRawData(long p) {
        return null;
    }
}
