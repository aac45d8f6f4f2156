// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.ClResult (the device SDK is not served here):
// the result of a reader call.
package com.eltalia.barcode.decoder;

public enum ClResult
{
	S_OK, S_ERR
}
