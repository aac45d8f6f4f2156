/*
 * Chooses ASCII or numeric Telepen output, keyed by the MCL codes "A" and "N", and finds the
 * choice by code.
 */
package com.evdazo.android.common.util.scanner.config;

public enum TelepenFormat
{
	ASCII("A"), NUMERIC("N"); 

	private String mclCode;

	TelepenFormat(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static TelepenFormat getForMclCode(String mclCode) {
		for(TelepenFormat strategy : TelepenFormat.values()){
			if(strategy.getMclCode().equals(mclCode))
				return strategy;
		}
		// Any other code, or null, gives null.
		return null;
	}
}
