/*
 * Process-wide singleton that holds the calibration status shared by the voice panel: the last
 * message, a running flag, weakly held state listeners and a weakly held canceler. Setting the
 * flag pushes the new value to every listener that is still reachable. cancelCalibration forwards
 * to the stored canceler. The message, flag and listener methods lock the instance, but the
 * canceler reference is read and written without locking.
 */
package com.evdazo.gui.voicepanel;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class VoiceCalibrationManager {

    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls get the same
     * object.
     */
    private static VoiceCalibrationManager INSTANCE;
    private String lastCalibrationMessage = "";
    private boolean isCalibrationRunning = false;
    /**
     * Keys are weak, so a listener that is no longer referenced elsewhere drops out without being
     * removed; adding the same listener twice keeps one entry.
     */
    private final WeakHashMap<CalibrationStateListener, Void> calibrationStateListeners = new WeakHashMap<>();

    private WeakReference<CalibrationCanceler> calibrationCancelerWeakReference;

    private VoiceCalibrationManager() {}

    public static VoiceCalibrationManager getInstance() {
        synchronized (VoiceCalibrationManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new VoiceCalibrationManager();
            }
            return INSTANCE;
        }
    }

    public synchronized String getLastCalibrationMessage() {
        return lastCalibrationMessage;
    }

    public synchronized void setLastCalibrationMessage(String lastCalibrationMessage) {
        this.lastCalibrationMessage = lastCalibrationMessage;
    }

    public synchronized boolean isCalibrationRunning() { return isCalibrationRunning; }

    public synchronized void setCalibrationRunning(boolean calibrationRunning) {
        isCalibrationRunning = calibrationRunning;
        // Listeners run while this lock is held, and they run even when the value is unchanged.
        notifyCalibrationStateListeners(isCalibrationRunning);
    }

    public synchronized void addCalibrationStateListener(CalibrationStateListener calibrationStateListener) {
        calibrationStateListeners.put(calibrationStateListener, null);
    }

    private synchronized void notifyCalibrationStateListeners(boolean isCalibrationRunning) {
        for (final CalibrationStateListener calibrationStateListener : calibrationStateListeners.keySet()) {
            calibrationStateListener.onCalibrationStateChanged(isCalibrationRunning);
        }
    }

    public void setCalibrationCanceler(CalibrationCanceler calibrationCanceler) {
        calibrationCancelerWeakReference = new WeakReference<>(calibrationCanceler);
    }

    /**
     * Does nothing if no canceler was ever set or if the one set has been garbage collected.
     */
    public void cancelCalibration() {
        if (calibrationCancelerWeakReference == null) {
            return;
        }
        final CalibrationCanceler calibrationCanceler = calibrationCancelerWeakReference.get();
        if(calibrationCanceler != null) {
            calibrationCanceler.cancelCalibration();
        }
    }
}
