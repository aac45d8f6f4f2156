/*
 * Collects the NFC technology lists and NDEF_DISCOVERED intent filters of a profile and exports
 * them as arrays. Each add method appends one tech list or one filter. getIntentFiltersArray also
 * checks NfcNamedVariableProvider's exclusive mode at call time, so its result can differ between
 * calls.
 */
package com.evdazo.android.common.util.nfc;

import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcBarcode;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.PatternMatcher;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NfcProfile {

    private static final String TAG = "NfcProfile";
    private List<String[]> techLists = new ArrayList<>();
    private List<IntentFilter> intentFilters = new ArrayList<>();

    /**
     * Puts each technology in its own one-element list. In Android's tech-list format a tag
     * matching any single inner list is accepted, so a tag with any one of these technologies
     * matches.
     */
    void addAllTechs() {
        String[] allTechs = new String[]{
                IsoDep.class.getName(),
                MifareClassic.class.getName(),
                MifareUltralight.class.getName(),
                Ndef.class.getName(),
                NdefFormatable.class.getName(),
                NfcA.class.getName(),
                NfcB.class.getName(),
                NfcBarcode.class.getName(),
                NfcF.class.getName(),
                NfcV.class.getName()
        };

        for (String techClass : allTechs) {
            techLists.add(new String[]{techClass});
        }
    }

    /**
     * Prefixes each simple name in place, which changes the caller's array. {"NfcA", "Ndef"}
     * becomes one list that requires both NfcA and Ndef, and passing the same array again would
     * prefix it twice.
     */
    public void addTechList(String[] techList) {
        for (int i = 0; i < techList.length; i++) {
            techList[i] = "android.nfc.tech." + techList[i];
        }
        techLists.add(techList);
    }

    /**
     * A malformed MIME type is logged and no filter is added.
     */
    public void addMimeTypeFilter(String mimeType) {
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            filter.addDataType(mimeType);
            intentFilters.add(filter);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Log.e(TAG, "Incorrect MIME type", e);
        }
    }

    public void addUriFilter(String uri) {
        if (uri.endsWith(":")) {
            addUriFilter(uri.substring(0, uri.length() - 1), null, null);
        } else {
            Uri data = Uri.parse(uri);
            addUriFilter(data.getScheme(), data.getHost(), data.getPath());
        }
    }

    private void addUriFilter(String scheme, String host, String path) {
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filter.addDataScheme(scheme);
        if (host != null) {
            // A null port accepts any port.
            filter.addDataAuthority(host, null);
        }
        if (path != null) {
            filter.addDataPath(path, PatternMatcher.PATTERN_LITERAL);
        }
        intentFilters.add(filter);
    }

    public void addExternalFilter(String domain, String type) {
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filter.addDataScheme("vnd.android.nfc");
        filter.addDataAuthority("ext", null);
        // Domain "*" matches every external type and ignores type. Type "*" matches every type
        // under the domain by prefix. Otherwise the path is the literal /domain:type.
        if ("*".equals(domain)) {
            // Any
        } else {
            if ("*".equals(type)) {
                filter.addDataPath("/" + domain, PatternMatcher.PATTERN_PREFIX);
            } else {
                filter.addDataPath("/" + domain + ":" + type, PatternMatcher.PATTERN_LITERAL);
            }
        }
        intentFilters.add(filter);
    }

    public void addTextFilter() {
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            filter.addDataType("text/plain");
            intentFilters.add(filter);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Log.e(TAG, "Incorrect MIME type", e);
        }
    }

    String[][] getTechListsArray() {
        return techLists.toArray(new String[techLists.size()][]);
    }

    IntentFilter[] getIntentFiltersArray() {
        // Works on a copy so that repeated calls do not pile TAG_DISCOVERED into the stored list.
        List<IntentFilter> filters = new ArrayList<>(intentFilters);
        // Add TAG_DISCOVERED to intent filters in exclusive mode
        if (NfcNamedVariableProvider.getInstance().isExclusiveMode()) {
            filters.add(new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED));
        }

        // Fall back to NDEF_DISCOVERED if no filter was added
        if (filters.size() == 0) {
            // An empty profile outside exclusive mode still yields one NDEF_DISCOVERED filter with
            // no data constraint.
            filters.add(new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED));
        }
        return filters.toArray(new IntentFilter[filters.size()]);
    }
}
