package com.evdazo.android.remotescreen;

/** The remote screen LAN server, as RemoteScreenControlService binds to it (RemoteScreenLANServerService). */
interface IRemoteScreenLANServerService {
    boolean isRunning();
    int getSessionCount();
    long getLastImageTimestamp();
    int getPort();
}
