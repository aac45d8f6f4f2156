package com.evdazo;

/**
 * Audio Service is entry point for all audio operations.
 *
 */
public class MclAudioService implements IMclAudioService {
	/**
	 * Package-private. Every call on this object goes to the native peer given here.
	 */
	MclAudioService(long p_Peer) {
		m_Peer = p_Peer;
	}

	/**
	 * Produces a <b>beep</b> on speaker.
	 * @param beepFreqHz specifies the desired frequency of the audio beep in Hz
	 * @param beepDurMs specifies its length in milliseconds
	 * @param pauseMs specifies the pause in milliseconds between two beeps
	 * @param mode identifies how playing happens
	 */
	@Override
	public boolean Beep(int beepFreqHz, int beepDurMs, int pauseMs ,PlayBeepMode mode) {
		// Uses the native overload that takes no repeat count.
		return Beep(m_Peer, beepFreqHz, beepDurMs, pauseMs, mode);
	}

	/**
	 * Produces a <b>beep</b> on speaker.
	 * @param beepFreqHz specifies the desired frequency of the audio beep in Hz
	 * @param beepDurMs specifies its length in milliseconds
	 * @param pauseMs specifies the pause in milliseconds between two beeps
	 * @param repeatCount specifies the number of repeats
	 * @param mode identifies how playing happens
	 */
	@Override
	public boolean Beep(int beepFreqHz, int beepDurMs, int pauseMs, int repeatCount, PlayBeepMode mode) {
		// repeatCount goes to native code unchanged. No range check is made on this side.
		return Beep(m_Peer, beepFreqHz, beepDurMs, pauseMs, repeatCount, mode);
	}

	private long m_Peer;
	/**
	 * There are two native overloads, each matched by argument list to one public Beep.
	 */
	private native boolean Beep(long peer, int beepFreqHz, int beepDurMs, int pauseMs, int repeatCount, PlayBeepMode mode);

	private native boolean Beep(long peer, int beepFreqHz, int beepDurMs, int pauseMs, PlayBeepMode mode);
}
