package com.evdazo;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The MclAppsManager is the core of apps management.
 *
 */
public interface MclAppsManager {

    /**
     * This method will stop the specified app.
     *
     * @param appName app name.
     */
    void killMclApp(String appName);

    /**
     * Mark the application as stopped.
     */
    void markMclAppAsStopped();

    /**
     * This method will start the specified app.
     *
     * @param appName app name.
     */
    boolean startMclApp(Context context, String appName);

    /**
     * INSTANCE holds the singleton MclAppsManager instance.
     */
    class INSTANCE {
        /**
         * The singleton instance.
         */
        public static MclAppsManager instance = null;
        /**
         * Unzip status.
         */
        public static final AtomicBoolean isUnzipping = new AtomicBoolean(false);

        /**
         * Sets the singleton instance if it is not set yet.
         *
         * @param mclAppsManager instance.
         */
        public static void set(MclAppsManager mclAppsManager) {
            // The first set wins. Later calls are silently ignored, so a second manager never
            // replaces the first.
            if (instance == null) {
                instance = mclAppsManager;
            }
        }

        /**
         * Returns the singleton instance.
         *
         * @return instance.
         */
        public static MclAppsManager get() {
            // Fails fast with a RuntimeException when set() was never called, rather than
            // returning null.
            if (instance == null) {
                throw new RuntimeException("MclAppsManager not initialized ! You must call MclAppsManager.INSTANCE.set()");
            }
            return instance;
        }
    }

}
