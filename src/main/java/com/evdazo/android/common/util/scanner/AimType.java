/*
 * Aim modes keyed by one-letter codes; fromMclCode matches case-sensitively and turns any unknown
 * or null code into DEFAULT.
 */
package com.evdazo.android.common.util.scanner;

public enum AimType {
	DEFAULT("D"), SINGLE("S"), CONTINUOUS_UNIQUE("U"), CONTINUOUS_MULTI("M");

	private final String mclCode;

	AimType(String value) {
		this.mclCode = value;
	}

	static AimType fromMclCode(String v) {
		for (AimType b : AimType.values()) {
			if (b.mclCode.equals(v)) {
				return b;
			}
		}
		return DEFAULT;
	}

}
