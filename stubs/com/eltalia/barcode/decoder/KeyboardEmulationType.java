// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.KeyboardEmulationType (the device SDK is not served here):
// whether the reader types its data as keystrokes.
package com.eltalia.barcode.decoder;

public enum KeyboardEmulationType
{
	None
}
