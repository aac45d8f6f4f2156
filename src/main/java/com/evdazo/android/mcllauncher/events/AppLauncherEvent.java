package com.evdazo.android.mcllauncher.events;

/**
 * This class represents an event which can be emitted by the AppLauncher to start a specific AL application.
 * Events can be attached to power changes or recurring timers.
 * 
 * In case of a power event, an option ensures that the power is connected in order to start the application.
 */
public class AppLauncherEvent {

	private String 				eventName;
	private String 				appNameToStart;
	private AppLauncherEventType 	type;
	private int 					intervalSeconds;
	private boolean				powerRequired;
	
	/**
	 * powerRequired keeps its default of false with this constructor.
	 */
	public AppLauncherEvent(String eventName, String appNameToStart, AppLauncherEventType type, int intervalSeconds) {
		this.eventName 			= eventName;
		this.appNameToStart 	= appNameToStart;
		this.type 				= type;
		this.intervalSeconds	= intervalSeconds;
	}
	
	public AppLauncherEvent(String eventName, String appNameToStart, AppLauncherEventType type, int intervalSeconds, boolean powerRequired) {
		this.eventName 			= eventName;
		this.appNameToStart 	= appNameToStart;
		this.type 				= type;
		this.intervalSeconds	= intervalSeconds;
		this.powerRequired		= powerRequired;
	}
	
	/**
	 * Identity is the event name alone, ignoring case; the other fields do not count. A null
	 * eventName throws NullPointerException here and in hashCode.
	 */
	@Override
    public boolean equals(Object o) {

        if (!(o instanceof AppLauncherEvent)) {

            return false;

        }

        AppLauncherEvent e2 = (AppLauncherEvent) o;

        return this.eventName.equalsIgnoreCase(e2.eventName);

    }

	@Override
    public int hashCode() {

        // Each char is folded through upper and then lower case, so names that equalsIgnoreCase
        // treats as equal hash alike. For example, "Ab" and "aB" both give 31*97+98 = 3105.
        int h = 0;
        for (int i = 0; i < this.eventName.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.eventName.charAt(i)));
        }
        return h;

    }


    public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getAppNameToStart() {
		return appNameToStart;
	}

	public void setAppNameToStart(String appNameToStart) {
		this.appNameToStart = appNameToStart;
	}

	public AppLauncherEventType getType() {
		return type;
	}

	public void setType(AppLauncherEventType type) {
		this.type = type;
	}

	public int getIntervalSeconds() {
		return intervalSeconds;
	}

	public void setIntervalSeconds(int intervalSeconds) {
		this.intervalSeconds = intervalSeconds;
	}
	
	public boolean getPowerRequired() {
		return powerRequired;
	}

	public void setPowerRequired(boolean powerRequired) {
		this.powerRequired= powerRequired;
	}
}
