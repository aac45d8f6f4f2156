/*
 * Chooses between the two Standard 2 of 5 bar formats, keyed by the MCL codes "I" and "C", and
 * finds one by code.
 */
package com.evdazo.android.common.util.scanner.config;

public enum Standard2Of5Format
{
	IDENTICON_6_START_STOP_BARS("I"), COMPUTER_IDENTICS_4_START_STOP_BARS("C"); 

	private String mclCode;

	Standard2Of5Format(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static Standard2Of5Format getForMclCode(String mclCode) {
		for(Standard2Of5Format strategy : Standard2Of5Format.values()){
			if(strategy.getMclCode().equals(mclCode))
				return strategy;
		}
		// Any other code, or null, gives null.
		return null;
	}
}
