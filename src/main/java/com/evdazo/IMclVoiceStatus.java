package com.evdazo;

/**
 * An interface to receive Voice Status Events.
 * 
 */
public interface IMclVoiceStatus {
	/**
	 * This method is invoked when the recognition phase dies abnormally.
 	 * @param message a user message from the recognition engine
	 * @param error_code an error code from the recognition engine
	 */
	void OnVoiceAbnornalCondition(String message, int error_code);
	/**
	 * This method is invoked when voice activity changes.
	 * @param active voice activity state
	 */
	void OnVoiceActivity(boolean active);
	/**
	 * This method is invoked when VoiceIn status is turned on / off.
	 * @param enabled VoiceIN status
	 */
	void OnVoiceInEnabled(boolean enabled);
	/**
	 * This method is invoked when VoiceIn status is paused / restarted.
	 * @param paused VoiceIn pause state
	 */
	void OnVoiceInPaused(boolean paused);
	/**
	 * This method is invoked when the minimum recognition score changes.
	 * @param minScore Voice recognition minimum score
	 */
	void OnVoiceMinScoreChanged(long minScore);
	/**
	 * This method is invoked when a recognition result is available.
	 * @param result_text recognition result text
	 */
	void OnVoiceResult(long assignedVar, String result_text, boolean isFinal);
	/**
	 * This method is invoked when a voice input session enables / disables logging.
	 * @param enabled recognizer logging is enabled
	 */
	void OnVoiceEnableLogging(boolean enabled);
	/**
	 * This method is invoked when the speech recognition engine dies or comes back.
	 * 
	 * @param dead true if the speech recognition engine is dead
	 */
	void OnVoiceEngineDead(boolean dead);

}
