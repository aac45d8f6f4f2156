// Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException:
// the printer's control language could not be told.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
