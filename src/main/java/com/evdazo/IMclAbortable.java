package com.evdazo;

/**
 * An interface to abort a certain job.
 * If Abort method return true aborting is in progress. To finish job
 * it is necessary to wait OnCancel or OnDone notifications on command end.
 * If Abort method returns false it has no effect.
*/
public interface IMclAbortable {
	/**
	 * Aborts job
	 */
	boolean Abort();
}
