package com.evdazo.android.common.util.admin;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * Device administration operations, done through the device policy manager (the app must be an active device admin).
 */
public class DeviceAdminUtil {

	private static DevicePolicyManager getDevicePolicyManager(Context context) {
		return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	public static void lockDevice(Context context) {
		getDevicePolicyManager(context).lockNow();
	}

	/**
	 * @return false when the password policy does not allow an empty pin code
	 */
	public static boolean clearPinCode(Context context) {
		return getDevicePolicyManager(context).resetPassword("", 0);
	}

	/**
	 * @return false when the pin code does not meet the password policy
	 */
	public static boolean changePinCode(Context context, String pinCode) {
		return getDevicePolicyManager(context).resetPassword(pinCode, 0);
	}

	public static void wipeDevice(Context context) {
		getDevicePolicyManager(context).wipeData(0);
	}
}
