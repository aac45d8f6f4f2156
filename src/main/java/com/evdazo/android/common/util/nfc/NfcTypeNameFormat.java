package com.evdazo.android.common.util.nfc;

import android.nfc.NdefRecord;

enum NfcTypeNameFormat {
    TNF_EMPTY(NdefRecord.TNF_EMPTY),
    TNF_WELL_KNOWN(NdefRecord.TNF_WELL_KNOWN),
    TNF_MIME_MEDIA(NdefRecord.TNF_MIME_MEDIA),
    TNF_ABSOLUTE_URI(NdefRecord.TNF_ABSOLUTE_URI),
    TNF_EXTERNAL_TYPE(NdefRecord.TNF_EXTERNAL_TYPE),
    TNF_UNKNOWN(NdefRecord.TNF_UNKNOWN),
    TNF_UNCHANGED(NdefRecord.TNF_UNCHANGED);

    private final short tnf;

    NfcTypeNameFormat(short tnf) {
        this.tnf = tnf;
    }

    static NfcTypeNameFormat fromTnf(short tnf) {
        for (NfcTypeNameFormat format : values()) {
            if (format.tnf == tnf) {
                return format;
            }
        }
        return TNF_UNKNOWN;
    }
}
