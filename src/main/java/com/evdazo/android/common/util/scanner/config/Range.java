/*
 * Names the four code-length modes, each with its one-letter MCL code, and looks one up by code.
 */
package com.evdazo.android.common.util.scanner.config;

public enum Range
{
	SINGLE_CODE("S"), DUAL_CODE("D"), RANGE("R"), VARIABLE("V"); 

	private String mclCode;

	Range(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static Range getForMclCode(String mclCode) {
		for(Range range : Range.values()){
			if(range.getMclCode().equals(mclCode))
				return range;
		}
		// Matching is exact and case-sensitive; any other code gives null.
		return null;
	}
}
