/*
 * Names the three soft-spot settings and maps a one-letter MCL code back to its constant.
 */
package com.evdazo.android.common.util.scanner;

enum SoftSpotMode
{
	ENABLED("Y"), DISABLED("N"), DEFAULT("D");

	final String mclCode;

	SoftSpotMode(String mclCode) {
		this.mclCode = mclCode;
	}

	static SoftSpotMode fromMclCode(String mclCode)
	{
		for (SoftSpotMode mode : values()) {
			if (mode.mclCode.equals(mclCode)) {
				return mode;
			}
		}

		// Unknown codes and null give DEFAULT here, not null.
		return DEFAULT;
	}

}
