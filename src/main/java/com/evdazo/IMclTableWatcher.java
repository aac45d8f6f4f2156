package com.evdazo;

/**
 * A callback interface used to notify an object that the record set of a table
 * has been modified.
 *
 */
public interface IMclTableWatcher {
	/**
	 * Callback interface method called whenever the record set of a table has
	 * been modified by the connected FillIn code.  
	 */
	void OnNeedRefresh();
}
