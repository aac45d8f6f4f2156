/*
 * Lists the three MSI check-digit schemes, keyed by the MCL codes "1" to "3", and finds one by
 * code.
 */
package com.evdazo.android.common.util.scanner.config;

public enum MSICheckDigitNumber
{
	MOD_10("1"), DOUBLE_MOD10("2"), MOD11_THEN_MOD10("3"); 

	private String mclCode;

	MSICheckDigitNumber(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static MSICheckDigitNumber getForMclCode(String mclCode) {
		for(MSICheckDigitNumber strategy : MSICheckDigitNumber.values()){
			if(strategy.getMclCode().equals(mclCode))
				return strategy;
		}
		// A code outside "1" to "3", or null, gives null.
		return null;
	}
}
