package com.evdazo.android.common.util.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;

import java.util.Date;

/**
 * Reads the NFC tags of an activity into the NFC named variables, with the intent filters of the default NFC profile.
 */
public class NfcService {

    private final Activity activity;
    private final NfcAdapter nfcAdapter;
    private final NfcProfileRepository nfcProfileRepository;
    private NfcProfile nfcProfile;
    private boolean resumed;

    public NfcService(Activity activity, NfcProfileRepository nfcProfileRepository) {
        this.activity = activity;
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        this.nfcProfileRepository = nfcProfileRepository;
        NfcNamedVariableProvider provider = NfcNamedVariableProvider.getInstance();
        provider.setNFC_ENABLED(nfcAdapter != null && nfcAdapter.isEnabled());
        provider.setNfcService(this);
        nfcProfile = nfcProfileRepository.getProfile(provider.getNFC_DEFAULT_PROFILE());
    }

    public void resume() {
        resumed = true;
        enableForegroundDispatch();
    }

    public void pause() {
        resumed = false;
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }

    private void enableForegroundDispatch() {
        if (nfcAdapter == null || !resumed) {
            return;
        }
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent, nfcProfile.getIntentFiltersArray(), nfcProfile.getTechListsArray());
    }

    void onDefaultNfcProfileNameChanged(String profileName) {
        nfcProfile = nfcProfileRepository.getProfile(profileName);
        enableForegroundDispatch();
    }

    void setExclusiveMode(boolean exclusiveMode) {
        // the intent filters of the profile depend on the exclusive mode
        enableForegroundDispatch();
    }

    /**
     * Reads the tag of an NFC intent into the NFC named variables.
     *
     * @return false if the intent is no NFC discovery
     */
    public boolean handleIntent(Intent intent) {
        String action = intent.getAction();
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            return false;
        }
        NfcNamedVariableProvider provider = NfcNamedVariableProvider.getInstance();
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        provider.setNFC_UID(tag == null ? "" : NfcFormatUtils.formatTagID(tag.getId()));
        provider.setNFC_TECHLIST(tag == null ? "" : NfcFormatUtils.formatTechlist(tag.getTechList()));

        Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        NdefMessage[] messages = new NdefMessage[rawMessages == null ? 0 : rawMessages.length];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = (NdefMessage) rawMessages[i];
        }
        provider.setLastMessageRead(messages);
        provider.setNFC_NDEF_MSG_NBR(messages.length);
        provider.resetPayloadVariables();
        if (messages.length > 0) {
            provider.setNFC_NDEF_REC_NBR(messages[0].getRecords().length);
            provider.decodeRecord(messages[0].getRecords()[0]);
        } else {
            provider.setNFC_NDEF_REC_NBR(0);
        }
        provider.setNFC_TIMESTAMP(new Date());
        return true;
    }
}
