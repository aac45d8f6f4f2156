/*
 * Exposes a native voice event. It reports whether the event is a word or keycodes and returns its
 * output and data strings. Release returns the native long result instead of nothing.
 */
package com.evdazo;

public class MclVoiceEvent
{
	private long m_Peer;
	
	private native long Release(long peer);
	private native boolean IsWord(long peer);
	private native boolean IsKeycodes(long peer);

	private native String GetOutput(long peer);
	private native String GetData(long peer);
	
	MclVoiceEvent(long peer)
	{
		m_Peer = peer;
	}

	public long Release()
	{
		return Release(m_Peer);
	}
	
	public boolean IsWord()
	{
		return IsWord(m_Peer);
	}
	
	public boolean IsKeycodes()
	{
		return IsKeycodes(m_Peer);
	}
	
	public String GetOutput()
	{
		return GetOutput(m_Peer);
	}

	public String GetData()
	{
		return GetData(m_Peer);
	}
}
