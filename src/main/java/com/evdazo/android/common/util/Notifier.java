package com.evdazo.android.common.util;

import android.app.PendingIntent;

/**
 * Notifier interface for applications running on foreground or background that developers wish to use.
 * Notifier provides extra functionality and systematization for the NotificationManager class that is integrated in the Android framework by default.
 * For more information about the NotificationManager class visit https://developer.android.com/reference/android/app/NotificationManager.html
 *
 */
public interface Notifier {

    /**
     * Refresh the status of the notification area
     *
     * @param currentStatus Instructive label to display in the notification area
     * @param mclNotificationIcon Notification id
     */
    public void refreshNotification(String currentStatus, int mclNotificationIcon);

    /**
     * Refresh the status of the notification area including the progress
     *
     * @param currentStatus Instructive label to display in the notification area
     * @param mclNotificationIcon Notification id
     * @param progress Current progress
     */
    public void refreshNotification(String currentStatus, int mclNotificationIcon, int progress);

    /**
     * @param currentStatus Instructive label to display in the notification area
     * @param mclNotificationIcon Notification id
     * @param contentIntent Pending intent to be returned
     * @param flag Flag to set the intent to be returned on the notification area
     */
     void refreshNotification(String currentStatus, int mclNotificationIcon, PendingIntent contentIntent, int flag);
    /**
     * Launch the user mediated Engine Installation Activity
     *
     * @param engineApkFile Apk file to be installed
     */
     void launchInstallEngineActivity(String engineApkFile);

    /**
     * Notify if the engine apk is ready to be installed
     *
     * @return true if engine apk ready to install, false otherwise.
     */
     boolean isEngineApkReadyToInstall();

    /**
     * Refresh engine installed status
     *
     * @param engineInstalled true if engine installed, false otherwise.
     */
     void refreshEngineInstalledStatus(Boolean engineInstalled);

    /**
     * Nested in an interface, so it is implicitly public and static; it holds one notifier for the
     * whole process.
     */
    class NotifierHolder {
        private static Notifier INSTANCE;

        public static Notifier getInstance()
        {
            // This is null until registerNotifier has been called, so callers must check for null.
            return INSTANCE;
        }

        /**
         * A new registration replaces the previous notifier, and passing null clears it.
         */
        public static void registerNotifier(Notifier notifier) {
            NotifierHolder.INSTANCE = notifier;
        }
    }
}
