package com.evdazo.gui.voicepanel;

import androidx.annotation.WorkerThread;

/**
 * Listener notified when BT headset state is changed.
 */
@SuppressWarnings("WeakerAccess")
interface HeadsetChangeListener {

    /**
     * Callback to inform that BT headset changed.
     */
    @WorkerThread
    void onHeadsetChanged();
}
