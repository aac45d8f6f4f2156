/*
 * Keeps one RfidProfile per name. getProfile creates an empty profile on the first request for a
 * name, so later requests get the same instance with all its accumulated settings.
 */
package com.evdazo.android.common.util.rfid.config;

import java.util.HashMap;
import java.util.Map;

public class RfidProfileRepository {

    private Map<String, RfidProfile> rfidProfiles = new HashMap<>();

    /**
     * Stores a new profile under the name, replacing any profile already there, and returns the
     * stored instance.
     */
    private RfidProfile createProfile(String profileName) {
        rfidProfiles.put(profileName, new RfidProfile());
        return rfidProfiles.get(profileName);
    }

    public RfidProfile getProfile(String profileName) {
        RfidProfile rfidProfile = rfidProfiles.get(profileName);
        if( rfidProfile == null ) {
            return createProfile(profileName);
        }
        return rfidProfile;
    }

}
