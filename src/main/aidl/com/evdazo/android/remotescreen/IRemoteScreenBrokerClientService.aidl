package com.evdazo.android.remotescreen;

/** The remote screen broker client, as RemoteScreenControlService binds to it (RemoteScreenBrokerClientService). */
interface IRemoteScreenBrokerClientService {
    boolean isRunning();
}
