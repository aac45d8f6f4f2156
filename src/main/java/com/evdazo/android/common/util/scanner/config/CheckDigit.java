/*
 * Lists the ways a check digit can be handled, each with its one-letter MCL code, and tells
 * whether a choice uses the digit at all and whether it sends it on.
 */
package com.evdazo.android.common.util.scanner.config;

public enum CheckDigit
{
	NOT_USED("N"), VERIFIED_NOTREPORTED("Y"), TRANSMITTED("T"),
	/**
	 * Codes are case-sensitive: "F" and "f" pick the transmitted and not-transmitted French CIP
	 * variants.
	 */
	FRENCH_CIP_TRANSMITTED("F"), FRENCH_CIP_NOT_TRANSMITTED("f"),
	ITALIAN_CIP_TRANSMITTED("I"), ITALIAN_CIP_NOT_TRANSMITTED("i"),
	MOD_X_TRANSMITTED("M"), MOD_X_NOT_TRANSMITTED("m"); 



	private String mclCode;

	CheckDigit(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static CheckDigit getForMclCode(String mclCode) {
		for(CheckDigit strategy : CheckDigit.values()){
			if(strategy.getMclCode().equals(mclCode))
				return strategy;
		}
		// A code with no match, or null, gives null rather than an exception.
		return null;
	}
	
	public static boolean isTransmitted (CheckDigit digit){
		return  digit == TRANSMITTED ||
				digit == FRENCH_CIP_TRANSMITTED ||
	    		digit == ITALIAN_CIP_TRANSMITTED ||
	    		digit == MOD_X_TRANSMITTED;
	}
	
	/**
	 * Only NOT_USED gives false, so null counts as enabled, while isTransmitted gives false for
	 * null.
	 */
	public static boolean isEnabled (CheckDigit digit){
		return  digit != NOT_USED;
	}
}
