package com.evdazo.android.common.util;

/**
 * What the external trigger of an RFID reader drives: the barcode scanner or the RFID reader.
 * Its text form is the one the MCL_EXTERNAL_TRIGGER_MODE named variable reads and writes.
 */
public enum ExternalTriggerMode {
	Scanner("SCANNER"),
	RFID("RFID");

	private final String name;

	ExternalTriggerMode(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
