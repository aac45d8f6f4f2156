// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.AimerMode (the device SDK is not served here):
// the reader's aimer mode.
package com.eltalia.barcode.decoder;

public enum AimerMode
{
	NotSupport
}
