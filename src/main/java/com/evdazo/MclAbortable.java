package com.evdazo;

/**
 * Abortable job backed by a native peer.
 *
 */
public class MclAbortable implements IMclAbortable {
	private long m_Peer;

	MclAbortable(long peer) {
		m_Peer = peer;
	}

	/**
	 * Abort method.
	 */
	@Override
	public boolean Abort() {
		return Abort(m_Peer);
	}

	/**
	 * A true result means the abort has started. The job ends later with OnCancel or OnDone.
	 */
	private native boolean Abort(long peer);
}
