/*
 * Answers an info-request broadcast by sending a config-data broadcast that says whether the
 * device is paired and, when paired, adds account, site, group and device names read from engine
 * variables.
 */
package com.evdazo.android.mcllauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.cloud.CloudUtils;

public class MclInfoBroadcastReceiver extends BroadcastReceiver
{
    public static final String ACTION = "com.evdazo.android.MCLINFO";
    /**
     * The reply is sent with this permission, so only receivers holding it get the account
     * details.
     */
    public static final String PERMISSION = "com.evdazo.android.permission.MCLINFO";


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Intents with any other action get no reply.
        if(ACTION.equals(intent.getAction())) {
            boolean paired = CloudUtils.isPaired();
            Intent result = new Intent("com.evdazo.android.launcher.configdata");
            if(paired) {
                result.putExtra("paired", true);
                result.putExtra("accountCode", MclEngineProxy.GetNamedVariable("ADM_ACCOUNT"));
                result.putExtra("accountName", MclEngineProxy.GetNamedVariable("ADM_ACCOUNT_NAME"));
                result.putExtra("siteName", MclEngineProxy.GetNamedVariable("ADM_SITE_NAME"));
                result.putExtra("groupName", MclEngineProxy.GetNamedVariable("ADM_GROUP_NAME"));
                result.putExtra("deviceName", MclEngineProxy.GetNamedVariable("ADM_DEVICE_NAME"));
            }
            else {
                // Unpaired replies carry only this flag and no name extras, so readers should
                // check "paired" first.
                result.putExtra("paired", false);
            }
            context.sendBroadcast(result, PERMISSION);
        }
    }
}
