/*
 * Single callback through which a calibration in progress is stopped.
 */
package com.evdazo.gui.voicepanel;

public interface CalibrationCanceler {

    void cancelCalibration();
}
