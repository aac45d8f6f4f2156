// Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.printer.discovery.DiscoveryHandler: receives the printers a
// discovery finds (as com.zebra.sdk.btleComm.BluetoothLeDiscoverer calls it).
package com.zebra.sdk.printer.discovery;

public interface DiscoveryHandler {
    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
