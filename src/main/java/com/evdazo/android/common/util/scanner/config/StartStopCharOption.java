/*
 * Lists the start/stop character output options, each with its MCL code, and tells whether an
 * option sends those characters on.
 */
package com.evdazo.android.common.util.scanner.config;

public enum StartStopCharOption
{
	NOT_TRANSMITTED("N"), TRANSMITTED("Y"), ABCD_LOWER("1"), ABCD_UPPER("2"), ABCD_TNE("3"), DC1_DC4("4");

	private String mclCode;

	StartStopCharOption(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static StartStopCharOption getForMclCode(String mclCode) {
		for(StartStopCharOption strategy : StartStopCharOption.values()){
			if(strategy.getMclCode().equals(mclCode))
				return strategy;
		}
		return null;
	}
	
	public static boolean isTransmitted(StartStopCharOption startStopChar){
		// Every value except NOT_TRANSMITTED gives true, including the four ABCD and DC1_DC4
		// styles and null.
		return startStopChar != NOT_TRANSMITTED;
	}
}
