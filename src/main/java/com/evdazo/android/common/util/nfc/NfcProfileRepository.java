package com.evdazo.android.common.util.nfc;

import java.util.HashMap;
import java.util.Map;

public class NfcProfileRepository {

    public static final String DEFAULT_PROFILE = "DEFAULT";

    private Map<String, NfcProfile> nfcProfiles = new HashMap<>();

    private NfcProfile createProfile(String profileName) {
        NfcProfile nfcProfile = new NfcProfile();
        if (DEFAULT_PROFILE.equals(profileName)) {
            nfcProfile.addAllTechs();
        }
        nfcProfiles.put(profileName, nfcProfile);
        return nfcProfile;
    }

    public NfcProfile getProfile(String profileName) {
        NfcProfile nfcProfile = nfcProfiles.get(profileName);
        if (nfcProfile == null) {
            return createProfile(profileName);
        }
        return nfcProfile;
    }
}
