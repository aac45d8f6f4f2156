/*
 * Parameter store backed by native code, reachable both from Java callers and through the
 * IMclParameterServiceProxy.Stub methods. The interface setters reach native code through the
 * public typed Set overloads, and GetEx shares its native call with the two-argument Get. Every
 * call passes the native handle kept from the constructor. SetParameterFile passes a Scope value
 * straight to native code, GetSection returns an MclParameterMap for one section, and ApplyChange
 * forwards a context string.
 */
package com.evdazo;

import android.os.RemoteException;

import com.evdazo.android.commons.addon.common.v1.IMclParameterServiceProxy;

public class MclParameterService extends IMclParameterServiceProxy.Stub {
    /**
     * Handed to the native SetParameterFile as the enum object itself, to choose the scope the
     * file is loaded for.
     */
    enum Scope
    {
        Local,
        User,
        Application,
        Device,
        Client
    };

    MclParameterService(long peer)
    {
        m_Peer = peer;
    }

    @Override
    public void Reset() {

        Reset(m_Peer);
    }

    /**
     * Each interface setter resolves to the public Set overload with the same Java type, which
     * then calls the native Set for that type. The RemoteException in these signatures is never
     * thrown by this code.
     */
    @Override
    public boolean SetString(String name, String value) throws RemoteException {

        return Set(name, value);
    }

    @Override
    public boolean SetLong(String name, long value) throws RemoteException {

        return Set(name, value);
    }

    @Override
    public boolean SetBool(String name, boolean value) throws RemoteException {

        return Set(name, value);
    }

    @Override
    public boolean SetDouble(String name, double value) throws RemoteException {

        return Set(name, value);
    }

    /**
     * The Scope constant and file name go to native code unchanged; the boolean result is the only
     * sign of success.
     */
    public boolean SetParameterFile(Scope sc, String lpFileName) {

        return SetParameterFile(m_Peer, sc, lpFileName);
    }

    public boolean Set(String name, String value) {

        return Set(m_Peer, name, value);
    }

    public boolean Set(String name, long value) {

        return Set(m_Peer, name, value);
    }

    public boolean Set(String name, boolean value) {

        return Set(m_Peer, name, value);
    }

    public boolean Set(String name, double value) {

        return Set(m_Peer, name, value);
    }

    /**
     * The one-argument Get calls a native method with no default, while GetEx and Get with a
     * default share the three-argument native call.
     */
    @Override
    public String Get(String name) {

        return Get(m_Peer, name);
    }

    @Override
    public String GetEx(String name, String defaultvalue) throws RemoteException {

        return Get(m_Peer, name, defaultvalue);
    }

    public String Get(String name, String defaultvalue) {

        return Get(m_Peer, name, defaultvalue);
    }

    /**
     * The default value is passed through to native code rather than applied here.
     */
    @Override
    public long GetAsLong(String name, long defaultvalue) {

        return GetAsLong(m_Peer, name, defaultvalue);
    }

    @Override
    public boolean GetAsBool(String name, boolean defaultvalue) {

        return GetAsBool(m_Peer, name, defaultvalue);
    }

    @Override
    public double GetAsDouble(String name, double defaultvalue) {

        return GetAsDouble(m_Peer, name, defaultvalue);
    }

    /**
     * Returns whatever MclParameterMap native code builds for the section name; reading its
     * entries then goes through that map's own handle.
     */
    public MclParameterMap GetSection(String name) {

        return GetSection(m_Peer, name);
    }

    /**
     * Forwards the context string to native code and reports its boolean result.
     */
    public boolean ApplyChange(String context) {

        return ApplyChange(m_Peer, context);
    }

    /*
     *
     *
     *  JNI
     *
     *
     */

    private native void Reset(long p);

    private native boolean SetParameterFile(long p, Scope sc, String lpFileName);

    private native boolean Set(long p, String name, String value);

    private native boolean Set(long p, String name, long value);

    private native boolean Set(long p, String name, boolean value);

    private native boolean Set(long p, String name, double value);

    private native String Get(long p, String key);

    private native String Get(long p, String name, String defaultvalue);

    private native long GetAsLong(long p, String name, long defaultvalue);

    private native boolean GetAsBool(long p, String name, boolean defaultvalue);

    private native double GetAsDouble(long p, String name, double defaultvalue);

    private native MclParameterMap GetSection(long p, String section);

    private native boolean ApplyChange(long p, String context);

    // Members...
    private long m_Peer;
}
