/*
 * Implements the IMclLicenseServiceProxy.Stub methods by forwarding each call, with the native
 * handle kept from the constructor, to the native method of the same name. String lookups take a
 * section and a key. The long and boolean getters also pass their default value through to native
 * code, and GetRawData returns the native byte array as it comes back.
 */
package com.evdazo;

import com.evdazo.android.commons.addon.common.v1.IMclLicenseServiceProxy;

public class MclLicenseService extends IMclLicenseServiceProxy.Stub {
    MclLicenseService(long m_Peer)
    {
        this.m_Peer = m_Peer;
    }

    @Override
    public String GetValue(String section, String key) {

        return GetValue(m_Peer, section, key);
    }

    @Override
    public long GetLongValue(String section, String key, long defaultvalue) {

        return GetLongValue(m_Peer, section, key, defaultvalue);
    }

    @Override
    public boolean GetBoolValue(String section, String key, boolean defaultvalue) {

        return GetBoolValue(m_Peer, section, key, defaultvalue);
    }

    @Override
    public byte[] GetRawData() {

        return GetRawData(m_Peer);
    }

    /*
     *
     *
     *  JNI
     *
     *
     */

    private native String GetValue(long p, String section, String key);

    private native long GetLongValue(long p, String section, String key, long defaultvalue);

    private native boolean GetBoolValue(long p, String section, String key, boolean defaultvalue);

    private native byte[] GetRawData(long p);

    // Members...
    private long m_Peer;
}
