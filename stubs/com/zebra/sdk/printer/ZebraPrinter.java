// Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.printer.ZebraPrinter: a printer reached through an open
// connection. The stand-in printer takes ZPL.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinter {
    private final Connection connection;

    ZebraPrinter(Connection connection) {
        this.connection = connection;
    }

    /** The printer's control language. */
    public String getPrinterControlLanguage() throws ConnectionException {
        if (!connection.isConnected()) {
            throw new ConnectionException("Connection is not open");
        }
        return "ZPL";
    }
}
