package com.evdazo.android.common.util.scanner.config;

public enum UPCPreamble
{

	NO_PREAMBLE("N"),
	ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR("0"),
	ADD_SYSTEM_CHAR("S");	
	
	private String mclCode;

	UPCPreamble(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	/**
	 * Matching ignores case, so "s" also selects ADD_SYSTEM_CHAR. A null code throws
	 * NullPointerException at the first check.
	 */
	public static UPCPreamble getForMclCode(String mclCode)
	{
		// "Y" and unknown codes fall back to adding the system char
		if (mclCode.equalsIgnoreCase("Y")) {
			return ADD_SYSTEM_CHAR;
		}
		
		for(UPCPreamble strategy : UPCPreamble.values()){
			if(strategy.getMclCode().equalsIgnoreCase(mclCode))
				return strategy;
		}
		return ADD_SYSTEM_CHAR;
	}
}
