package com.evdazo;

/**
 * This is an interface for callback methods for broadcast events.
 * The methods in this interface are expected to return immediately and without
 * performing any time consuming work within them.
 *
 */
public interface IMclEventCallback {
	/**
	 * Called during the prepare phase of the event.
	 */
	boolean OnPrepare();
	/**
	 * Called when the event is cancelled.
	 */
	void OnCancel();
	/**
	 * Called when the event is done.
	 */
	void OnDone();
}
