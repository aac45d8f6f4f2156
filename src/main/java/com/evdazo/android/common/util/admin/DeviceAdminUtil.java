package com.evdazo.android.common.util.admin;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.MclSharedPreferences;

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

	private static final String ADMIN_ROLE_MANDATORY = "mcl.admin.role.mandatory";
	private static final String DEVICE_ADMIN_ASKED = "mcl.device.admin.asked";

	public static boolean isAdminActive(Context context) {
		return getDevicePolicyManager(context).isAdminActive(AbstractAppManager.getManager().getDeviceAdminReceiver(context));
	}

	/** Whether the launcher must hold the device admin role (set from the desktop configuration). */
	public static boolean isAdminRoleMandatory() {
		return MclSharedPreferences.getMclSharedPreferences().getBoolean(ADMIN_ROLE_MANDATORY, false);
	}

	public static void setAdminRoleMandatory(boolean mandatory) {
		MclSharedPreferences.getMclSharedPreferences().edit().putBoolean(ADMIN_ROLE_MANDATORY, mandatory).apply();
	}

	/** The admin role is mandatory and not granted yet. */
	public static boolean needToAskAdminRights(Context context) {
		return isAdminRoleMandatory() && !isAdminActive(context);
	}

	public static boolean isDeviceAdminAlreadyAsked() {
		return MclSharedPreferences.getMclSharedPreferences().getBoolean(DEVICE_ADMIN_ASKED, false);
	}

	public static void setDeviceAdminAsked() {
		MclSharedPreferences.getMclSharedPreferences().edit().putBoolean(DEVICE_ADMIN_ASKED, true).apply();
	}
}
