package com.evdazo.android.mcllauncher.events;

import com.evdazo.util.StringUtil;

import java.util.Locale;

/**
 * The type of event for the MCL App Launcher
 * 
 * This Type will determine the launch type of MCL applications.
 * Options for events are ONPOWER - run the application whenever the device is plugged into power;
 * ONTIMER - runs the application on an interval.
 *
 */
public enum AppLauncherEventType { ONTIMER, ONPOWER ;
	
	/**
	 * Returns null for empty or unknown names instead of throwing. Uppercasing with an English
	 * locale keeps "ontimer" mapping to ONTIMER whatever the device locale is.
	 */
	public static AppLauncherEventType get(String name) {
		if(StringUtil.isEmpty(name)) {
			return null;
		}
		try {
			return AppLauncherEventType.valueOf(name.toUpperCase(Locale.ENGLISH));
		} catch(IllegalArgumentException e) {
			return null;
		}
	}
}
