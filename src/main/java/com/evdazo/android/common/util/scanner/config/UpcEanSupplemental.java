/*
 * Holds the UPC/EAN supplemental (addenda) setting, each with its MCL code, and derives three
 * flags from it: whether 2-digit addenda, 5-digit addenda or any addenda apply.
 */
package com.evdazo.android.common.util.scanner.config;

public enum UpcEanSupplemental
{
	NOT_USED("N"), SUPPLEMENTAL_2("2"), SUPPLEMENTAL_5("5"),
	SUPPLEMENTAL_2_PLUS_5("A"); 

	private String mclCode;

	UpcEanSupplemental(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static UpcEanSupplemental getForMclCode(String mclCode) {
		for(UpcEanSupplemental strategy : UpcEanSupplemental.values()){
			if(strategy.getMclCode().equals(mclCode))
				return strategy;
		}
		return null;
	}
	
	/**
	 * SUPPLEMENTAL_2_PLUS_5 turns on both lengths, so it gives true here and in
	 * enableAddenda2Digit; null gives false.
	 */
	public static boolean enableAddenda5Digit(UpcEanSupplemental supp){
		return supp == SUPPLEMENTAL_5 ||
			   supp == SUPPLEMENTAL_2_PLUS_5;
	}
	
	public static boolean enableAddenda2Digit(UpcEanSupplemental supp){
		return supp == SUPPLEMENTAL_2 ||
			   supp == SUPPLEMENTAL_2_PLUS_5;
	}

	/**
	 * Only NOT_USED is excluded, so null gives true here even though both digit-length flags give
	 * false for it.
	 */
	public static boolean addendaRequired(UpcEanSupplemental supplemental)
	{
		return supplemental != NOT_USED;
	}
}
