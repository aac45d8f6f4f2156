package com.evdazo.android.mcllauncher;

/** Screenshots of the launcher desktop and input dispatched to it (AppDesktopScreenshotProviderService). */
interface IScreenshotProvider {
    void configure(in ParcelFileDescriptor parcelFileDescriptor, String boundary, long chunckSize);
    byte[] getImage(inout int[] dim);
    void dispatchClick(int position, int event);
    void dispatchKey(int keyCode, boolean use_main, boolean use_control, boolean use_alt);
    void dispatchButtonAction(String action);
    void handleEvent(String event);
    boolean ready();
}
