package com.evdazo;

import android.util.Log;

/**
 * A listener that forwards IO Trigger events to its native peer.
 */
public class IMclIoTriggerListener implements IMclEventCallback {
	/**
	 * Package-private, so only this package creates listeners, each bound to one native peer
	 * handle.
	 */
	IMclIoTriggerListener(long p_peer) {
		m_Peer = p_peer;
	}
	public boolean OnIoTrigger(String name, IMclVariantVector vector, IMclEventCallback callback) {
		return OnIoTrigger(m_Peer,name, vector, callback);
	}

	private long m_Peer;
	private native boolean OnIoTrigger(long peer, String name, IMclVariantVector vector, IMclEventCallback callback);
	//events methods
	@Override
	public boolean OnPrepare() {
		Log.w("IMclIoTriggerListener","OnPrepare");
		// OnPrepare always returns false, and all three event callbacks only log a warning.
		return false;
	}

	@Override
	public void OnCancel() {
		Log.w("IMclIoTriggerListener","OnCancel");
	}

	@Override
	public void OnDone() {
		Log.w("IMclIoTriggerListener","OnDone");
	}
	/*
	Two listener objects are the same when they have the same peer.
 	 */
	public boolean areSame(IMclIoTriggerListener cmp_listener){
		// Listeners are compared by peer handle, not by reference. cmp_listener must not be null.
		return m_Peer==cmp_listener.m_Peer;
	}
}
