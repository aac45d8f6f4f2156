package com.evdazo;

public class MclDynamicVariable
{
    private long m_Peer;

    public MclDynamicVariable(long peer)
    {
        m_Peer = peer;
    }

    public boolean Set(String value)
    {
        return Set(m_Peer, value);
    }
    public boolean Set(char value)
    {
        return Set(m_Peer, value);
    }
    public boolean Set(boolean value)
    {
        return Set(m_Peer, value);
    }
    public boolean Set(TriState value)
    {
        return Set(m_Peer, value);
    }
    public boolean Set(double value)
    {
        return Set(m_Peer, value);
    }
    public boolean Set(long value)
    {
        return Set(m_Peer, value);
    }

    public void Append(String value)
    {
        Append(m_Peer, value);
    }

    public boolean SetGeneric(Object value)
    {
        if (value instanceof Boolean) return Set(((Boolean) value).booleanValue());
        if (value instanceof Character) return Set(((Character) value).charValue());
        if (value instanceof TriState) return Set((TriState) value);
        if (value instanceof Double || value instanceof Float) return Set(((Number) value).doubleValue());
        if (value instanceof Number) return Set(((Number) value).longValue());
        return Set(value == null ? null : value.toString());
    }

    public long getPeer()
    {
        return m_Peer;
    }

    public void Release()
    {
        Release(m_Peer);
    }
    public boolean Update()
    {
        return Update(m_Peer);
    }
    public boolean IsEmpty()
    {
        return IsEmpty(m_Peer);
    }

    public char GetAsByte(char defaultValue)
    {
        return GetAsByte(m_Peer, defaultValue);
    }
    public boolean GetAsBool(boolean defaultValue)
    {
        return GetAsBool(m_Peer, defaultValue);
    }
    public TriState GetAsTristate(TriState defaultValue)
    {
        return GetAsTristate(m_Peer, defaultValue);
    }
    public double GetAsDouble(double defaultValue)
    {
        return GetAsDouble(m_Peer, defaultValue);
    }
    public long GetAsLong(long defaultValue)
    {
        return GetAsLong(m_Peer, defaultValue);
    }
    public long GetAsUnsignedLong(long defaultValue)
    {
        return GetAsUnsignedLong(m_Peer, defaultValue);
    }
    public long GetAsLongLong(long defaultValue)
    {
        return GetAsLongLong(m_Peer, defaultValue);
    }
    public String GetAsIMclString(String defaultValue)
    {
        return GetAsIMclString(m_Peer, defaultValue);
    }

    private native boolean Set(long self, String value);
    private native boolean Set(long self, char value);
    private native boolean Set(long self, boolean value);
    private native boolean Set(long self, TriState value);
    private native boolean Set(long self, double value);
    private native boolean Set(long self, long value);
    private native void Append(long self, String value);

    private native void Release(long self);
    private native boolean Update(long self);
    private native boolean IsEmpty(long self);

    private native char GetAsByte(long self, char defaultValue);
    private native boolean GetAsBool(long self, boolean defaultValue);
    private native TriState GetAsTristate(long self, TriState defaultValue);
    private native double GetAsDouble(long self, double defaultValue);
    private native long GetAsLong(long self, long defaultValue);
    private native long GetAsUnsignedLong(long self, long defaultValue);
    private native long GetAsLongLong(long self, long defaultValue);
    private native String GetAsIMclString(long self, String defaultValue);
}
