package com.evdazo.gui.voicepanel;

import androidx.annotation.UiThread;

/**
 * Listener notified about speech test result.
 */
@SuppressWarnings("WeakerAccess")
interface SpeechTestResultListener {

    /**
     * Callback called once speech test result is present.
     * @param text typed text
     * @param time elapsed time
     */
    @UiThread
    void onSpeechTestResult(final String text, final long time);
}
