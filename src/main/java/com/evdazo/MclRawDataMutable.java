/*
 * Wraps a native, growable byte buffer that the inherited m_Peer handle refers to. Each public
 * method forwards its arguments to a private native overload of the same name, with the handle
 * first. The constructor is package-private, so code outside com.evdazo gets instances from the
 * static native Create. Write methods return the native boolean result.
 */
package com.evdazo;

public class MclRawDataMutable extends MclRawData
{
	MclRawDataMutable(long peer){
		super(peer);
	}
	
	public boolean Append(byte[] srcData)
	{
		return Append(m_Peer, srcData);
	}
	
	/**
	 * Appends bytesToCopy bytes of srcData starting at srcOffsetBytes. Offsets and counts are long
	 * here, while Java array indices are int.
	 */
	public boolean Append(byte[] srcData, long srcOffsetBytes, long bytesToCopy)
	{
		return Append(m_Peer, srcData, srcOffsetBytes, bytesToCopy);
	}
	
	/**
	 * SetAllocatedLength and GetAllocatedLength are native calls separate from SetLength, so
	 * allocated size and length are set by different calls.
	 */
	public void SetAllocatedLength(long bytes)
	{
		SetAllocatedLength(m_Peer, bytes);
	}
	
	public long GetAllocatedLength()
	{
		return GetAllocatedLength(m_Peer);
	}
	
	public boolean Copy(long destOffsetBytes, byte[] srcData)
	{
		return Copy(m_Peer, destOffsetBytes, srcData);
	}
	
	/**
	 * Writes into the buffer at destOffsetBytes from a slice of srcData. The two-argument form
	 * passes the whole array.
	 */
	public boolean Copy(long destOffsetBytes, byte[] srcData, long srcOffsetBytes, long bytesToCopy)
	{
		return Copy(m_Peer, destOffsetBytes, srcData, srcOffsetBytes, bytesToCopy);
	}
	
	public boolean SetLength(long bytes)
	{
		return SetLength(m_Peer, bytes);
	}
	
    public static native MclRawDataMutable Create();

    private native boolean Append(long self, byte[] srcData);
    private native boolean Append(long self, byte[] srcData, long srcOffsetBytes, long bytesToCopy);
    private native void SetAllocatedLength(long self, long bytes);
    private native long GetAllocatedLength(long self);
    private native boolean Copy(long self, long destOffsetBytes, byte[] srcData);
    private native boolean Copy(long self, long destOffsetBytes, byte[] srcData, long srcOffsetBytes, long bytesToCopy);
    private native boolean SetLength(long self, long bytes);
}
