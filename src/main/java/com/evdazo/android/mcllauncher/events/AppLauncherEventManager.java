/*
 * Turns configured launcher events into launches of MCL applications, driven by timer alarms,
 * power changes and the start and stop of MCL apps. init loads the events once and arms the
 * alarms. Later calls from the broadcast receiver and the app lifecycle hooks switch ONTIMER and
 * ONPOWER alarms on or off. Every path that fires an event goes through handleAlarmEvent's checks
 * on foreground, screen and power state. While events is null, every entry point except init does
 * nothing beyond tracking power, and resetEvents returns the manager to that state.
 */
package com.evdazo.android.mcllauncher.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.evdazo.android.mcllauncher.AppLauncherConfig;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.MclApplicationsManager;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class AppLauncherEventManager {

	private static AppLauncherEventManager INSTANCE = new AppLauncherEventManager();
	
	public static final String EVENT_ALARM_ACTION = "com.evdazo.android.mcllauncher.events.ALARM";
	
	private MclApplicationsManager applicationsManager = MclApplicationsManager.getInstance();
	/**
	 * Keyed by exact event name; null means the manager is not initialized or has been reset.
	 */
	private Map<String, AppLauncherEvent> events;
    /**
     * Null until initPowerConnected or a power broadcast sets it.
     */
    private Boolean isPowerConnected;

    /**
     * Holds ONPOWER events that could not start because another app was running, in arrival order.
     * Names that differ only in case collapse to one entry through AppLauncherEvent.equals.
     */
    private LinkedHashSet<AppLauncherEvent> eventsToHandleOnStop = new LinkedHashSet<>();
	
	private AppLauncherEventManager() {
	}
	
	public static AppLauncherEventManager getInstance() {
		return INSTANCE;
	}
	
	public void resetEvents(Context context) {
		// Cancels alarms before clearing events, because changeAlarmState does nothing once events
		// is null.
		changeAlarmState(context, null, false);
		events = null;
        eventsToHandleOnStop = new LinkedHashSet<>();
	}

	public synchronized void init(Context context, AppLauncherConfig config) {
		// Repeat calls keep the existing map and alarms, so a changed config takes effect only
		// after resetEvents.
		if(events!=null) {
			return;
		}
		events = new HashMap<String, AppLauncherEvent>();
		for(AppLauncherEvent event : config.getEvents()) {
			// A later event with the same name replaces the earlier one.
			events.put(event.getEventName(), event);
		}
        initPowerConnected(context);
		Log.d("EventManager", "Start " + (isPowerConnected ? "all" : "on timer") + " alarms");
		// A null type selects every event. ONPOWER events start only if power is connected, and
		// events with an interval of 0 or less fire at once instead of being scheduled.
		changeAlarmState(context, null, true);
	}
	
	public void powerConnected(Context context) {
		this.isPowerConnected = true;
		if(events==null) {
			return;
		}
		Log.d("EventManager", "Start on power alarms");
		changeAlarmState(context, AppLauncherEventType.ONPOWER, true);
	}

	public void powerDisconnected(Context context) {
		this.isPowerConnected = false;
		if(events==null) {
			return;
		}
		Log.d("EventManager", "Stop on power alarms");
		changeAlarmState(context, AppLauncherEventType.ONPOWER, false);
	}

	public void mclAppStart(Context context) {
		if(events==null) {
			return;
		}
		Log.d("EventManager", "Stop on timer alarms");
		// Timer alarms pause while an MCL app runs, and mclAppStop restores them.
		changeAlarmState(context, AppLauncherEventType.ONTIMER, false);
	}

	public void mclAppStop(Context context) {
		if(events==null) {
			return;
		}
        // Only one deferred power event is handled per stop, and timer alarms are not rearmed in
        // that branch; a later stop with an empty queue rearms them.
        AppLauncherEvent event = pollFromEventsToHandleOnStop();
        if(event != null) {
            Log.d("EventManager", "Start on power event '" + event.getEventName() + "' on Mcl app stop");
            handleAlarmEvent(context, event);
        } else {
            Log.d("EventManager", "Start on timer alarms");
            changeAlarmState(context, AppLauncherEventType.ONTIMER, true);
        }
	}

	public void alarmEvent(Context context, Intent intent) {
		// The event name travels in the data URI built by buildPendingIntent; for example,
		// appLauncherEvent:nightly yields nightly.
		String eventName = intent.getData().getSchemeSpecificPart();
		Log.d("EventManager", "Received scheduled alarm '" + eventName);
		// Reading the field once into a local means the check and the lookup below use the same
		// map.
		Map<String, AppLauncherEvent> events = this.events;
		if(events == null) {
			Log.w("EventManager", "Skipping event : '" + eventName + "' app launcher is stopped.");
			return;
		}
		AppLauncherEvent event = events.get(eventName);
		if(event == null) {
			Log.w("EventManager","Alarm '" + eventName + "' doesn't match any recorded event !");
			return;
		}
		handleAlarmEvent(context,event);
	}
	
	private void changeAlarmState(Context context, AppLauncherEventType type, boolean start) {
		if(events==null) {
			return;
		}
	        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        PendingIntent pi;
	        for(AppLauncherEvent event : events.values()) {
	            if( (type == null || event.getType()==type) &&
						(!start || event.getType()!=AppLauncherEventType.ONPOWER || isPowerConnected)) {
	            	if(event.getIntervalSeconds()<=0) {
	            		if(start) {
							Log.d("EventManager", "Handling immediate alarm '" + event.getEventName());
	            			handleAlarmEvent(context,event);
	            		}
	            		continue;
	            	}
		            pi = buildPendingIntent(context, event);
		            if(start) {
		            	// Converts seconds to milliseconds, so 300 gives 300000, and the first run
		            	// comes one full interval from now.
		            	int interval = event.getIntervalSeconds()*1000;
						Log.d("EventManager", "Creating repeating alarm '" + event.getEventName() + "' every " + interval + "ms");

				        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pi);
		            } else {
						Log.d("EventManager", "Cancelling repeating alarm '" + event.getEventName());
		            	am.cancel(pi);
		            }
	            }
	        }		
	}
	
	/**
	 * @return true if application was started 
	 */
	private boolean handleAlarmEvent(Context context, AppLauncherEvent event) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// An event fires only while the launcher is in front or the screen is off.
		if(!isAppLauncherForeground() && pm.isScreenOn()) {
			Log.d("EventManager", "Skipping start MCL app due to event '" + event.getEventName() + "', not foreground and screen is on.");
			return false;
		} else if(event.getPowerRequired() && !isPowerConnected) {
            Log.d("EventManager", "Skipping start MCL app due to event '" + event.getEventName() + "', power not connected.");
            return false;
		} else {
            try {
                // A false return is taken to mean another application is already running. Only
                // ONPOWER events are kept for retry at the next mclAppStop; ONTIMER events wait
                // for their next alarm.
                if(applicationsManager.startMclAppWithCode(context, event.getAppNameToStart(), event.getType().toString(), true)) return true;
                Log.d("EventManager", "Skipping start MCL app due to event '" + event.getEventName() + "', other application already running.");
                if(event.getType() == AppLauncherEventType.ONPOWER) {
                    addToEventsToHandleOnStop(event);
                }
                return false;
            } catch(IllegalArgumentException e) {
                Log.d("EventManager", "Skipping start MCL app due to event '" + event.getEventName() + "', application '" + event.getAppNameToStart() + "' doesn't exist.");
                return false;
            }
		}
	}
	
	private boolean isAppLauncherForeground() {
		return !DesktopActivity.paused;
	}
	
	private PendingIntent buildPendingIntent(Context context, AppLauncherEvent event) {
        Intent i = new Intent(EVENT_ALARM_ACTION);
        i.setPackage(context.getPackageName());
        Uri uri = Uri.parse("appLauncherEvent:" + event.getEventName());
        i.setData(uri);
        // Every event uses request code 0, so the data URI is what keeps each event's pending
        // intent distinct, and that lets the cancel calls match it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);    
		return pi;
	}

	private void initPowerConnected(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the current sticky battery broadcast without registering
        // anything.
        Intent batteryStatus = context.registerReceiver(null, intentFilter);

        // Is the device plugged into AC or USB power?
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB count as connected; any other value, including the -1 default, counts as
        // disconnected.
        this.isPowerConnected = (status == BatteryManager.BATTERY_PLUGGED_AC
                || status == BatteryManager.BATTERY_PLUGGED_USB);
    }

    private synchronized void addToEventsToHandleOnStop(AppLauncherEvent event) {
	    eventsToHandleOnStop.add(event);
    }

    private synchronized AppLauncherEvent pollFromEventsToHandleOnStop() {
	    // Takes the oldest deferred event, because LinkedHashSet iterates in insertion order.
	    if(eventsToHandleOnStop.iterator().hasNext()) {
	        AppLauncherEvent eventToHandle = eventsToHandleOnStop.iterator().next();
	        eventsToHandleOnStop.remove(eventToHandle);
	        return eventToHandle;
        }
        return null;
    }

}
