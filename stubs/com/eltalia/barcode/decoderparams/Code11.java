// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.Code11 (the device SDK is not served here):
// the reader's settings for this symbology (ReaderManager.Set_Symbology / Get_Symbology).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.NumberOfCheck;

public class Code11 extends SymbologyParams
{
	public Enable_State enable;
	public NumberOfCheck numberOfCheckDigits;
	public Enable_State transmitCheckDigit;
	public int length1;
	public int length2;
}
