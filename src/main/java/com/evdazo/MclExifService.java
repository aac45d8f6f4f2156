/*
 * Gives native EXIF handles for image files by name.
 */
package com.evdazo;

public class MclExifService {
	private long m_Peer;
	
	MclExifService(long peer)
	{
		m_Peer = peer;
	}

	public MclExif GetExif(String filename) { return GetExif(m_Peer, filename); }
	
	

	private native MclExif GetExif(long peer, String filename);

}
