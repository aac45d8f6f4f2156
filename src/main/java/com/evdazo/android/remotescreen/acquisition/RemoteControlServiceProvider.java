package com.evdazo.android.remotescreen.acquisition;

import android.content.Context;

import com.evdazo.android.misc.utils.RemoteControlService;

public class RemoteControlServiceProvider {
    public static RemoteControlService getInstance(Context context){
        try {
            Class<?> manufacturerRemoteControl = Class.forName("com.evdazo.remote.ManufacturerRemoteControl");
            return (RemoteControlService)manufacturerRemoteControl.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new RemoteControlInstrumentation(context);
    }
}
