package com.evdazo.android.common.util.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.evdazo.MclEngineProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An NFC tag intent is read into the NFC named variables, record by record. */
@RunWith(RobolectricTestRunner.class)
public class DevicesNfcTest {

    @Test
    public void tagIntentIsReadIntoTheNfcNamedVariables() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NfcNamedVariableProvider.getInstance().performRegistration();
        NfcService service = new NfcService(activity, new NfcProfileRepository());

        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1, 0x3F}, new int[]{TagTechnology.NFC_A, TagTechnology.NDEF},
                new Bundle[]{new Bundle(), new Bundle()}, 0);
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "Dock 12"),
                NdefRecord.createUri("https://evdazo.com/dock/12"));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});

        assertTrue(service.handleIntent(intent));
        assertEquals("04:A1:3F", MclEngineProxy.GetNamedVariable("NFC_UID"));
        assertEquals("NfcA, Ndef", MclEngineProxy.GetNamedVariable("NFC_TECHLIST"));
        assertEquals("1", MclEngineProxy.GetNamedVariable("NFC_NDEF_MSG_NBR"));
        assertEquals("2", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_NBR"));
        assertEquals("TEXT;en", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_TYPE"));
        assertEquals("T", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_RTD"));
        assertEquals("Dock 12", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_DATA_TXT"));
        assertEquals("02656E446F636B203132", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_DATA_RAW"));

        // the script browses to the second record
        assertTrue(MclEngineProxy.SetNamedVariable("NFC_NDEF_REC_CUR", "2"));
        assertEquals("URI", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_TYPE"));
        assertEquals("U", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_RTD"));
        assertEquals("https://evdazo.com/dock/12", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_DATA_TXT"));

        assertFalse(service.handleIntent(new Intent(Intent.ACTION_VIEW)));
    }

    @Test
    public void eachRecordFormatGivesItsTypeAndText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NfcNamedVariableProvider.getInstance().performRegistration();
        NfcService service = new NfcService(activity, new NfcProfileRepository());

        NdefMessage message = new NdefMessage(
                NdefRecord.createMime("text/csv", "12;dock".getBytes()),
                NdefRecord.createExternal("evdazo.com", "dock", "12".getBytes()),
                new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, "https://evdazo.com/d".getBytes(), new byte[0], new byte[0]),
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, new byte[0], new byte[]{1}));
        assertTrue(service.handleIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message})));
        assertEquals("", MclEngineProxy.GetNamedVariable("NFC_UID"));
        assertEquals("text/csv", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_TYPE"));
        assertEquals("12;dock", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_DATA_TXT"));

        MclEngineProxy.SetNamedVariable("NFC_NDEF_REC_CUR", "2");
        assertEquals("evdazo.com:dock", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_TYPE"));
        assertEquals("12", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_DATA_TXT"));

        MclEngineProxy.SetNamedVariable("NFC_NDEF_REC_CUR", "3");
        assertEquals("URI", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_TYPE"));
        assertEquals("https://evdazo.com/d", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_DATA_TXT"));

        // a well-known type other than text and URI: its RTD and raw data only
        MclEngineProxy.SetNamedVariable("NFC_NDEF_REC_CUR", "4");
        assertEquals("Sp", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_RTD"));
        assertEquals("01", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_DATA_RAW"));
        assertEquals("", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_DATA_TXT"));

        // browsing past the last record keeps the current one
        MclEngineProxy.SetNamedVariable("NFC_NDEF_REC_CUR", "5");
        assertEquals("Sp", MclEngineProxy.GetNamedVariable("NFC_NDEF_REC_RTD"));
    }
}
