/*
 * A typed value held in native code, reached through m_Peer. GetType reports which MclVariantType
 * it holds, and the GetAs methods read it back as a Java type. The Set overloads replace the value
 * and return the native boolean result.
 */
package com.evdazo;

public class MclVariant
{
    /**
     * Protected so subclasses such as MclReleasableVariant pass the same handle to their own
     * native calls.
     */
    protected long m_Peer;

    public MclVariant(long peer)
    {
        m_Peer = peer;
    }
    
    /**
     * IsEmpty and GetType are separate native queries. An MclVariantType includes typNull as one
     * of its values.
     */
    public boolean IsEmpty()
    {
        return IsEmpty(m_Peer);
    }
    public MclVariantType GetType()
    {
        return GetType(m_Peer);
    }
    
    /**
     * Returns char, Java's unsigned 16-bit type, not byte.
     */
    public char GetAsByte() {
        return GetAsByte(m_Peer);
    }

    public boolean GetAsBool() {
        return GetAsBool(m_Peer);
    }

    public TriState GetAsTristate() {
        return GetAsTristate(m_Peer);
    }

    public double GetAsDouble() {
        return GetAsDouble(m_Peer);
    }

    public long GetAsLong() {
        return GetAsLong(m_Peer);
    }

    /**
     * Java long is signed. Callers that need the unsigned meaning can use Long.toUnsignedString or
     * Long.compareUnsigned.
     */
    public long GetAsUnsignedLong() {
        return GetAsUnsignedLong(m_Peer);
    }

    /**
     * Also returns long, because Java long is already 64-bit.
     */
    public long GetAsLongLong()
    {
        return GetAsLongLong(m_Peer);
    }

    /**
     * Returns the value as a Java String.
     */
    public String GetAsIMclString() {
        return GetAsIMclString(m_Peer);
    }

    /**
     * Returns the value as an MclRawData object built by native code.
     */
    public MclRawData GetAsIMclRawData() {
        return GetAsIMclRawData(m_Peer);
    }
    
    /**
     * The Set overload is picked by static type. Set(1.5) goes to the double form, and Set(7)
     * widens to the long form.
     */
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
    /**
     * Passes the buffer object to native code as it is.
     */
    public boolean Set(MclRawData buffer)
    {
        return Set(m_Peer, buffer);
	}
    
    private native boolean IsEmpty(long self);
    private native MclVariantType GetType(long self);

    private native char GetAsByte(long self);
    private native boolean GetAsBool(long self);
    private native TriState GetAsTristate(long self);
    private native double GetAsDouble(long self);
    private native long GetAsLong(long self);
    private native long GetAsUnsignedLong(long self);
    private native long GetAsLongLong(long self);

    private native String GetAsIMclString(long self);
    private native MclRawData GetAsIMclRawData(long self);
    
    private native boolean Set(long self, String value);
    private native boolean Set(long self, char value);
    private native boolean Set(long self, boolean value);
    private native boolean Set(long self, TriState value);
    private native boolean Set(long self, double value);
    private native boolean Set(long self, long value);
    private native boolean Set(long self, MclRawData buffer);
}
