package com.evdazo;

/**
 * Represent a running cfn stack
 *
 * @category ENGINE
 */
public class MclCall {
	public MclCall(long p_peer) {
		m_Peer = p_peer;
	}
	/**
	 * Release current MclCall object.
	 */
	public void Release() {
		// m_Peer is kept after Release, so any later call still passes the same handle to native
		// code.
		Release(m_Peer);
	}
	/**
	 * Returns source code for current call.
	 * @return the source code of calls.
	 */
	public String GetSourceCode() {
		return GetSourceCode(m_Peer);

	}
	public String GetName() {
		return GetName(m_Peer);
	}
	public long GetLineNumber() {
		return GetLineNumber(m_Peer);
	}
	/**
	 * Returns callAbsolute or callRelative, built by native code.
	 */
	public MclCallType GetType() {
		return GetType(m_Peer);
	}


	private long m_Peer;

	private native long GetLineNumber(long peer);
	private native String GetName(long peer);
	private native String GetSourceCode(long peer);
	private native MclCallType GetType(long peer);
	private native void Release(long peer);
}
