package com.evdazo;

/**
 * Writes values into a native variable through m_Peer. It has one Set overload per Java value
 * type, a no-argument Set that empties it, and Append for strings. getPeer exposes the raw handle.
 */
public class MclVariable
{
    private long m_Peer;

    public MclVariable(long peer)
    {
        m_Peer = peer;
    }
    
    /**
     * The no-argument form goes to native SetEmpty instead of a Set overload.
     */
    public boolean Set()
    {
        return SetEmpty(m_Peer);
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
    /**
     * Overloads are chosen by the argument's static type. Set(5) widens the int to long and picks
     * this one, while Set('a') picks the char form.
     */
    public boolean Set(long value)
    {
        return Set(m_Peer, value);
	}
    /**
     * Passes the MclRawData object itself to native code.
     */
    public boolean Set(MclRawData buffer)
    {
        return Set(m_Peer, buffer);
	}
    
	/**
	 * Adds text without returning a result, unlike the Set methods.
	 */
	public void Append(String v)
	{
		Append(m_Peer, v);
	}

    /**
     * Returns the same handle the constructor received.
     */
    public long getPeer() 
    {
        return m_Peer;
    }

	private native boolean SetEmpty(long self);
    private native boolean Set(long self, String value);
    private native boolean Set(long self, char value);
    private native boolean Set(long self, boolean value);
    private native boolean Set(long self, TriState value);
    private native boolean Set(long self, double value);
    private native boolean Set(long self, long value);
    private native boolean Set(long self, MclRawData buffer);
    
    private native void Append(long self, String v);
}
