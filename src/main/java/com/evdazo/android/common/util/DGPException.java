/*
 * Checked exception carrying a numeric error code alongside its message.
 */
package com.evdazo.android.common.util;

public class DGPException extends Exception
{
	private long errorCode;
	public DGPException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
	}
	public long getErrorCode() {
		return errorCode;
	}

}
