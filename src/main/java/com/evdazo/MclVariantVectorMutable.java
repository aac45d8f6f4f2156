package com.evdazo;

/**
 * Adds Create, Append and Release to the vector. Values added with Append are read back through
 * the inherited GetSize and GetAt.
 */
public class MclVariantVectorMutable extends MclVariantVector
{
	public MclVariantVectorMutable(long peer)
	{
		super(peer);
	}

	public void Release()
	{
		Release(m_Peer);
	}

	public void Append(MclVariant value)
	{
		Append(m_Peer, value);
	}

	private native void Append(long self, MclVariant value);

	public static native MclVariantVectorMutable Create();

	private native void Release(long self);
}
