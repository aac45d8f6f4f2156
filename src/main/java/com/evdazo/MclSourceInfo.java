/*
 * Read-only view of a source's properties: path, file names, program name, DPI, width, height,
 * line number, code version and encryption and security flags. Each getter asks native code
 * through m_Peer when called, and nothing is cached in Java.
 */
package com.evdazo;

public class MclSourceInfo
{
	/**
	 * Set once in the constructor and not reassigned, so every getter queries the same native
	 * object.
	 */
	private long m_Peer;

	private native String GetSourcePath(long self);
	private native String GetSourceFullFilename(long self);
	private native String GetSourceProgramName(long self);
	private native long GetSourceDPI(long self);
	private native long GetSourceWidth(long self);
	private native long GetSourceHeight(long self);
	private native long GetLineNumber(long self);
	private native String GetSourceShortFilename(long self);
	private native long GetSourceCodeVersion(long self);
	private native boolean IsSourceEncrypted(long self);
	private native boolean IsSourceSecured(long self);

	public MclSourceInfo(long peer)
	{
		m_Peer = peer;
	}

	public String GetSourcePath()
	{
		return GetSourcePath(m_Peer);
	}
	
	public String GetSourceFullFilename()
	{
		return GetSourceFullFilename(m_Peer);
	}
	
	public String GetSourceProgramName()
	{
		return GetSourceProgramName(m_Peer);
	}
	
	/**
	 * Numeric properties, such as DPI, size, line number and code version, come back as Java long.
	 */
	public long GetSourceDPI()
	{
		return GetSourceDPI(m_Peer);
	}
	
	public long GetSourceWidth()
	{
		return GetSourceWidth(m_Peer);
	}
	
	public long GetSourceHeight()
	{
		return GetSourceHeight(m_Peer);
	}
	
	public long GetLineNumber()
	{
		return GetLineNumber(m_Peer);
	}
	
	public String GetSourceShortFilename()
	{
		return GetSourceShortFilename(m_Peer);
	}
	
	public long GetSourceCodeVersion()
	{
		return GetSourceCodeVersion(m_Peer);
	}
	
	/**
	 * IsSourceEncrypted and IsSourceSecured are separate native queries, so each can be true
	 * without the other.
	 */
	public boolean IsSourceEncrypted()
	{
		return IsSourceEncrypted(m_Peer);
	}
	
	public boolean IsSourceSecured()
	{
		return IsSourceSecured(m_Peer);
	}
}
