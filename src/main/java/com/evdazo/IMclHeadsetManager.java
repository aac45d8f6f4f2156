package com.evdazo;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * This interface represent Bluetooth audio low level driver.
 *
 *
 */
public interface IMclHeadsetManager {
    /**
     * Return low battery level state
     * @return if true indicates low battery
     */
    boolean isBatteryLow();
    /**
     * Return mute level  state
     * @return if true indicates mute level
     */
    boolean isMute();
    /**
     * Add a notifier to this headset
     * @param notifier notifier
     */
    void addHeadsetNotifier(IMclHeadsetNotifier notifier);

    /**
     * Return Id of current audio source
     * @return audio source id
     */
    int getSource();

    /**
     * Return audio source name
     * @return audio source name
     */
	String getSourceName();

    /**
     * Return list of available headset
     * @return list of headset
     */
	List<BluetoothDevice> getAllHeadsets();

	/**
	 * Returns the elapsed time since the headset last changed.
	 */
	long getHeadsetChangedElapseTime();



}
