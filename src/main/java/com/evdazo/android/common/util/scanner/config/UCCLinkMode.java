/*
 * Holds the UCC link mode setting, each with its one-letter MCL code, and finds it by code.
 */
package com.evdazo.android.common.util.scanner.config;

public enum UCCLinkMode
{
	IGNORED("N"), LINKED("Y"), AUTO_DISCRIMINATE("A"); 
	
	private String mclCode;

	UCCLinkMode(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static UCCLinkMode getForMclCode(String mclCode) {
		for(UCCLinkMode strategy : UCCLinkMode.values()){
			if(strategy.getMclCode().equals(mclCode))
				return strategy;
		}
		// Codes are case-sensitive; an unknown code or null gives null.
		return null;
	}
}
