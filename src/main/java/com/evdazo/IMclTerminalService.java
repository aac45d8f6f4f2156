package com.evdazo;

/**
 * Terminal service abstracts terminal hardware and software information
 * collection.
 *
 *
 */
public interface IMclTerminalService {
    /**
     * Returns term serial number.
     *
     * @return serial number
     */
    String GetESN();

    /**
     * Returns User serial number.
     *
     * @return user serial number
     */
    String GetUSN();

    /**
     * Returns predefined terminal bluetooth MAC address.
     *
     * @return Terminal Bluetooth MAC address.
     */
    String GetBluetoothMacAddress();

    /**
     * Returns predefined terminal wifi MAC address.
     *
     * @return Terminal wifi MAC address.
     */
    String GetWifiMacAddress();

    /**
     * Returns current active connection type.
     * See ConnectionType
     *
     * @return connection type enum.
     */
    ConnectionType GetConnectionTypeId();

    /**
     * Returns current active connection type name.
     * See ConnectionType
     *
     * @return connection type name.
     */
    String GetConnectionTypeName();

    /**
     * Return device name.
     *
     * @return Device name.
     */
    String GetDeviceName();

    /**
     * Returns device uuid as byte array.
     *
     * @return device UUID.
     */
    byte[] GetUUID();
}
