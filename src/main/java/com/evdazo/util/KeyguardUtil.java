/*
 * Lets an activity appear over the lock screen: onCreate adds a window flag when the keyguard is
 * not secure, and onResume on API 26 and later asks the system to dismiss the keyguard.
 */
package com.evdazo.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class KeyguardUtil {

    public static void onResume(Activity activity) {
        if (Build.VERSION.SDK_INT >= 26) {
            KeyguardManager keyguardManager =  activity.getSystemService(KeyguardManager.class);
            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(activity, null);
            }
        }
    }

    public static void onCreate(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            // A secure keyguard gets no flag; API 26 and later use FLAG_SHOW_WHEN_LOCKED, while
            // older releases use FLAG_DISMISS_KEYGUARD.
            if (km != null && (!km.isKeyguardSecure())) {
                if (Build.VERSION.SDK_INT >= 26) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                } else {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            }
        }
    }
}
