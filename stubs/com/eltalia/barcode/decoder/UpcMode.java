// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.UpcMode (the device SDK is not served here):
// how composite codes link to UPC.
package com.eltalia.barcode.decoder;

public enum UpcMode
{
	Auto, AlwaysLinksUPC, NeverLinksUPC
}
