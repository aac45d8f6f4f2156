package com.evdazo.android.misc.utils;

public interface RemoteControlService {

    void handleEvent(String commandJSON);

    void terminate();

}
