// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.SecurityLevel (the device SDK is not served here):
// the reader's decode security level.
package com.eltalia.barcode.decoder;

public enum SecurityLevel
{
	One, Two, Three, NotSupport
}
