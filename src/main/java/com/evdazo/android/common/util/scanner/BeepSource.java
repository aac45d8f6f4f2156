/*
 * Beep sources keyed by one-letter codes; getFinalBeepSource resolves DEFAULT through the device
 * parameter "scanner.beepsource" and keeps any explicit choice as set.
 */
package com.evdazo.android.common.util.scanner;

import com.evdazo.MclEngineProxy;

public enum BeepSource {
	DEFAULT("D"), LOCAL("L"), REMOTE("R");

	private final String mclCode;

	BeepSource(String value) {
		this.mclCode = value;
	}

	static BeepSource fromMclCode(String v) {
		for (BeepSource b : BeepSource.values()) {
			if (b.mclCode.equals(v)) {
				return b;
			}
		}
		return DEFAULT;
	}

	public BeepSource getFinalBeepSource() {
		BeepSource beepSource = this;
		if (beepSource == DEFAULT) {
			// get device default beep source
			String bsString = MclEngineProxy.GetParameterService().Get("scanner.beepsource", "D");
			// Only the first letter counts, upper-cased, so a stored "remote" resolves to REMOTE;
			// an unknown letter leaves DEFAULT.
			beepSource = BeepSource.fromMclCode(bsString.substring(0, 1).toUpperCase());
		}
		return beepSource;
	}
}
