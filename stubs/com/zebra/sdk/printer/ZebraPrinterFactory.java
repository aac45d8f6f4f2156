// Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.printer.ZebraPrinterFactory: makes the printer behind an open
// connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {
    private ZebraPrinterFactory() {
    }

    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (connection == null || !connection.isConnected()) {
            throw new ConnectionException("Connection is not open");
        }
        return new ZebraPrinter(connection);
    }
}
