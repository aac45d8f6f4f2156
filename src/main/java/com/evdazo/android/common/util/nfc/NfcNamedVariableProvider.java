/*
 * Holds the state of the most recently scanned NFC tag and exposes it to MclEngineProxy as NFC_*
 * named variables, registered by getter and setter method name. Package-private setters,
 * setLastMessageRead and decodeRecord fill the fields, and the engine reads them through the
 * MclVariant getters. The current message and record numbers are 1-based cursors into
 * lastMessageRead. When messages are stored, changing either cursor through the engine re-decodes
 * the selected record into the NFC_NDEF_REC_* fields. Writes of exclusive mode and the default
 * profile go on to the attached NfcService, and NfcProfile reads exclusive mode back when it
 * builds its filters.
 */
package com.evdazo.android.common.util.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclVariant;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class NfcNamedVariableProvider {

    private static NfcNamedVariableProvider INSTANCE = null;
    private static final String TAG = "NfcNamedVariableProvider";
    private boolean NFC_ENABLED = false;
    private String NFC_UID;
    private int NFC_NDEF_MSG_NBR;
    private int NFC_NDEF_REC_NBR;
    private String NFC_TECHLIST;
    private String NFC_DEFAULT_PROFILE = "DEFAULT";
    private String NFC_NDEF_REC_TYPE;
    private short NFC_NDEF_REC_TNF;
    private String NFC_NDEF_REC_RTD;
    private String NFC_NDEF_REC_DATA_TXT;
    private String NFC_NDEF_REC_DATA_RAW;
    /**
     * Message and record cursors are 1-based, so 1 selects the first message or record.
     */
    private int NFC_NDEF_MSG_CUR = 1;
    private int NFC_NDEF_REC_CUR = 1;
    /**
     * Time of the last scan. While it is null, several getters report an empty string instead of
     * the stored numbers.
     */
    private Date NFC_TIMESTAMP;
    private boolean NFC_EXCLUSIVE_MODE;
    /**
     * All NDEF messages of the last tag, kept so the cursors can later move to other records.
     */
    private NdefMessage[] lastMessageRead;
    /**
     * Receives exclusive-mode and default-profile changes. While it is null, those setters still
     * store the value but return false.
     */
    private NfcService nfcService;

    /**
     * Lazily created singleton. updateRecordNamedVariables depends on INSTANCE having been set
     * here.
     */
    public static NfcNamedVariableProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NfcNamedVariableProvider();
        }
        return INSTANCE;
    }

    /**
     * Storing new messages resets both cursors so browsing restarts at message 1, record 1. It
     * does not decode any record itself.
     */
    void setLastMessageRead(NdefMessage[] messageRead) {
        lastMessageRead = messageRead;
        // Default record to highlight the first one
        NFC_NDEF_REC_CUR = 1;
        NFC_NDEF_MSG_CUR = 1;
    }

    @SuppressWarnings("UnusedParameters")
    boolean setNFC_UID(String NFC_UID) {
        this.NFC_UID = NFC_UID;
        return true;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getNFC_UID(MclVariant dst) {
        return dst.Set(NFC_UID);
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getNFC_NDEF_MSG_NBR(MclVariant dst) {
        return dst.Set(NFC_NDEF_MSG_NBR);
    }

    boolean setNFC_NDEF_MSG_NBR(int NFC_NDEF_MSG_NBR) {
        this.NFC_NDEF_MSG_NBR = NFC_NDEF_MSG_NBR;
        return true;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getNFC_TECHLIST(MclVariant dst) {
        return dst.Set(NFC_TECHLIST);
    }

    @SuppressWarnings("UnusedParameters")
    boolean setNFC_TECHLIST(String NFC_TECHLIST) {
        this.NFC_TECHLIST = NFC_TECHLIST;
        return true;
    }

    boolean setNFC_NDEF_REC_NBR(int NFC_NDEF_REC_NBR) {
        this.NFC_NDEF_REC_NBR = NFC_NDEF_REC_NBR;
        return true;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getNFC_DEFAULT_PROFILE() {
        return NFC_DEFAULT_PROFILE;
    }

    /**
     * The new name is stored before the service check, so a later read sees it even when false is
     * returned because no service is attached.
     */
    public boolean setNFC_DEFAULT_PROFILE(MclVariant src) {
        String profileName = NFC_DEFAULT_PROFILE = src.GetAsIMclString();
        if (nfcService != null) {
            nfcService.onDefaultNfcProfileNameChanged(profileName);
        }
        return nfcService != null;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getNFC_DEFAULT_PROFILE(MclVariant dst) {
        return dst.Set(NFC_DEFAULT_PROFILE);
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getNFC_NDEF_REC_NBR(MclVariant dst) {
        // Until a timestamp is set this reads as "", so having no scan differs from a scanned tag
        // that has 0 records.
        return dst.Set(NFC_TIMESTAMP == null ? "" : String.valueOf(NFC_NDEF_REC_NBR));
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isNFC_ENABLED(MclVariant dst) {
        return dst.Set(NFC_ENABLED);
    }

    void setNFC_ENABLED(boolean NFC_ENABLED) {
        this.NFC_ENABLED = NFC_ENABLED;
    }

    public boolean getNFC_TIMESTAMP(MclVariant dst) {
        // Formats in the device's default time zone and locale, unlike the UTC parsing in
        // MstUtils. With no scan the result is "".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return dst.Set(NFC_TIMESTAMP == null ? "" : sdf.format(NFC_TIMESTAMP));
    }

    void setNFC_TIMESTAMP(Date NFC_TIMESTAMP) {
        this.NFC_TIMESTAMP = NFC_TIMESTAMP;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getNFC_NDEF_REC_TNF(MclVariant dst) {
        return dst.Set(NFC_TIMESTAMP == null ? "" : String.valueOf(NFC_NDEF_REC_TNF));
    }

    public boolean getNFC_NDEF_REC_DATA_RAW(MclVariant dst) {
        return dst.Set(NFC_NDEF_REC_DATA_RAW);
    }

    void setNFC_NDEF_REC_DATA_RAW(String NFC_NDEF_REC_DATA_RAW) {
        this.NFC_NDEF_REC_DATA_RAW = NFC_NDEF_REC_DATA_RAW;
    }

    public boolean getNFC_NDEF_REC_DATA_TXT(MclVariant dst) {
        return dst.Set(NFC_NDEF_REC_DATA_TXT);
    }

    void setNFC_NDEF_REC_DATA_TXT(String NFC_NDEF_REC_DATA_TXT) {
        this.NFC_NDEF_REC_DATA_TXT = NFC_NDEF_REC_DATA_TXT;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getNFC_NDEF_REC_RTD(MclVariant dst) {
        return dst.Set(NFC_NDEF_REC_RTD);
    }

    void setNFC_NDEF_REC_RTD(String NFC_NDEF_REC_RTD) {
        this.NFC_NDEF_REC_RTD = NFC_NDEF_REC_RTD;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getNFC_NDEF_REC_CUR(MclVariant dst) {
        return dst.Set(NFC_TIMESTAMP == null ? "" : String.valueOf(NFC_NDEF_REC_CUR));
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean setNFC_NDEF_REC_CUR(MclVariant src) {
        // The long value is narrowed to int. Re-decoding happens only once messages are stored,
        // and an out-of-range cursor, 0 included, just logs and leaves the record fields as they
        // were.
        NFC_NDEF_REC_CUR = (int) src.GetAsLong();
        if (lastMessageRead != null) {
            updateRecordNamedVariables(NFC_NDEF_MSG_CUR - 1, NFC_NDEF_REC_CUR - 1, lastMessageRead);
        }
        return true;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getNFC_NDEF_MSG_CUR(MclVariant dst) {
        return dst.Set(NFC_NDEF_MSG_CUR);
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean setNFC_NDEF_MSG_CUR(MclVariant src) {
        // Works like the record cursor: message 2 with record 1 decodes getRecords()[0] of
        // lastMessageRead[1]. The record cursor is not reset when the message changes.
        NFC_NDEF_MSG_CUR = (int) src.GetAsLong();
        if (lastMessageRead != null) {
            updateRecordNamedVariables(NFC_NDEF_MSG_CUR - 1, NFC_NDEF_REC_CUR - 1, lastMessageRead);
        }
        return true;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getNFC_NDEF_REC_TYPE(MclVariant dst) {
        return dst.Set(NFC_NDEF_REC_TYPE);
    }

    void setNFC_NDEF_REC_TYPE(String NFC_NDEF_REC_TYPE) {
        this.NFC_NDEF_REC_TYPE = NFC_NDEF_REC_TYPE;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean getNFC_AGE(MclVariant dst) {
        // Milliseconds since the scan, measured against the wall clock at the moment of the read.
        return dst.Set(NFC_TIMESTAMP == null
                ? ""
                : String.valueOf(System.currentTimeMillis() - NFC_TIMESTAMP.getTime())
        );
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isNFC_EXCLUSIVE_MODE(MclVariant dst) {
        return dst.Set(NFC_EXCLUSIVE_MODE);
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean setNFC_EXCLUSIVE_MODE(MclVariant src) {
        // Stored first and then pushed to the service. NfcProfile.getIntentFiltersArray reads it
        // back through isExclusiveMode.
        NFC_EXCLUSIVE_MODE = src.GetAsBool();
        if (nfcService != null) {
            nfcService.setExclusiveMode(NFC_EXCLUSIVE_MODE);
        }
        return nfcService != null;
    }

    boolean isExclusiveMode() {
        return NFC_EXCLUSIVE_MODE;
    }

    public void performRegistration() {
        // These first three names are registered read-only, with no setter name.
        MclEngineProxy.RegisterNamedVariable("NFC_ENABLED", this, "isNFC_ENABLED", null);
        MclEngineProxy.RegisterNamedVariable("NFC_TIMESTAMP", this, "getNFC_TIMESTAMP", null);
        MclEngineProxy.RegisterNamedVariable("NFC_AGE", this, "getNFC_AGE", null);

        MclEngineProxy.RegisterNamedVariable("NFC_UID", this, "getNFC_UID", "setNFC_UID");
        MclEngineProxy.RegisterNamedVariable("NFC_TECHLIST", this, "getNFC_TECHLIST", "setNFC_TECHLIST");
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_MSG_NBR", this, "getNFC_NDEF_MSG_NBR", "setNFC_NDEF_MSG_NBR");
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_REC_NBR", this, "getNFC_NDEF_REC_NBR", "setNFC_NDEF_REC_NBR");

        // Record info of the current record
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_REC_TNF", this, "getNFC_NDEF_REC_TNF", null);

        // Like the TNF entry, these current-record values are filled by decodeRecord and are
        // registered without setters.
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_REC_RTD", this, "getNFC_NDEF_REC_RTD", null);
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_REC_DATA_RAW", this, "getNFC_NDEF_REC_DATA_RAW", null);
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_REC_DATA_TXT", this, "getNFC_NDEF_REC_DATA_TXT", null);

        // NDEF Record browsing
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_REC_CUR", this, "getNFC_NDEF_REC_CUR", "setNFC_NDEF_REC_CUR");
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_MSG_CUR", this, "getNFC_NDEF_MSG_CUR", "setNFC_NDEF_MSG_CUR");
        MclEngineProxy.RegisterNamedVariable("NFC_NDEF_REC_TYPE", this, "getNFC_NDEF_REC_TYPE", null);

        // Exclusive mode
        MclEngineProxy.RegisterNamedVariable("NFC_EXCLUSIVE_MODE", this, "isNFC_EXCLUSIVE_MODE", "setNFC_EXCLUSIVE_MODE");

        // Default profile name
        MclEngineProxy.RegisterNamedVariable("NFC_DEFAULT_PROFILE", this, "getNFC_DEFAULT_PROFILE", "setNFC_DEFAULT_PROFILE");

    }

    /**
     * Takes 0-based indexes, checks both against the arrays, and decodes through INSTANCE rather
     * than through an instance argument. Example: cursors 1 and 3 give indexes 0 and 2, which are
     * valid only if the first message has at least 3 records.
     */
    private static void updateRecordNamedVariables(int messageIndex, int recordIndex, NdefMessage[] read) {
        if (messageIndex >= 0 && recordIndex >= 0
                && read.length > messageIndex && read[messageIndex].getRecords().length > recordIndex) {
            // Update with the selected record and message
            NdefRecord ndefRecord = read[messageIndex].getRecords()[recordIndex];
            INSTANCE.decodeRecord(ndefRecord);
        } else {
            Log.e(TAG, "Index out of bound");

        }
    }

    /**
     * Clears only the per-record fields; cursors, counts, UID and timestamp keep their values.
     */
    void resetPayloadVariables() {
        NFC_NDEF_REC_TNF = 0;
        NFC_NDEF_REC_RTD = "";
        NFC_NDEF_REC_DATA_RAW = "";
        NFC_NDEF_REC_TYPE = "";
        NFC_NDEF_REC_DATA_TXT = "";
    }

    /**
     * Raw hex and TNF are always refreshed, and text and RTD are cleared first. NFC_NDEF_REC_TYPE,
     * however, is set only in the branches below, so formats and record types not handled there
     * keep its previous value.
     */
    void decodeRecord(NdefRecord ndefRecord) {
        byte[] payload = ndefRecord.getPayload();
        NFC_NDEF_REC_DATA_RAW = NfcFormatUtils.formatPayload(payload);
        short tnf = NFC_NDEF_REC_TNF = ndefRecord.getTnf();
        NFC_NDEF_REC_DATA_TXT = "";
        NFC_NDEF_REC_RTD = "";
        switch (NfcTypeNameFormat.fromTnf(tnf)) {
            case TNF_WELL_KNOWN:
                NfcRecordTypeDefinition nfcRtd = NfcRecordTypeDefinition.fromRtd(ndefRecord.getType());
                NFC_NDEF_REC_RTD = new String(nfcRtd.getRawRtd());
                switch (nfcRtd) {
                    case RTD_TEXT:
                        NFC_NDEF_REC_TYPE = "TEXT";
                        if (payload.length == 0) {
                            Log.e(TAG, "Cannot decode to text");
                            break;
                        }
                        // In case the defined encoding is UTF-16, otherwise the encoding is UTF-8
                        String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
                        // Assume ISO/IANA language code to be ASCII
                        int languageCodeLength = payload[0] & 0x3f;
                        // The first payload byte is a status byte: bit 7 (octal 0200) selects
                        // UTF-16, and the low six bits give the language code length. Example:
                        // payload 02 'e' 'n' 'H' 'i' gives length 2, TYPE "TEXT;en" and text "Hi"
                        // read from offset 3. A length longer than the bytes after the status
                        // byte, such as 0x05 in a 3-byte payload, is rejected, leaving TYPE "TEXT"
                        // and the text empty.
                        if (languageCodeLength > payload.length - 1) {
                            Log.e(TAG, "Cannot decode to text");
                            break;
                        }
                        try {
                            String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
                            NFC_NDEF_REC_TYPE += ";" + languageCode;
                            NFC_NDEF_REC_DATA_TXT = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
                        } catch (UnsupportedEncodingException e) {
                            Log.e(TAG, "Cannot decode to text");
                        }
                        break;
                    case RTD_URI:
                        NFC_NDEF_REC_TYPE = "URI";
                        // NdefRecord.toUri exists only from API level 16, so on older devices the
                        // type is cleared.
                        if (Build.VERSION.SDK_INT >= 16) {
                            android.net.Uri uri = ndefRecord.toUri();
                            NFC_NDEF_REC_DATA_TXT = uri != null ? uri.toString() : "";
                        } else {
                            NFC_NDEF_REC_TYPE = "";
                        }
                        break;
                }
                break;
            case TNF_MIME_MEDIA:
                // The payload is decoded with the platform default charset; the same holds for
                // external types below.
                NFC_NDEF_REC_DATA_TXT = new String(payload);
                if (Build.VERSION.SDK_INT >= 16) {
                    NFC_NDEF_REC_TYPE = ndefRecord.toMimeType();
                } else {
                    NFC_NDEF_REC_TYPE = "";
                }
                break;
            case TNF_ABSOLUTE_URI:
                NFC_NDEF_REC_TYPE = "URI";
                if (Build.VERSION.SDK_INT >= 16) {
                    NFC_NDEF_REC_DATA_TXT = ndefRecord.toUri().toString();
                } else {
                    NFC_NDEF_REC_TYPE = "";
                }
                break;
            case TNF_EXTERNAL_TYPE:
                NFC_NDEF_REC_DATA_TXT = new String(payload);
                if (Build.VERSION.SDK_INT >= 16) {
                    NFC_NDEF_REC_TYPE = ndefRecord.toUri().toString().substring(("vnd.android.nfc" + "://" + "ext" + "/").length());
                } else {
                    NFC_NDEF_REC_TYPE = "";
                }
                break;
        }
    }

    void setNfcService(NfcService nfcService) {
        this.nfcService = nfcService;
    }


}
