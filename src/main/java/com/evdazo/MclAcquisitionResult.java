package com.evdazo;

/**
 * Receives acquisition results and forwards them to the native peer.
 *
 */
public class MclAcquisitionResult implements IMclAcquisitionResult {
	private long m_Peer;
	
	MclAcquisitionResult(long peer) {
		m_Peer = peer;
	}

	@Override
	public void OnAcquisitionResult(String StorageName, String[] Data) {
		// Forwards StorageName and Data unchanged to the native peer set at construction.
		OnAcquisitionResult(m_Peer, StorageName, Data);
	}

	private native void OnAcquisitionResult(long peer, String StorageName,String[] Data);
}
