/*
 * Reads and writes parameters addressed by section and name through a native handle.
 */
package com.evdazo;

public class MclSettingService
{
	private long m_Peer;
	
	MclSettingService(long peer)
	{
		m_Peer = peer;
	}

	public boolean SetParam(String section, String name, MclVariant value)
	{
		return SetParam(m_Peer, section, name, value);
	}

	/**
	 * Both methods take an existing MclVariant instead of returning one, so the caller supplies
	 * it, for example one from MclReleasableVariant.Create.
	 */
	public boolean GetParam(String section, String name, MclVariant value)
	{
		return GetParam(m_Peer, section, name, value);
	}
	
    private native boolean GetParam(long self, String section, String name, MclVariant value);
    private native boolean SetParam(long self, String section, String name, MclVariant value);
}
