package com.evdazo;

/**
 * An interface to receive Synchronous Voice Dialog Event.
 * All method should return true - if dialog conditions matched
 */
public interface IMclVoiceDialogProvider {
	/**
	 * op lets the receiver abort calibration. Each callback returns true when its dialog
	 * conditions matched.
	 */
	public boolean OnCalibrationBegin(IMclAbortable op);
	public boolean OnCalibrationEnd(boolean success);
	public boolean OnCalibrationSetMessage(String msg);
	public boolean OnCalibrationSetProgress(int percent);
	public void OnTrigger();
	public void OnPitchChange();
	public void OnSpeedChange();
	public void OnVolumeChange();
	public void OnHeadsetChanged();
	public boolean OnShowUserPreferences(String app);
	public boolean OnUserTestResult(String test,long result);
}
