/*
 * Read access to a native vector of variants. GetSize gives the count, and GetAt returns an
 * MclVariant for a long index. m_Peer is protected so the mutable subclass can use it.
 */
package com.evdazo;

public class MclVariantVector implements IMclVariantVector
{
    protected long m_Peer;

    public MclVariantVector(long peer)
    {
        m_Peer = peer;
    }
	public long GetSize()
	{
	    return GetSize(m_Peer);
	}
	public MclVariant GetAt(long index)
	{
	    return GetAt(m_Peer, index);
	}
	
    private native long GetSize(long self);
    private native MclVariant GetAt(long self, long index);
}
