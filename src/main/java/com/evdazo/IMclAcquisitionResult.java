package com.evdazo;

/**
 * An interface to receive acquisitions result.
 *
 */
public interface IMclAcquisitionResult {
	/**
	 * Receives the acquired Data together with StorageName, the storage it belongs to.
	 */
	void OnAcquisitionResult(String StorageName, String[] Data);
}
