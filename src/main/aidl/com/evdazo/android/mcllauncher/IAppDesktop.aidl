package com.evdazo.android.mcllauncher;

/** The launcher desktop, as the background app service and the remote screen server bind to it (AppDesktopService). */
interface IAppDesktop {
    boolean isValid(String pin);
    boolean isUsernameValid(String username);
    String getAccountCode();
    void reboot();
    boolean isKioskMode();
    String getIMEI();
    String getESN();
    String getRunningApp();
}
