package com.evdazo.android.mcllauncher;

import com.evdazo.MclEngineProxy;

/**
 * Checks the credentials that remote viewers of the desktop give (AppDesktopService): the desktop's exit password
 * (or the daily PIN when none is set), and the user logged on the device.
 */
public class AppDesktopPinManager {

    public static boolean isValid(String pin) {
        return AppLauncherActivityWithMenu.isValidPinCode(pin, AppLauncherConfig.getConfig().getExitPassword(), false);
    }

    public static boolean isUsernameValid(String username) {
        String user = MclEngineProxy.GetNamedVariable("ADM_ACCOUNT_NAME");
        return username != null && (user == null || user.isEmpty() || username.equalsIgnoreCase(user));
    }
}
