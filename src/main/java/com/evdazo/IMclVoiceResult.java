package com.evdazo;

/**
 * An interface to receive Voice Results.
 *
 *
 */
public interface IMclVoiceResult {
	/**
	 * This method is invoked when a complete grammar has been recognized.
	 * @param patternId Pattern id.
	 * @param grammarName Grammar name.
	 */
	void OnVoiceEndOfGrammar(long patternId, String grammarName);

	/**
	 * This method is invoked when voice data for a field was recognized.
	 * @param patternId Pattern id.
	 * @param voiceEvent Voice event.
	 */
	void OnVoiceData(long patternId, MclVoiceEvent voiceEvent);

	/**
	 * This method is invoked when a field in recognition result needs to be cleared.
	 * @param assignedVar This parameter identify to which field recognition result should be assigned
	 */
	void OnVoiceClearField(long assignedVar);

	/**
	 * This method is invoked when a recognition result is available.
	 * @param result_text recognition result text.
	 * @param isFinal is final flag.
	 * @param assignedVar This parameter identify to which field recognition result should be assigned
	 */

	void OnVoiceResult(long assignedVar, String result_text, boolean isFinal);
	/**
	 * This method is invoked when recognition result for an object was clicked.
	 * @param clickedObject this parameter identify the clicked object
	 */
	void OnVoiceResultClick(long clickedObject);
	/**
	 * This method is invoked when a terminal posts a key.
	 */
	void OnPostKeycode(String value);

	/**
	 * This method is called when voice request need a pattern to recognize.
	 * @param var field.
	 * @param outVar pattern to fill.
	 */
	boolean GetPatternForObject(long var, MclVariant outVar);

	
}
