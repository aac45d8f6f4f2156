/*
 * Callback that receives the running flag each time calibration state is set.
 */
package com.evdazo.gui.voicepanel;

public interface CalibrationStateListener {

    void onCalibrationStateChanged(boolean calibrationRunning);
}
