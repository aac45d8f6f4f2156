package com.evdazo.android.common.util.scanner;

import android.content.Context;

/**
 *
 * To be implemented in components to capture scan result,
 * decide if scan is ending or call method should continue to try to collect barcode data
 */
public interface ScannerResultReceiver {
	/**
	 * Called whenever a valid partial value is scanned.
	 *
	 * It should return true in case of an intermediate scan that provides value
	 * that is valid and should be stored... use false in case the scan is intermediate
	 * but the value of this barcode should be discarded until another read is needed
	 *
	 * @param barcode - actual barcode string value
	 * @param symbology - barcode details
	 * @param source - data source (which scanner)
	 * @return - true --> means the value should be recorded as that's the right value
	 * false --> it should be discarded and another scan is expected
	 */
	public boolean scanPartial(String barcode, ScannerSymbology symbology, String source);

	/**
	 * Called whenever a valid complete scan operation is completed.
	 *
	 * @param barcode - actual barcode string value
	 * @param symbology - barcode details
	 * @param source - data source (which scanner)
	 * @return - true --> that's the last value returned, <br>
	 *         - false --> another scan is expected
	 */
	public boolean scanComplete(String barcode, ScannerSymbology symbology, String source);

	/**
	 * Tells if the trigger needs to be kept hold
	 *
	 * @return - true --> keep trigger pushed <br>
	 *         - false --> release trigger usually at the first complete scan operation
	 */
	public boolean isAutoTrigger();

	/**
	 * Called after trigger button release
	 */
	public void onTriggerRelease();

	/**
	 * Returns the Android Context of the component that receives the scan results.
	 */
	public Context getContext();
}
