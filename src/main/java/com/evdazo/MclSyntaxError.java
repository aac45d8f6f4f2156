/*
 * Reports errors to native code through a handle. Reset is one call. The Raise variants take free
 * text, a resource id, or no argument for two fixed cases.
 */
package com.evdazo;

public class MclSyntaxError
{
	private long m_Peer;

	protected void finalize()
	{
	}

	public MclSyntaxError(long peer)
	{
		m_Peer = peer;
	}

	public void Reset()
	{
		Reset(m_Peer);
	}

	public void Raise(String message)
	{
		Raise(m_Peer,message);
	}

	/**
	 * The resource id is passed through unchanged as a long to the native resId parameter.
	 */
	public void RaiseSyntaxError(long lResId)
	{
		RaiseSyntaxError(m_Peer, lResId);
	}

	public void RaiseInvalidNumerOfArguments()
	{
		RaiseInvalidNumerOfArguments(m_Peer);
	}

	public void RaiseStackOverflow()
	{
		RaiseStackOverflow(m_Peer);
	}
	
	/**
	 * These native names must keep their spelling, including RaiseInvalidNumerOfArguments, because
	 * JNI binds by name.
	 */
	private native void Reset(long self);
	private native void Raise(long self, String message);
	private native void RaiseSyntaxError(long self, long resId);
	private native void RaiseInvalidNumerOfArguments(long self);
	private native void RaiseStackOverflow(long self);
}
