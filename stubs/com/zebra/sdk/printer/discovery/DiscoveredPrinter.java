// Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.printer.discovery.DiscoveredPrinter: a printer found by a
// discovery, known by its address.
package com.zebra.sdk.printer.discovery;

public class DiscoveredPrinter {
    public final String address;

    public DiscoveredPrinter(String address) {
        this.address = address;
    }
}
