// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.Preamble (the device SDK is not served here):
// what precedes UPC data (system number, country code).
package com.eltalia.barcode.decoder;

public enum Preamble
{
	None, SysNumOnly, SysNumAndCtyCode
}
