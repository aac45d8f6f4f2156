package com.evdazo;

/**
 * Helper interface used to encapsulate audio configuration.
 *
 *
 */
public interface IMclAudioHelper {
	/**
	 * Returns audio input gain in dB.
	 */
    double getAudioInputGainDB();
	/**
	 * Returns max gain supported.
	 */
    double getAudioMaxInputGainDB();
	/**
	 * Returns default linear gain in dB.
	 */
    double getDefaultLinearGainDB();
	/**
	 * Returns current media volume for Vocon.
	 */
    long getVolume();
	/**
	 * Returns media volume max step for Vocon.
	 */
    int getVolumeMaxStep();
	/**
	 * Returns media volume step for Vocon
	 */
    int getVolumeStep();
	/**
	 * Set input gain for VOCON.
	 */
    boolean setAudioInputGainDB(double gain);
	/**
	 * Sets media volume for Vocon.
	 */
    boolean setVolume(long volume);
	/**
	 * Sets media volume step for Vocon.
	 */
    boolean setVolumeStep(int step);
	/**
	 * Step down media volume step for Vocon.
	 */
    boolean stepDownVolume();
	/**
	 * Step up media volume step for Vocon.
	 */
    boolean stepUpVolume();
}
