/*
 * Keeps scanner profiles in a map keyed by upper-cased name, so lookups ignore case. The
 * constructor builds DEFAULT_PROFILE with a fixed set of enabled symbologies, each given a fresh
 * config, then applies shared settings to the five UPC and EAN configs. addProfile replaces any
 * profile with the same name regardless of case.
 */
package com.evdazo.android.common.util.scanner;

import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.scanner.config.CheckDigit;
import com.evdazo.android.common.util.scanner.config.UpcEanSupplemental;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ScannerProfileRepository {

	/**
	 * The symbologies setupUpcEan configures together; all five are also enabled in the default
	 * profile.
	 */
	static private ScannerSymbology[] upcEanSymbologies = {
			ScannerSymbology.EAN_8,
			ScannerSymbology.EAN_13,
			ScannerSymbology.UPC_A,
			ScannerSymbology.UPC_E0,
			ScannerSymbology.UPC_E1
	};

	/**
	 * Already upper case, so getProfile(DEFAULT_PROFILE) finds the entry the constructor stores
	 * under this exact key.
	 */
	public static final String DEFAULT_PROFILE = "DEFAULT_PROFILE";

	private Map<String, ScannerProfile> scannerProfiles = new HashMap<>();

	public ScannerProfileRepository() {
		ScannerProfile defaultProfile = new ScannerProfile(DEFAULT_PROFILE);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.EAN_8);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.EAN_13);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.UPC_A);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.UPC_E0);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.UPC_E1);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Code39);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Codabar);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Interleaved2Of5);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Standard2Of5);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.MSI);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Plessey);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Code128);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Code93);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Code11);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Trioptic39);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.PDF417);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Micro_PDF);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Maxicode);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.Datamatrix);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.QRCode);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.RSS);

		defaultProfile.enableDefaultSymbology(ScannerSymbology.RSS14);
		defaultProfile.enableDefaultSymbology(ScannerSymbology.RSSLimited);
		defaultProfile.enableDefaultSymbology(ScannerSymbology.RSSExpanded);
        defaultProfile.enableDefaultSymbology(ScannerSymbology.CompositeC);

		// Runs after the enableDefaultSymbology calls, so it updates the configs registered there
		// instead of creating new ones.
		setupUpcEan(new SmartCollection(""), defaultProfile);

		scannerProfiles.put(DEFAULT_PROFILE, defaultProfile);
	}

	/**
	 * Reads six settings from the collection, each with a fallback, then copies the same values
	 * into every UPC/EAN config, creating and registering any that is missing; the check digit is
	 * always set to TRANSMITTED.
	 */
	private void setupUpcEan(SmartCollection sc, ScannerProfile profile) {
		UpcEanSupplemental supplemental =
				UpcEanSupplemental.getForMclCode(sc.safeGetString(5, 0, "N"));
		Integer validationNumber = sc.safeGetInt(5, 1, 5);
		Integer security = sc.safeGetInt(5, 2, 0);
		Boolean linear = sc.safeGetBoolean(5, 3, true);
		Boolean bookland = sc.safeGetBoolean(5, 4, false);
		Boolean coupon = sc.safeGetBoolean(5, 5, false);

		for (ScannerSymbology s : upcEanSymbologies) {
			ScannerSymbologyConfig c = profile.getSymbologyConfig(s);
			if (c == null) {
				c = new ScannerSymbologyConfig(s);
				profile.registerSymbologyConfig(c);
			}
			c.setCheckDigit(CheckDigit.TRANSMITTED);
			c.setUpcEan_supplemental(supplemental);
			c.setUpcEan_supplementalValidationNumber(validationNumber);
			c.setUpcEan_security(security);
			c.setUpcEan_linear(linear);
			c.setUpcEan_bookland(bookland);
			c.setUpcEan_coupon(coupon);
		}
	}

	public void addProfile(ScannerProfile sp) {
		// E.g. profiles named "Pick" and "PICK" share one key, and the later one replaces the
		// earlier.
		scannerProfiles.put(sp.getProfileName().toUpperCase(), sp);
	}

	public Collection<ScannerProfile> getAllProfiles() {
		// Returns the map's live values view.
		return scannerProfiles.values();
	}

	public ScannerProfile getProfile(String name) {
		// Null when no profile has that name, case ignored.
		return scannerProfiles.get(name.toUpperCase());
	}

	public void clearProfile(String name) {
		scannerProfiles.remove(name.toUpperCase());
	}

	/**
	 * Also removes DEFAULT_PROFILE, after which getProfile(DEFAULT_PROFILE) returns null until a
	 * profile under that name is added again.
	 */
	public void clearAllProfiles() {
		scannerProfiles.clear();
	}

}
