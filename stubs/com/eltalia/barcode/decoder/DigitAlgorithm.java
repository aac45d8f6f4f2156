// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.DigitAlgorithm (the device SDK is not served here):
// the MSI check digit algorithm.
package com.eltalia.barcode.decoder;

public enum DigitAlgorithm
{
	Modulo_10_11, DoubleModulo_10
}
