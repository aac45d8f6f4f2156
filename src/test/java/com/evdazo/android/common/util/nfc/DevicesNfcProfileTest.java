package com.evdazo.android.common.util.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import com.evdazo.MclEngineProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The NFC profiles decide which tags the screen reads; the exclusive mode takes every tag. */
@RunWith(RobolectricTestRunner.class)
public class DevicesNfcProfileTest {

    private static String actions(IntentFilter[] filters) {
        StringBuilder s = new StringBuilder();
        for (IntentFilter f : filters) {
            s.append(f.getAction(0)).append(f.countDataTypes() > 0 ? " " + f.getDataType(0) : "").append(';');
        }
        return s.toString();
    }

    @Test
    public void profilesAndExclusiveModeDecideTheTagsRead() {
        NfcProfileRepository repository = new NfcProfileRepository();
        NfcProfile defaultProfile = repository.getProfile("DEFAULT");
        assertSame(defaultProfile, repository.getProfile("DEFAULT"));
        assertEquals(10, defaultProfile.getTechListsArray().length);
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED + ";", actions(defaultProfile.getIntentFiltersArray()));

        NfcProfile labels = repository.getProfile("LABELS");
        labels.addTextFilter();
        labels.addTechList(new String[]{"NfcA", "Ndef"});
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED + " text/plain;", actions(labels.getIntentFiltersArray()));
        assertEquals("android.nfc.tech.NfcA", labels.getTechListsArray()[0][0]);

        NfcNamedVariableProvider.getInstance().performRegistration();
        new NfcService(Robolectric.buildActivity(Activity.class).setup().get(), repository);
        assertTrue(MclEngineProxy.SetNamedVariable("NFC_EXCLUSIVE_MODE", "Y"));
        try {
            assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED + " text/plain;" + NfcAdapter.ACTION_TAG_DISCOVERED + ";",
                    actions(labels.getIntentFiltersArray()));
        } finally {
            MclEngineProxy.SetNamedVariable("NFC_EXCLUSIVE_MODE", "N");
        }
        assertTrue(MclEngineProxy.SetNamedVariable("NFC_DEFAULT_PROFILE", "LABELS"));
        assertEquals("LABELS", MclEngineProxy.GetNamedVariable("NFC_DEFAULT_PROFILE"));
        MclEngineProxy.SetNamedVariable("NFC_DEFAULT_PROFILE", NfcProfileRepository.DEFAULT_PROFILE);
    }
}
