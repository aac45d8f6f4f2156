package com.evdazo.android.common.util.cradle;

import android.content.Intent;
import android.content.IntentFilter;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclVariant;
import com.evdazo.android.MclAndroidApplication;

/**
 * Named variable of the device cradle (dock): whether the device sits in its cradle, read from
 * the sticky dock broadcast of the system.
 */
public class CradleNamedVariableProvider {

    private static CradleNamedVariableProvider INSTANCE = null;

    private CradleNamedVariableProvider() {
        // Singleton
    }

    public static CradleNamedVariableProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CradleNamedVariableProvider();
        }
        return INSTANCE;
    }

    public void performRegistration() {
        MclEngineProxy.RegisterNamedVariable("MCL_CRADLE_STATE", this, "getMCL_CRADLE_STATE", null);
    }

    /**
     * Y when the device is in a cradle (any dock), N otherwise.
     */
    public boolean getMCL_CRADLE_STATE(MclVariant v) {
        Intent dock = MclAndroidApplication.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_DOCK_EVENT));
        int state = dock == null ? Intent.EXTRA_DOCK_STATE_UNDOCKED
                : dock.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
        return v.Set(state == Intent.EXTRA_DOCK_STATE_UNDOCKED ? "N" : "Y");
    }
}
