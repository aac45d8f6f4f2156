// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.TransmitCodeIDType (the device SDK is not served here):
// the code ID character sent with the data.
package com.eltalia.barcode.decoder;

public enum TransmitCodeIDType
{
	None
}
