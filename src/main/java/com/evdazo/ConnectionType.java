package com.evdazo;

/**
 * This enum represent connection type.
 *
 */
public enum ConnectionType {
	/**
	 * No network available
	 */
	None("None"),
	/**
	 * WiFi
	 */
	Wireless("Wireless"),
	/**
	 * Ethernet
	 */
	Ethernet("Ethernet"),
	/**
	 * GPRS (data component of the 2G GSM network)
	 */
	Gprs("Gprs"),
	/**
	 * Speed improved version of GPRS
	 */
	Edge("Edge"),
	/**
	 * Third generation mobile network
	 */
	ThirdG("3G"),
	/**
	 * Fourth generation mobile network
	 */
	LTE("4G");
	/**
	 * Display names differ from the constant names for ThirdG ("3G") and LTE ("4G"), so use
	 * getDisplayName(), not name(), for shown text.
	 */
	private String displayName;

	private ConnectionType(String display)
	{
		this.displayName = display;
	}

	/**
	 * Return display name for this connection type.
	 */
	public String getDisplayName() {

		return this.displayName;
	}
}
