/*
 * Declares the status of an attached reader (battery, charging, connection, identity strings,
 * region, channels, antenna power and trigger mode) and setters for antenna power and trigger
 * mode. The antenna-power setter returns a boolean, while the trigger setter returns nothing.
 */
package com.evdazo.android.common.util.rfid.addon;

import com.evdazo.android.common.util.ExternalTriggerMode;

public interface IRfidAddonSystemVariable {
    int getBatteryLevel();

    boolean isCharging();

    boolean isReaderConnected();

    String getModelName();

    String getSerialNumber();

    String getFirmwareVersion();

    String getBluetoothAddress();

    String getConfiguredRegulatoryRegion();

    String[] getConfiguredChannels();

    boolean getConfiguredAntennaPower();

    boolean setConfiguredAntennaPower( boolean value);

    ExternalTriggerMode getTriggerMode();

    void setExternalTriggerMode(ExternalTriggerMode mode);
}
