/*
 * Wraps a native parameter section, the type MclParameterService.GetSection returns. Each method
 * forwards to a native method with the handle stored by the constructor, which is never
 * reassigned. Entries are addressed either by a String name or by a long, and Count with
 * GetKeyName lets callers walk the keys. The typed getters pass a caller-supplied default through
 * to native code.
 */
package com.evdazo;

public class MclParameterMap {
    MclParameterMap(long peer)
    {
        m_Peer = peer;
    }

    public long Release() {

        return Release(m_Peer);
    }

    public long Count() {

        return Count(m_Peer);
    }

    /**
     * The long key index goes to native code unchanged; valid values are whatever native code
     * accepts, presumably below Count.
     */
    public String GetKeyName(long keyIdx) {

        return GetKeyName(m_Peer, keyIdx);
    }

    /**
     * The two getters without a default return an MclVariant through the natives named _Get, while
     * the overloads with a String default return a String through the natives named Get.
     */
    public MclVariant Get(String name) {

        return _Get(m_Peer, name);
    }

    public MclVariant Get(long value) {

        return _Get(m_Peer, value);
    }

    public String Get(String name, String defaultvalue) {

        return Get(m_Peer, name, defaultvalue);
    }

    public String Get(long value, String defaultvalue) {

        return Get(m_Peer, value, defaultvalue);
    }

    /**
     * GetAsLong, GetAsBool and GetAsDouble each come in a name form and a long form, and each form
     * calls the native method with the same parameter types.
     */
    public long GetAsLong(String name, long defaultvalue) {

        return GetAsLong(m_Peer, name, defaultvalue);
    }

    public long GetAsLong(long value, long defaultvalue) {

        return GetAsLong(m_Peer, value, defaultvalue);
    }

    public boolean GetAsBool(String name, boolean defaultvalue) {

        return GetAsBool(m_Peer, name, defaultvalue);
    }

    public boolean GetAsBool(long value, boolean defaultvalue) {

        return GetAsBool(m_Peer, value, defaultvalue);
    }

    public double GetAsDouble(String name, double defaultvalue) {

        return GetAsDouble(m_Peer, name, defaultvalue);
    }

    public double GetAsDouble(long value, double defaultvalue) {

        return GetAsDouble(m_Peer, value, defaultvalue);
    }

    /*
     *
     *
     *  JNI
     *
     *
     */

    private native long Release(long p);

    private native long Count(long p);

    private native String GetKeyName(long p, long keyIdx);

    private native MclVariant _Get(long p, String name);

    private native MclVariant _Get(long p, long value);

    private native String Get(long p, String name, String defaultvalue);

    private native String Get(long p, long value, String defaultvalue);

    private native long GetAsLong(long p, String name, long defaultvalue);

    private native long GetAsLong(long p, long value, long defaultvalue);

    private native boolean GetAsBool(long p, String name, boolean defaultvalue);

    private native boolean GetAsBool(long p, long value, boolean defaultvalue);

    private native double GetAsDouble(long p, String name, double defaultvalue);

    private native double GetAsDouble(long p, long value, double defaultvalue);

    // Members...
    private long m_Peer;
}
