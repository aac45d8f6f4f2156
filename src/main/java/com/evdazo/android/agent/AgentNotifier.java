package com.evdazo.android.agent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evdazo.android.agent.cph.R;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.rpc.IAppLauncherProvider;

/**
 * The agent's notifier (registered in Notifier.NotifierHolder by BackgroundEngineApp): one status notification in the
 * notification area, and the install screen (InstallReadyNotificationReceiverActivity) for a runtime APK waiting in the
 * APK install folder.
 */
public class AgentNotifier implements Notifier {

	private static final String CHANNEL_ID = "MclAgentStatus";
	private static final int NOTIFICATION_ID = 0x4d434d;

	private final Context context;

	public AgentNotifier(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void refreshNotification(String currentStatus, int mclNotificationIcon) {
		notify(builder(currentStatus, mclNotificationIcon).build());
	}

	@Override
	public void refreshNotification(String currentStatus, int mclNotificationIcon, int progress) {
		notify(builder(currentStatus, mclNotificationIcon).setProgress(100, progress, false).build());
	}

	@Override
	public void refreshNotification(String currentStatus, int mclNotificationIcon, PendingIntent contentIntent, int flag) {
		Notification notification = builder(currentStatus, mclNotificationIcon).setContentIntent(contentIntent).build();
		notification.flags |= flag;
		notify(notification);
	}

	@Override
	public void launchInstallEngineActivity(String engineApkFile) {
		context.startActivity(installIntent(engineApkFile).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public boolean isEngineApkReadyToInstall() {
		return InstallReadyNotificationReceiverActivity.havePendingInstallations(context);
	}

	/**
	 * Installed: the status notification goes. Not installed: it says so, and opens the install screen when the runtime
	 * APK is ready. Unknown (null): asks the package manager.
	 */
	@Override
	public void refreshEngineInstalledStatus(Boolean engineInstalled) {
		if (engineInstalled == null) {
			engineInstalled = IAppLauncherProvider.isEngineInstalled();
		}
		if (engineInstalled) {
			context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
		} else if (isEngineApkReadyToInstall()) {
			String prompt = context.getString(R.string.mcl_runtime_ready);
			refreshNotification(prompt, R.drawable.ic_launcher_ko, PendingIntent.getActivity(context, 0, installIntent(prompt),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), Notification.FLAG_AUTO_CANCEL);
		} else {
			refreshNotification(context.getString(R.string.mclruntime_required), R.drawable.ic_launcher_ko);
		}
	}

	private Intent installIntent(String prompt) {
		return new Intent(context, InstallReadyNotificationReceiverActivity.class).putExtra("PROMPT", prompt);
	}

	private Notification.Builder builder(String currentStatus, int mclNotificationIcon) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return new Notification.Builder(context).setSmallIcon(mclNotificationIcon).setContentText(currentStatus);
		}
		context.getSystemService(NotificationManager.class).createNotificationChannel(
				new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		return new Notification.Builder(context, CHANNEL_ID).setSmallIcon(mclNotificationIcon).setContentText(currentStatus);
	}

	private void notify(Notification notification) {
		context.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, notification);
	}
}
