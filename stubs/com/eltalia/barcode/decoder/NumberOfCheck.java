// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.NumberOfCheck (the device SDK is not served here):
// the number of Code 11 check digits.
package com.eltalia.barcode.decoder;

public enum NumberOfCheck
{
	One, Two, NotSupport
}
