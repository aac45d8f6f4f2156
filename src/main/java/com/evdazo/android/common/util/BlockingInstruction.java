/*
 * Single query reporting whether a blocking instruction succeeded.
 */
package com.evdazo.android.common.util;

public interface BlockingInstruction {
	
	boolean isSuccessful();

}
