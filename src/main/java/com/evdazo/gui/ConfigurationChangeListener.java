package com.evdazo.gui;

import android.content.res.Configuration;

/**
 * Called with the new configuration when the device configuration changes, such as rotation.
 */
public interface ConfigurationChangeListener {
    /**
     * @param newConfig new device configuration
     */
    void onConfigurationChanged(Configuration newConfig);
}
