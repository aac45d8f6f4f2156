package com.evdazo.android.remotescreen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Notifications of the foreground services of the remote screen and the log forwarder.
 */
public class RemoteScreenUtils {

    private static final String[] CHANNEL_IDS = {"remote_screen_server", "remote_screen_capture"};
    private static final String[] CHANNEL_NAMES = {"Remote screen server", "Remote screen capture"};
    private static final String[] DEFAULT_TEXTS = {"Remote screen server running", "Remote screen capture running"};

    /**
     * @param kind 0 for the remote screen server, 1 for the screen capture and the other background forwarding services
     */
    public static NotificationCompat.Builder remoteScreenNotificationBuilder(Context context, int kind) {
        return remoteScreenNotificationBuilder(context, kind, DEFAULT_TEXTS[kind == 0 ? 0 : 1]);
    }

    public static NotificationCompat.Builder remoteScreenNotificationBuilder(Context context, int kind, String text) {
        int index = kind == 0 ? 0 : 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(CHANNEL_IDS[index]) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_IDS[index], CHANNEL_NAMES[index],
                        NotificationManager.IMPORTANCE_LOW));
            }
        }
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_notify_sync;
        return new NotificationCompat.Builder(context, CHANNEL_IDS[index])
                .setSmallIcon(icon)
                .setContentTitle(CHANNEL_NAMES[index])
                .setContentText(text)
                .setOngoing(true);
    }
}
