/*
 * Holds one named scanner configuration: enabled symbologies, per-symbology configs and trigger,
 * flash, source, soft-spot, beep and aim settings. String setters use only the upper-cased first
 * letter of their argument, so "Yes" and "y" act alike. Settings left at DEFAULT are resolved on
 * read through device parameters from MclEngineProxy or system variables from
 * NamedVariableProvider, so results can change without touching the profile. Many mutators stamp
 * lastModification with elapsed-realtime nanoseconds, and ScannerSession.fromProfile reads the
 * effective aim type and timeout.
 */
package com.evdazo.android.common.util.scanner;

import android.os.SystemClock;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ScannerProfile {

    /**
     * Fallback for getEffectiveAimSameSymbolTimeout, in the same unit as the timestamps
     * ScannerSession compares it against.
     */
    public static final long DEFAULT_SAME_SYMBOL_TIMEOUT = 500L;

    public enum FlashMode {
        ALWAYS_OFF,
        ALWAYS_ON,
        AUTO
    }

    public enum ScannerSource {
        INTERNAL,   // internal scanner
        CAMERA,      // camera used as scanner
        AUTO
    }

    private enum MotoBtScannerMode {
        SOFT, HARD, DEFAULT
    }

    private String profileName;

    private FlashMode flashMode = FlashMode.ALWAYS_OFF;
    private ScannerSource scannerSource = ScannerSource.INTERNAL;

    /**
     * Stored as an upper-cased first letter; isPickListMode treats any value except "N" as on.
     */
    private String pickListMode = "N";

    private MotoBtScannerMode motoBtScannerMode = MotoBtScannerMode.DEFAULT;
    private SoftSpotMode softSpotMode = SoftSpotMode.DEFAULT;

    private BeepType beepType = BeepType.DEFAULT;
	private BeepSource beepSource = BeepSource.DEFAULT;
	private AimType aimType = AimType.DEFAULT;
	/**
	 * -1 means not set on the profile, making getEffectiveAimSameSymbolTimeout fall back to the
	 * system variable.
	 */
	private long sameSymbolTimeout = -1L;

	/**
	 * Bumped by the symbology, pick-list, flash, trigger, source, soft-spot and name mutators; the
	 * beep, aim and timeout setters leave it unchanged.
	 */
	private long lastModification = SystemClock.elapsedRealtimeNanos();

	private Set<ScannerSymbology> enabledSymbologies = new HashSet<>();

	private Map<ScannerSymbology, ScannerSymbologyConfig> symbologyConfigs = new HashMap<>();

    public ScannerProfile(String profileName) {
        this.profileName = profileName;
		// Resolves "D" through "scanner.source" at once, so a new profile's source already
		// reflects the device parameter.
		setScannerSource("D");
    }

	/**
	 * Walks the enabled set, not the configs, stopping at the first 2D symbology; an empty set
	 * gives false.
	 */
	public boolean contains2DSymbologies() {
		for (ScannerSymbology symbology : getEnabledSymbologies()) {
			if (symbology.is2D()) {
				return true;
			}
		}
		return false;
	}

	public void addEnabledSymbology(ScannerSymbology s) {
		lastModification = SystemClock.elapsedRealtimeNanos();
		enabledSymbologies.add(s);
	}

	/**
	 * Unlike addEnabledSymbology, also registers a fresh config, replacing any config already
	 * mapped to that symbology.
	 */
	public void enableDefaultSymbology(ScannerSymbology s) {
		lastModification = SystemClock.elapsedRealtimeNanos();
		enabledSymbologies.add(s);
		registerSymbologyConfig(new ScannerSymbologyConfig(s));
	}

	/**
	 * The symbology's config stays registered; resetSymbologyConfig removes it separately.
	 */
	public void removeEnabledSymbology(ScannerSymbology s) {
		lastModification = SystemClock.elapsedRealtimeNanos();
		enabledSymbologies.remove(s);
	}

	public void removeAllEnabledSymbology() {
		lastModification = SystemClock.elapsedRealtimeNanos();
		enabledSymbologies.clear();
	}

	public void registerSymbologyConfig(ScannerSymbologyConfig c) {
		lastModification = SystemClock.elapsedRealtimeNanos();
		symbologyConfigs.put(c.getSymbology(), c);
	}

	public void resetSymbologyConfig(ScannerSymbology symbology) {
		lastModification = SystemClock.elapsedRealtimeNanos();
		symbologyConfigs.remove(symbology);
	}

	public void resetSymbologyConfigs() {
		lastModification = SystemClock.elapsedRealtimeNanos();
		symbologyConfigs.clear();
	}

	public boolean isPickListMode() {
		return pickListMode != null && !pickListMode.equalsIgnoreCase("N");
	}

	public void setPickListMode(String pickListMode) {
		lastModification = SystemClock.elapsedRealtimeNanos();
		this.pickListMode = pickListMode.substring(0, 1).toUpperCase();
	}

	public String getPickListMode() {
		return pickListMode;
	}

    public FlashMode getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(String flashMode) {
        lastModification = SystemClock.elapsedRealtimeNanos();
        // E.g. "yes" becomes "Y" and ALWAYS_ON; any letter other than Y, N or A falls back to
        // ALWAYS_OFF.
        switch(flashMode.substring(0, 1).toUpperCase()) {
            case "Y":
                this.flashMode = FlashMode.ALWAYS_ON;
                break;
            case "N":
                this.flashMode = FlashMode.ALWAYS_OFF;
                break;
            case "A":
                this.flashMode = FlashMode.AUTO;
                break;
            default:
                this.flashMode = FlashMode.ALWAYS_OFF;
                break;
        }
    }

    public boolean isMotoBtScannerHardMode() {
        switch (motoBtScannerMode) {
            case HARD:
                return true;
            case SOFT:
                return false;
            // DEFAULT defers to the trigger-mode system variable on every call, so the answer
            // tracks that variable.
            default:
                // use default
                return NamedVariableProvider.getInstance().isSCAN_TRIGGERMODE();
        }
    }

    public void setMotoBtTriggerMode(String motoBtTriggerMode) {
        lastModification = SystemClock.elapsedRealtimeNanos();
        switch(motoBtTriggerMode.substring(0, 1).toUpperCase()) {
            case "H":
                motoBtScannerMode = MotoBtScannerMode.HARD;
                break;
            case "S":
                motoBtScannerMode = MotoBtScannerMode.SOFT;
                break;
            case "D":
                motoBtScannerMode = MotoBtScannerMode.DEFAULT;
                break;
            // An unknown letter keeps the current mode, unlike setFlashMode, which resets to
            // ALWAYS_OFF.
            default:
                // do nothing. Keep current mode
                break;
        }
    }

    public void setScannerSource(String scannerSource) {
        lastModification = SystemClock.elapsedRealtimeNanos();
        switch (scannerSource.substring(0, 1).toUpperCase()) {
            case "I":
                this.scannerSource = ScannerSource.INTERNAL;
                break;

            case "C":
                this.scannerSource = ScannerSource.CAMERA;
                break;
	        case "A":
		        this.scannerSource = ScannerSource.AUTO;
		        break;
	        // Reads "scanner.source" (default "Internal") and maps its first letter, e.g. "Camera"
	        // gives CAMERA; a missing service, empty value or unknown letter all give INTERNAL.
	        case "D":
		        String defVal = null;
		        MclParameterService ps = MclEngineProxy.GetParameterService();
		        if (ps != null) {
			        defVal = ps.Get("scanner.source", "Internal");
		        }

		        if (defVal != null && defVal.length() > 0) {
			        String code = defVal.substring(0, 1).toUpperCase();
			        if (Boolean.valueOf("I".equals(code))) {
                        this.scannerSource = ScannerSource.INTERNAL;
                    } else if (Boolean.valueOf("C".equals(code))) {
				        this.scannerSource = ScannerSource.CAMERA;
                    } else if (Boolean.valueOf("A".equals(code))) {
				        this.scannerSource = ScannerSource.AUTO;
			        } else {
                        this.scannerSource = ScannerSource.INTERNAL;
                    }
		        } else {
                    this.scannerSource = ScannerSource.INTERNAL;
		        }
		        break;
            // Any other letter leaves the current source untouched.
            default:
                break;
	    }

    }

    public ScannerSource getScannerSource() {
        return scannerSource;
    }

    public boolean isSoftSpotMode() {
        switch(softSpotMode) {
            case ENABLED:
                return true;
            case DISABLED:
                return false;
            case DEFAULT:
            default:
                // DEFAULT reads "scanner.softspot" on each call, defaulting to false.
                return MclEngineProxy.GetParameterService().GetAsBool("scanner.softspot", false);
        }
    }

    public void setSoftSpotMode(String softSpotModeStr) {
		lastModification = SystemClock.elapsedRealtimeNanos();
        softSpotMode = SoftSpotMode.fromMclCode(softSpotModeStr.substring(0, 1).toUpperCase());
    }

	/**
	 * Stores DEFAULT as is; BeepType resolves it against the device parameter only when
	 * isManufacturerBeep or isMclBeep is asked.
	 */
	public void setBeepType(String beepModeStr) {
		beepType = BeepType.fromMclCode(beepModeStr.substring(0, 1).toUpperCase());
    }

    public BeepType getBeepType() {
        return beepType;
    }

	/**
	 * Returns the resolved source, not the stored one, so DEFAULT is swapped for the device
	 * parameter's choice when that letter is known.
	 */
	public BeepSource getBeepSource() {
		return beepSource.getFinalBeepSource();
	}

	public void setBeepSource(String beepSourceStr) {
		beepSource = BeepSource.fromMclCode(beepSourceStr.substring(0, 1).toUpperCase());
	}

	/**
	 * Profile value first; if DEFAULT, the system variable, matched on full enum names rather than
	 * letter codes; anything unmatched ends as SINGLE. E.g. profile "D" with variable
	 * "CONTINUOUS_MULTI" gives CONTINUOUS_MULTI, while variable "M" gives SINGLE; the result is
	 * never DEFAULT.
	 */
	public AimType getEffectiveAimType() {
		AimType effectiveAimType = aimType;
		if (effectiveAimType == null || effectiveAimType == AimType.DEFAULT) {
			// try to load from variable
			String aimTypeName = NamedVariableProvider.getInstance().getScanAimType();
			if ("CONTINUOUS_UNIQUE".equals(aimTypeName)) {
				effectiveAimType = AimType.CONTINUOUS_UNIQUE;
			} else if ("CONTINUOUS_MULTI".equals(aimTypeName)) {
				effectiveAimType = AimType.CONTINUOUS_MULTI;
			} else if ("SINGLE".equals(aimTypeName)) {
				effectiveAimType = AimType.SINGLE;
			}
		}
		if (effectiveAimType == AimType.DEFAULT) { // nothing to do, SINGLE should be fine in every case
			effectiveAimType = AimType.SINGLE;
		}
		return effectiveAimType;
	}

	public void setAimType(String aimTypeStr) {
		aimType = AimType.fromMclCode(aimTypeStr.substring(0, 1).toUpperCase());
	}

	/**
	 * With -1 stored, the system variable is parsed instead: "750" gives 750, while empty or
	 * unparsable text such as "abc" gives DEFAULT_SAME_SYMBOL_TIMEOUT, the latter logged. Any
	 * other stored value, zero or negative included, is returned as is.
	 */
	public long getEffectiveAimSameSymbolTimeout() {
		if (sameSymbolTimeout == -1L) {
			String st = NamedVariableProvider.getInstance().getScanAimSameSymbolTimeout();
			if (StringUtil.isEmpty(st)) {
				// Get default timeout.
				return DEFAULT_SAME_SYMBOL_TIMEOUT;
			}

			try {
				return Long.parseLong(st);
			} catch (Exception e) {
				Log.e("MclDroidJava", "Cannot parse SYS_VAR SAME_SYMBOL_TIMEOUT :" + st);
				return DEFAULT_SAME_SYMBOL_TIMEOUT;
			}
		}
		if (sameSymbolTimeout == -1L) {
			return DEFAULT_SAME_SYMBOL_TIMEOUT;
		}
		return sameSymbolTimeout;
	}

	/**
	 * Unparsable text, e.g. "none" or null, stores -1, sending getEffectiveAimSameSymbolTimeout
	 * back to the system variable.
	 */
	public void setSameSymbolTimeout(String timeoutStr) {
		try {
			sameSymbolTimeout = Long.parseLong(timeoutStr);
		} catch (Exception e) {
			sameSymbolTimeout = -1L;
		}
	}

	public String getProfileName() {
		return profileName;
	}

	/**
	 * Does not re-key a ScannerProfileRepository entry, which is stored under the upper-cased name
	 * given at add time.
	 */
	public void setProfileName(String profileName) {
		lastModification = SystemClock.elapsedRealtimeNanos();
		this.profileName = profileName;
	}

	public long getLastModification() {
		return lastModification;
	}

	/**
	 * Returns the live set, so edits made through it skip lastModification.
	 */
	public Set<ScannerSymbology> getEnabledSymbologies() {
		return enabledSymbologies;
	}

	public ScannerSymbologyConfig getSymbologyConfig(ScannerSymbology symbology) {
		return symbologyConfigs.get(symbology);
	}

	public Map<ScannerSymbology, ScannerSymbologyConfig> getSymbologyConfigs() {
		return symbologyConfigs;
	}

	/**
	 * Compares only the enabled symbologies and the per-symbology config maps; name, flash,
	 * source, trigger, soft-spot, beep and aim settings are ignored.
	 */
	public boolean compare(ScannerProfile sp) {
		Set<ScannerSymbology> t1 = enabledSymbologies;
		Set<ScannerSymbology> t2 = sp.getEnabledSymbologies();

		return t1.equals(t2)
				&& symbologyConfigs.equals(sp.getSymbologyConfigs());
	}

}
