/*
 * Wraps a native event callback identified by its peer; OnPrepare, OnCancel, OnDone and Release
 * each forward to a native method, and toString shows the peer.
 */
package com.evdazo;

public class MclEventCallback implements IMclEventCallback {
	/**
	 * Protected so that subclasses can reach the native handle.
	 */
	protected long m_Peer;
	
	  
	public MclEventCallback(long peer) {
		m_Peer = peer;
	}

	
	public boolean OnPrepare() {
		return OnPrepare(m_Peer);
	}	
	public void OnCancel() {
		OnCancel(m_Peer);
	}	
	public void OnDone() {
		OnDone(m_Peer);
	}
	public void Release(){
		Release(m_Peer);
	}

	@Override
	public String toString() {
		return "MclEventCallback:"+m_Peer;
	}

	private native boolean OnPrepare(long peer);
	private native void OnCancel(long peer);
	private native void OnDone(long peer);
	private native void Release(long peer);


}
