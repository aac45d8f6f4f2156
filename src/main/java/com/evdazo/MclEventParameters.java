/*
 * Handle to a native event parameter list: Append adds a number or a string, GetCount and
 * GetParameter read entries by index, AsIMclVariant returns an entry as a variant, and Release
 * frees the list. Instances come from the native Create methods or from the package-private
 * constructor.
 */
package com.evdazo;

public class MclEventParameters {
	private long m_Peer;
	
	MclEventParameters(long peer)
	{
		m_Peer = peer;
	}

	public void Append(long value) {Append(m_Peer, value); };
	public void Append(String value) { Append(m_Peer, value); };

	public void Release() { Release(m_Peer); };
	
	
	public long GetCount() { return GetCount(m_Peer); };
	public String GetParameter(long i) { return GetParameter(m_Peer, i); };
	
	public MclVariant AsIMclVariant(long i) {return AsIMclVariant(m_Peer, i);}
	
 
	private native void Append(long peer, long value);
	private native void Append(long peer, String value);

	/**
	 * Builds an empty parameter list, or one filled from a variant vector.
	 */
	public static native MclEventParameters Create();
	public static native MclEventParameters Create(MclVariantVector p);

	private native void Release(long peer);
	
	private native long GetCount(long peer);
	private native String GetParameter(long peer, long i);
	
	private native MclVariant AsIMclVariant(long peer, long i);
}
