/*
 * Lists the OCR font settings, each with a one-character MCL code, and finds a font by code.
 */
package com.evdazo.android.common.util.scanner.config;

public enum OCRFont
{
	NONE("N"), OCR_A("A"), OCR_B("B"), MONEY("$"), MICR("M");

	private String mclCode;

	OCRFont(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static OCRFont getForMclCode(String mclCode) {
		for(OCRFont font : OCRFont.values()){
			if(font.getMclCode().equals(mclCode))
				return font;
		}
		// An unknown code, or null, gives null.
		return null;
	}
}
