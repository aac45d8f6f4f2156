// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.TelepenFormat (the device SDK is not served here):
// the Telepen output format.
package com.eltalia.barcode.decoder;

public enum TelepenFormat
{
	ASCII, Numeric
}
