// Stand-in for the barcode reader SDK's com.eltalia.barcode.DataFormattingCodeType (the device SDK is not served
// here): the code type a DataFormattingRule's criterion applies to.
package com.eltalia.barcode;

public enum DataFormattingCodeType
{
	None
}
