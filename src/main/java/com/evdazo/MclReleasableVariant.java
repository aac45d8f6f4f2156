/*
 * A variant from native Create with a Release method that passes its handle back to native code.
 */
package com.evdazo;

public class MclReleasableVariant extends MclVariant
{
	private MclReleasableVariant(long peer)
	{
		super(peer);
	}
	
	public void Release()
	{
		Release(m_Peer);
	}
	
	public static native MclReleasableVariant Create();
	
	private native void Release(long self);
}
