package com.evdazo;

/**
 * Bluetooth Audio Service is entry point for all Bluetooth Audio operations.
 *
 */
public interface IMclBtAudioService {
	/**
	 * Returns current volume level.
	 */
	long getVolume();

	/**
	 * Returns the elapsed time since the headset last changed.
	 */
	long getHeadsetChangedElapseTime();
    /**
     * Returns current maximum volume level.
     */
    int getVolumeMaxStep();

    /**
     * Returns volume level step. Step defines difference between two levels.
     */
    int getVolumeStep();

    /**
     * Sets volume to provided level.
     * @param level volume value.
     * @return true if volume was set.
     */
    boolean setVolume(long level);

    /**
     * Sets volume level step. Step defines difference between two levels.
     * @param step volume level.
     * @return true if step value changed to provided level.
     */
    boolean setVolumeStep(int step);

    /**
     * Decrease volume level.
     * @return true if volume level decreased.
     */
    boolean stepDownVolume();

    /**
     * Increase volume level
     * @return true if volume level increased.
     */
    boolean stepUpVolume();


	/**
	 * Return input audio gain level.
	 */
	public double getAudioInputGainDB();

	/**
	 * Set input gain for bluetooth audio service.
	 */
	public boolean setAudioInputGainDB(double gain, boolean volume_level_force_apply);
}
