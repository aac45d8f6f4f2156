/*
 * Routes the scheduled alarm broadcast and the power connected and disconnected broadcasts to the
 * shared event manager; any other action is ignored.
 */
package com.evdazo.android.mcllauncher.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppLauncherEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction(); 
        AppLauncherEventManager eventManager = AppLauncherEventManager.getInstance();
        // The constant comes first in equals, so a null action matches nothing.
        if(AppLauncherEventManager.EVENT_ALARM_ACTION.equals(action)) {
        	eventManager.alarmEvent(context, intent);
        } else if(Intent.ACTION_POWER_CONNECTED.equals(action)) {
    		eventManager.powerConnected(context);
        } else if(Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
    		eventManager.powerDisconnected(context);
        }
	}

}
