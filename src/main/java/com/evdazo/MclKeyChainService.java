/*
 * Java front for a native key chain store: each public method forwards its arguments, plus the
 * native handle given to the constructor, to the matching native method. The handle is assigned
 * only in the constructor, so every call reaches the same native object. SetKey, GetKey and
 * DeleteKey report success as a boolean, and Import returns the native long result.
 */
package com.evdazo;

public class MclKeyChainService {
    MclKeyChainService(long peer)
    {
        m_Peer = peer;
    }

    public boolean SetKey(String account, String service, MclReleasableVariant value) {
        return SetKey(m_Peer, account, service, value);
    }

    public boolean GetKey(String account, String service, MclReleasableVariant defaultvalue) {
        return GetKey(m_Peer, account, service, defaultvalue);
    }

    public boolean DeleteKey(String account, String service) {
        return DeleteKey(m_Peer, account, service);
    }

    public long Import(String path) {
        return Import(m_Peer, path);
    }

    /*
     *
     *
     *  JNI
     *
     *
     */

    private native boolean SetKey(long p, String account, String service, MclReleasableVariant value);

    private native boolean GetKey(long p, String account, String service, MclReleasableVariant defaultvalue);

    private native boolean DeleteKey(long p, String account, String service);

    private native long Import(long p, String path);

    // Members...
    private long m_Peer;
}
