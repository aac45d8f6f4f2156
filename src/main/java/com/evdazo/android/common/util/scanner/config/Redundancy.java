/*
 * Holds the redundancy setting, each with its one-letter MCL code, and finds it by code.
 */
package com.evdazo.android.common.util.scanner.config;

public enum Redundancy
{
	NO("N"), YES("Y"), BIDIRECTIONAL("B"); 

	private String mclCode;

	Redundancy(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static Redundancy getForMclCode(String mclCode) {
		for(Redundancy redundancy : Redundancy.values()){
			if(redundancy.getMclCode().equals(mclCode))
				return redundancy;
		}
		// Lowercase or unknown codes, and null, give null.
		return null;
	}
}
