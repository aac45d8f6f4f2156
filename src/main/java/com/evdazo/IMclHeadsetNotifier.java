package com.evdazo;

/**
 * Notifier interface to be notified by headset state change
 * 
 *
 */
public interface IMclHeadsetNotifier {
	/**
	 * Audio source ids, as passed to onAudioSourceChange(newState). Negative values mean no
	 * identified source: -1 is unknown and -2 is none. Values from 0 up name an actual source.
	 */
	int SOURCE_UNKNOWN = -1;
	int SOURCE_NONE = -2;
	int SOURCE_INTERNAL = 0;
	int SOURCE_WIRED = 1;
	int SOURCE_BLUETOOTH = 2;

    /**
     * On mute audio source callback method. This method is invoked when a headset
     * changes its mute state.
     * @param newState new mute state.
     * @param status connection status.
     */	
	void onHeadsetMute(boolean newState, String status);

    /**
     * On low battery audio source callback method. This method is invoked when a headset
     * changes its low battery state.
     * @param newState new low battery state.

     */
    void onHeadsetLowBattery(boolean newState);
    /**
     * On a new audio source callback method. This method is invoked when the audio
     * source changes.
     * @param newState new audio source.
     * @param bdaddress bluetooth address for the changed headset. 
     */
    void onAudioSourceChange(int newState ,String bdaddress);

}
