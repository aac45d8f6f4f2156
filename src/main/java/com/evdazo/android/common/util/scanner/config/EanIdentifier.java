/*
 * Says whether the EAN identifier is kept or removed, with "Y" or "N" as the MCL code.
 */
package com.evdazo.android.common.util.scanner.config;

public enum EanIdentifier {
	INCLUDE("Y"), REMOVE("N"); 

	private String mclCode;

	EanIdentifier(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static EanIdentifier getForMclCode(String mclCode) {
		for(EanIdentifier strategy : EanIdentifier.values()){
			if(strategy.getMclCode().equals(mclCode))
				return strategy;
		}
		// Lowercase "y" or "n", or null, give null.
		return null;
	}
}
