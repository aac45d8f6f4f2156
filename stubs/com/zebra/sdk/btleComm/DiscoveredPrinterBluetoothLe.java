// Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.btleComm.DiscoveredPrinterBluetoothLe: a Bluetooth LE printer
// found by BluetoothLeDiscoverer (its address and name).
package com.zebra.sdk.btleComm;

import android.content.Context;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

public class DiscoveredPrinterBluetoothLe extends DiscoveredPrinter {
    public final String friendlyName;

    public DiscoveredPrinterBluetoothLe(String address, String friendlyName, Context context) {
        super(address);
        this.friendlyName = friendlyName;
    }
}
