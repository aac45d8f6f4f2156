package com.evdazo.android.commons.addon.voice;

import com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify;

/** Interface exposed to the MobileLink engine process for TTS addons.
 *
 */
public interface IMclTTSService {
	/**
	 * @return 	Enable state of the add on
	 */
	public boolean IsEnabled();
	/**
	 * Disables the add on.  When the add on is disabled no actions be outputted but there should be no changes to any other state. 
	 * @param bEnabled Enable state to be set to true = enable, false = disabled
	 * @return the previous enabled state of the implementation.
	 */
	public boolean Enable(boolean bEnabled);

	/**
	 * @return Returns the text-to-speech stream type that can be requested
	 */
	public int getStreamType();
	/**
	 * Requests the level of the volume stream
	 * @return volume level (0 to 100) where 0 is no audio and 100 is max volume
	 */
	public int GetVolume();

	/**
	 * Gets the pitch shift of the addon.  The pitch shift is applied after the pitch is applied 
	 * @return  pitch shift (-100 to 100)
	 */
	public int GetMclPitch();

	/**
	 * Get the speed shift. This is applied after the  rate is applied.
	 * @return 	Rate of output (-100 to 100)
	 */
	public int GetMclSpeed();

	/**
	 *	Returns the silence after the last spelled character. 
	 * @return ms of silence
	 */
	public int GetSpellingSilence();

	/**
	 * Returns the last set language of the speech magnifier or invalid.
	 * @return  characters If the language has not been set 
	 */
	public String GetLanguage();

	/**
	 * Acquires the global state, stops the interpreter and does post project clean up.  This should only be called after OnProjectStarting has been called
	 * @param None
	 * @return None
	 */
	public void OnProjectEnding();

	/**
	 * Does pre project starting operation.  The implentation is should be assume that the interpreter has been stopped.
	 * @param None
	 * @return None
	 */
	public void OnProjectStarting();

	/**
	 * Called when the audio source has changed.  TTS interpreters should reset output if they are writing to the stream.
	 * @param source New audio source
	 * @return None
	 */
	public void OnAudioSourceChange(int source);
	
	
	/**
	 *	Sets the pitch multiplier
	 * @param nPitch Pitch multiplier (50 to 150)
	 * @return true If the pitch multiplier is accepted, false if invalid.
	 */
	public boolean SetMclPitch(int nPitch);
	
	/**
	 * 	Sets the pitch shift 
	 * @param nPitch Pitch shift (-100 to 100)
	 * @return true if the pitch shift is accepted. 
	 */
	public boolean SetPitch(int nPitch);

	/**
	 *	Returns the delta pitch
	 * @param None
	 * @return pitch shift (-100 to 100)
	 */
	public int GetPitch();

	/**
	 * Gets the timbre shift. 
	 * @param None
	 * @return timbre shift
	 */
	public int GetTimbre();

	/**
	 *	Returns the rate of output. The rate is applied as a scalar after other parameters are applied.  This is done by multiplying user employed rate by 10. 
	 * @param None
	 * @return Rate of output (-100 to 100)
	 */
	public int GetRate();

	/**
	 * Sets the speed multiplier. 
	 * @param nRate multiplier of speed (50 - 500) 
	 * @return true if the speed is valid.
	 */
	public boolean SetMclSpeed(int nRate);

	/**
	 *  Sets the speed shift
	 * @param nRate Shift in speed (-100 to 100)
	 * @return true if the speed is valid.
	 */
	public boolean SetRate(int nRate);

	/**
	 * Sets the timbre.
	 * @param nTimbre Timbre of the engine (relative)
	 * @return true if it set is accepted. 
	 */
	public boolean SetTimbre(int nTimbre);

	/**
	 * Sets the volume of the addon. 
	 * @param dVol Volume level (0 to 100)
	 * @return true if the new shift is accepted.
	 */
	public boolean SetVolume(int dVol);

	/**
	 * Sets the language to be used. 
	 * @param Language Language engine should use
	 * @return true of the language is accepted.
	 */
	public boolean SetLanguage(String Language);

	/**
		* Sets the dectalk gaps value
		* @param nVal	Silence after spelled characters (0 to 1000ms)
		* @return value
		*	TRUE if OK
		*
		*  The value must be greater than zero and less than 500
		*/
	public boolean SetSpellingSilence(int nVal);


	/**
	 * Add a style to the list of styles stack
	 *  A style is a dectalk hybrid format phoneme string which is placed in front
	 *  of each speech chunk (max 125 chars each and one word long.
	 *  Enclose literal strings in <> to convert to phonemes
	 *  e.g. {br}<TH IX S ')> or {DTA} {NLM=0}myname<M AY1 N EH1 MAX>
	 *  See the dectalk (bigtalk) user manual for more information about phoneme usage and embedded commands
	 *  The lastr 10 style entries are engine.
	 *
	 *  Pass an empty string to clear the entire style stack
	 * @param	szStyle		Style to be added to the queue
	 * @param	szKey 		Identifier for calls to ResetStyle			
	 * @return	true if ok, false if error
	 */
	public boolean AddStyle(String szStyle, String szKey);

	/**
	 *  Removes all of the styles
	 * @param	None
	 * @return None
	 */
	public void ResetStyles();

	/** Query the add on whether it has additional prompts to send out for the word
	 *	The engine will check with all add ons.  Any that return true will be
	 *		called at subsequent priorities to get actual prompt strings.
	 * @return True if has prompt to send to engine
	 */
	public boolean HasPrompts();

  /** Only interrupt what your audio stream is playing
   * @param nMySpeaker Speaker whose output is interrupted
   * @return True if successful
   */
  public boolean KillOutput(short nMySpeaker);

	/**
	 * Tells the interpreter is supposed to pause output.  This is kept for compatibility 
	 * @param None
	 * @return None
	 */
	public void Pause();

	/**
	 * Tells the interpreter is supposed to resume output.  This is kept for compatibility 
	 * @param None
	 * @return None
	 */
	public void Resume();

	/**
	 * Output a single phoneme string
	 * @param szPrompt Formatted phoneme string; may contain commands with {}
	 * @return true if the string is queued for output.
	 */
	public boolean PromptOut(String szPrompt, boolean bInterrupt, boolean bSpell, boolean bWait, boolean bVoiceBusy);

	
	/**
	 * Output a single phoneme string
	 * @param szPrompt Formatted phoneme string; may contain commands with {}
	 * @param bInterrupt 	
	 * @return true if the string is queued for output.
	 */
	public boolean PromptOut(String szPrompt, boolean bInterrupt);


	/**
	 * Reduced parameter PromptOUt.  Spell is default to false and wait is defaulted to false.
	 * @param szPrompt Formatted phoneme string; may contain commands with {}
	 * @return true if the string is queued for output.
	 */
	public boolean PromptOut(String szPrompt);


	/**
	 * Output a single phoneme string
	 * @param szPrompt Formatted phoneme string; may contain commands with {}
	 * @param bSpell Output the text in spell mode
	 * @param bInterrupt 	
	 * @return true if the string is queued for output.
	 */
	public boolean PromptOut(String szPrompt, boolean bInterrupt, boolean bSpell);


	/**
	 * Output a single phoneme string
	 * @param szPrompt Formatted phoneme string; may contain commands with {}
	 * @param bSpell Output the text in spell mode
	 * @param bInterrupt 	
	 * @return true if input is valid
	 */
	public boolean PromptOut(String szPrompt, boolean bInterrupt, boolean bSpell, boolean bWait);


	/**
	 * Method implemented by the platform provided TTS engines to inform the parent of non-queued audio 
	 */
	public void ResetOutput();

	/**
	 * Processes the queue output to the previous one.  The engine's should keep track of ten previous
	 * @param None
	 * @return true if the repeat was ok
	 */
	public boolean SayAgain();

	/**
	 * Returns the pause state of the output.
	 * @return true if the output is paused
	 */
	public boolean IsPaused();

	/**Gets the name of the phonetic file being used to substitute phonetics
	 * @param None
	 * @return names of phonetic files
	 */
	public String GetPhoneticsSubstitutionFile();

	/**
	 * Sets the name of the phonetics file being used to provide alternate dectalk pronunciations
	 * @param filename Name of the phonetic file; if blank, the default filename is used
	 * @return true Loading of the file is successfully.
	 */
	public boolean SetPhoneticsSubstitutionFile(String filename);

	/**
	 * 	Loads the phonetic file for substitution;
	 * @param None
	 * @return -1 = load failed otherwise number of pairs loaded
	 */
	public int LoadPhonetics();
	/**Sets the text-to-speach notify call back.  Set the parameter to null to remove the callback from the interpreter. 
	 * @param klNotify Notify callback
	 */
	public void SetNotifyCallback(IMclTTSNotify klNotify); 
	/**
	 * Method called when an interpreter establishes a link to the tts addon
	 * @param lUserId user identifier slot value in the add on should be at least as long as the user identifier 
	 */
	public void OnInterpreterAttach(long lUserId);
	/**
	 * Method called when an interpreter stops a link to the tts addon
	 * @param lUserId user identifier
	 */
	public void OnInterpreterDetach(long lUserId);
	/**
	 * Returns the validity of the add on.
	 * @return true the interface is still valid.
	 */
	public boolean IsValid();
	/**
	 * 	Output a echo sound if the echo cache is empty, the prior output words are queued for output. 
	 * @param szWord Word to echo
	 * @return true - The echo was queued for output
	 */
	public boolean QueueEcho(String szWord);
}
