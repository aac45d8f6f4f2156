/*
 * Names the four scan directions, each with its one-letter MCL code, and looks one up by code.
 */
package com.evdazo.android.common.util.scanner.config;

public enum Direction {
	LEFT_TO_RIGHT("L"), TOP_TO_BOTTOM("T"), RIGHT_TO_LEFT("R"), BOTTOM_TO_TOP("B"); 

	private String mclCode;

	Direction(String mclCode){
		this.mclCode = mclCode;
	}
	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}
	public static Direction getForMclCode(String mclCode) {
		for(Direction strategy : Direction.values()){
			if(strategy.getMclCode().equals(mclCode))
				return strategy;
		}
		// Matching is case-sensitive, so "l" gives null.
		return null;
	}
}
