package com.evdazo;

/**
 * Audio Service is entry point for all audio operations.
 *
 */
public interface IMclAudioService {
	/**
	 * Audio output targets.
	 *
	 */
    public enum  AudioOutput {
		/**
		 * Playback into master volume
		 */
        aoMasterVolume,
		/**
		 * Playback to speakers
		 */
        aoSpeaker,
		/**
		 * Playback to headset
		 */
        aoHeadset
    };

	/**
	 * Decides what happens to a beep request when the sound player is already busy.
	 */
	public enum  PlayBeepMode{
		/**
		 *	Background playing. If sound player is busy audio will be skipped.
		 */
		pbmBackground,
		/**
		 * Foreground playing. If sound player is busy, current audio will skipped and currently
		 * requested one will played
		 */
		pbmForeground,

		/**
		 * Queueing. If sound player is busy, audio will queued and played when possible.
		 */
		pbmQueueing }

	/**
	 * Plays the beep without a repeat count. The overload below adds one, with pause_ms between
	 * two beeps.
	 */
	public boolean Beep(int beep_freq_hz, int dur_ms, int pause_ms, PlayBeepMode mode);
	public boolean Beep(int beep_freq_hz, int dur_ms, int pause_ms, int repeats, PlayBeepMode mode);
}
