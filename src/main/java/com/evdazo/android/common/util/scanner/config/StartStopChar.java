/*
 * Names the start/stop characters, each with its MCL code, and finds one by code.
 */
package com.evdazo.android.common.util.scanner.config;

public enum StartStopChar
{
	ASTERISK("*"), DOLLAR("$"), BOTH("B"); 

	private String mclCode;

	StartStopChar(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static StartStopChar getForMclCode(String mclCode) {
		for(StartStopChar strategy : StartStopChar.values()){
			if(strategy.getMclCode().equals(mclCode))
				return strategy;
		}
		// Matching is exact, so a code of "b" gives null.
		return null;
	}
}
