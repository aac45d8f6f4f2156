/*
 * Beep types keyed by one-letter codes; isManufacturerBeep and isMclBeep both first resolve
 * DEFAULT through the device parameter "scanner.beeptype", then test the resolved value.
 */
package com.evdazo.android.common.util.scanner;

import com.evdazo.MclEngineProxy;

public enum BeepType {
	DEFAULT("D"), NONE("N"), SOFTWARE("S"), HARDWARE("H"), BOTH("B");

	private final String mclCode;

    BeepType(String value) {
        this.mclCode = value;
    }

    static BeepType fromMclCode(String v) {
        for (BeepType b : BeepType.values()) {
            if (b.mclCode.equals(v)) {
                return b;
            }
        }
        return DEFAULT;
    }

    /**
     * True only for HARDWARE and BOTH; a DEFAULT the device parameter could not resolve counts as
     * no hardware beep.
     */
    public boolean isManufacturerBeep() {
        BeepType beepType = getFinalBeepType();
        switch (beepType) {
            case HARDWARE:
            case BOTH:
                return true;
            case SOFTWARE:
            case NONE:
            default:
                return false;
        }
    }

    /**
     * True for SOFTWARE, BOTH and an unresolved DEFAULT, so an unknown device setting still yields
     * a software beep.
     */
    public boolean isMclBeep() {
        BeepType beepType = getFinalBeepType();
        switch (beepType) {
            case HARDWARE:
            case NONE:
                return false;
            case SOFTWARE:
            case BOTH:
            default:
                return true;
        }
    }

    private BeepType getFinalBeepType() {
        BeepType beepType = this;
        if (beepType == DEFAULT) {
            //get device default beep type
            String bsString = MclEngineProxy.GetParameterService().Get("scanner.beeptype", "D");
            // First letter, upper-cased: "hardware" becomes "H" and so HARDWARE; an unmatched
            // letter stays DEFAULT, with no second lookup.
            beepType = BeepType.fromMclCode(bsString.substring(0, 1).toUpperCase());
        }
        return beepType;
    }
}
