// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.AddonsType (the device SDK is not served here):
// how the reader treats UPC/EAN add-on digits.
package com.eltalia.barcode.decoder;

public enum AddonsType
{
	IgnoresAddons, AutoDiscriminate
}
