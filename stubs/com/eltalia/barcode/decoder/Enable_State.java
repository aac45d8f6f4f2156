// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.Enable_State (the device SDK is not served here):
// a setting on or off.
package com.eltalia.barcode.decoder;

public enum Enable_State
{
	TRUE, FALSE
}
