// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.BeepType (the device SDK is not served here):
// the reader's beep on a good read.
package com.eltalia.barcode.decoder;

public enum BeepType
{
	Mute
}
