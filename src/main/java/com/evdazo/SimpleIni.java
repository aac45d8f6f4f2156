/*
 * Wraps a native handle to section/key/value configuration data. Load returns an instance, and
 * each lookup passes the stored handle to native code. Close hands the same handle to native code.
 */
package com.evdazo;

public class SimpleIni
{
	private long m_Peer;
	public SimpleIni(long peer)
	{
		m_Peer = peer;
	}
	public String[] GetAllKeys(String section) {
		return GetAllKeys(m_Peer, section);
	}
	public String[] GetAllSections() {
		return GetAllSections(m_Peer);
	}
	public String GetValue(String section, String key) {
		return GetValue(m_Peer, section, key);
	}
	public void Close() {
		Close(m_Peer);
	}
	/**
	 * Returns default_value only when the lookup yields null. Any non-null result, including an
	 * empty string, is returned as is.
	 */
	public String GetValue(String section, String key, String default_value) {
		String result=GetValue(section, key);
		return result!=null ? result : default_value;
	}
	public static native SimpleIni Load(String file_name);
	private native String[] GetAllKeys(long peer, String section);
	private native String[] GetAllSections(long peer);
	private native String GetValue(long peer, String section, String key);
	private native void Close(long peer);
}
