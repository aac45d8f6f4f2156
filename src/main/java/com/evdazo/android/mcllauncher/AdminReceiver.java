package com.evdazo.android.mcllauncher;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The launcher's device admin (AppManager's getDeviceAdminReceiver, AbstractScreenPinAppManager): tells the desktop when the admin role
 * is granted or removed (DesktopActivity's AdminEventReceiver).
 */
public class AdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		context.sendBroadcast(new Intent("com.evdazo.android.mcllauncher.AdminEnabled"));
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		context.sendBroadcast(new Intent("com.evdazo.android.mcllauncher.AdminDisabled"));
	}
}
