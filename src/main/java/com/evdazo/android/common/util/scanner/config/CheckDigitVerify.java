/*
 * Lists the check-digit verification options, each with its one-letter MCL code, and finds an
 * option by code.
 */
package com.evdazo.android.common.util.scanner.config;

public enum CheckDigitVerify
{
	NO_CHECK_DIGIT("N"), USS_CHECK_DIGIT("U"), OPCC_CHECK_DIGIT("O"); 



	private String mclCode;

	CheckDigitVerify(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static CheckDigitVerify getForMclCode(String mclCode) {
		for(CheckDigitVerify strategy : CheckDigitVerify.values()){
			if(strategy.getMclCode().equals(mclCode))
				return strategy;
		}
		// An unmatched code, or null, gives null.
		return null;
	}
}
