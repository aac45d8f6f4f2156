package com.evdazo.android.common.util.nfc;

import android.nfc.NdefRecord;

import java.util.Arrays;

enum NfcRecordTypeDefinition {
    RTD_TEXT(NdefRecord.RTD_TEXT),
    RTD_URI(NdefRecord.RTD_URI),
    RTD_SMART_POSTER(NdefRecord.RTD_SMART_POSTER),
    RTD_ALTERNATIVE_CARRIER(NdefRecord.RTD_ALTERNATIVE_CARRIER),
    RTD_HANDOVER_CARRIER(NdefRecord.RTD_HANDOVER_CARRIER),
    RTD_HANDOVER_REQUEST(NdefRecord.RTD_HANDOVER_REQUEST),
    RTD_HANDOVER_SELECT(NdefRecord.RTD_HANDOVER_SELECT),
    RTD_UNKNOWN(new byte[0]);

    private final byte[] rawRtd;

    NfcRecordTypeDefinition(byte[] rawRtd) {
        this.rawRtd = rawRtd;
    }

    byte[] getRawRtd() {
        return rawRtd;
    }

    static NfcRecordTypeDefinition fromRtd(byte[] rtd) {
        for (NfcRecordTypeDefinition definition : values()) {
            if (Arrays.equals(definition.rawRtd, rtd)) {
                return definition;
            }
        }
        return RTD_UNKNOWN;
    }
}
