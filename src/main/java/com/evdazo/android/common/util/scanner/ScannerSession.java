/*
 * Tracks the barcodes seen during one aim session and decides, per decode, whether a value is new,
 * pending, accepted or a duplicate. fromProfile fixes the aim type and same-symbol timeout from
 * the profile's effective settings; onBarcodeDecoded then counts sightings per exact string in
 * scannedValues, and computeSessionState ends the session after any decode when aiming is SINGLE.
 */
package com.evdazo.android.common.util.scanner;

import java.util.HashMap;

public class ScannerSession {

    /**
     * Sightings of one string needed before it is reported VALID; public and non-final, so
     * changing it affects every session.
     */
    public static int SCAN_COUNT_REQUIRED_FOR_ACCEPT = 4;

	public static enum SESSION_STATE {
		ALIVE, TIMEOUT,
		TERMINATED, ERROR
	}

	public static enum BARCODE_STATUS {
		VALID, VALIDATED, REJECTED,
		PENDING_VALIDATION, NEW, DUPLICATE
	}

    private class ScannedData {
		String data;
        long timestamp;
        int count;

        public ScannedData(String data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
            this.count = 1;
        }

	    public String getData() {
		    return data;
	    }

	    public long getTimestamp() {
		    return timestamp;
	    }
    }

    private AimType aimType;
    private long sameSymbolTimeout;
    private HashMap<String, ScannedData> scannedValues;

    public static ScannerSession fromProfile(ScannerProfile profile) {
        return new ScannerSession(profile.getEffectiveAimType(), profile.getEffectiveAimSameSymbolTimeout());
    }

    private ScannerSession(AimType aimType, long sameSymbolTimeout) {
        this.aimType = aimType;
        this.sameSymbolTimeout = sameSymbolTimeout;
        this.scannedValues = new HashMap<String, ScannedData>();
    }

    public AimType getAimType() {
        return aimType;
    }

    public static class SessionState {
        public SESSION_STATE state = SESSION_STATE.ALIVE;
        public BARCODE_STATUS lastBarcodeState = null;

        public SessionState(SESSION_STATE state, BARCODE_STATUS barcodeStatus) {
            this.state = state;
            this.lastBarcodeState = barcodeStatus;
        }
    }

    /**
     * Trace with the threshold of 4: the first sighting returns NEW, the second and third
     * PENDING_VALIDATION, the fourth VALID; later ones return DUPLICATE under CONTINUOUS_UNIQUE
     * and VALIDATED otherwise.
     */
    public SessionState onBarcodeDecoded(String data, long timestamp) {

        if (!scannedValues.containsKey(data)) {
            // first scanned value
            scannedValues.put(data, new ScannedData(data, timestamp));
            return new SessionState(computeSessionState(), BARCODE_STATUS.NEW);
        }

        ScannedData scannedData = scannedValues.get(data);

        // special situation where timestamp matters...
        boolean wasExpired = false;
        // Only CONTINUOUS_MULTI expires entries: with timeout 500 and sightings at 1000 and 1600,
        // the gap exceeds 500, so the count restarts at one and PENDING_VALIDATION is returned.
        if (aimType == AimType.CONTINUOUS_MULTI && scannedData.timestamp + sameSymbolTimeout < timestamp) {
            wasExpired = true;
        }

        // this code requires at least same symbol timeout to be longer than maximal time needed to read barcode by the scanner
        if (wasExpired) {
            // candidate was already seen, but cleanup needs to be done
            scannedData.count = 0;
        }

        // Updated on every sighting, so expiry measures the gap from the last read, not the first.
        scannedData.timestamp = timestamp;
        scannedData.count++;

        if (aimType == AimType.CONTINUOUS_UNIQUE && scannedData.count > SCAN_COUNT_REQUIRED_FOR_ACCEPT) {
            // as soon as valid candidate is found again it should be ignored
            return new SessionState(computeSessionState(), BARCODE_STATUS.DUPLICATE);
        }

        if (scannedData.count < SCAN_COUNT_REQUIRED_FOR_ACCEPT) {
            return new SessionState(computeSessionState(), BARCODE_STATUS.PENDING_VALIDATION);
        }

        if (scannedData.count == SCAN_COUNT_REQUIRED_FOR_ACCEPT) {
            return new SessionState(computeSessionState(), BARCODE_STATUS.VALID);
        }

        return new SessionState(computeSessionState(), wasExpired ? BARCODE_STATUS.NEW : BARCODE_STATUS.VALIDATED);
    }

    private SESSION_STATE computeSessionState() {
        // SINGLE terminates after the first decode, even one still reported NEW or pending.
        if (aimType == AimType.SINGLE) {
            return SESSION_STATE.TERMINATED;
        }

        return SESSION_STATE.ALIVE;
    }
}
