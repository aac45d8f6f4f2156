/*
 * Handle to a native EXIF reader and writer for one image. Initialize and Uninitialize bracket
 * use; IsValid and GetErrorMessage report its state. SetIFD selects the directory that GetTag and
 * SetTag work on, Commit writes changes, and Release frees the native object.
 */
package com.evdazo;

public class MclExif {
	private long m_Peer;
	
	MclExif(long peer)
	{
		m_Peer = peer;
	}

	public boolean Initialize() {return Initialize(m_Peer); }
	public boolean Uninitialize() { return Uninitialize(m_Peer); }
	public boolean IsValid() { return IsValid(m_Peer); }
	public String GetErrorMessage() {return GetErrorMessage(m_Peer); }
	public boolean SetIFD(String ifd) { return SetIFD(m_Peer, ifd); }
	public String GetTag(String tag) { return GetTag(m_Peer, tag); }
	public boolean SetTag(String tag, String value) {return SetTag(m_Peer, tag, value); }
	/**
	 * Returns the native result of writing the tags set so far.
	 */
	public boolean Commit() { return Commit(m_Peer); }
	public void Release(){ Release(m_Peer); };
	
	private native boolean Initialize(long peer);
	private native boolean Uninitialize(long peer);
	private native boolean IsValid(long peer);
	private native String GetErrorMessage(long peer);
	private native boolean SetIFD(long peer, String ifd);
	private native String GetTag(long peer, String tag);
	private native boolean SetTag(long peer, String tag, String value);
	private native boolean Commit(long peer);
	private native void Release(long peer);

}
