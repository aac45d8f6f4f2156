// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.Industrial2Of5 (the device SDK is not served here):
// the reader's settings for this symbology (ReaderManager.Set_Symbology / Get_Symbology).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.Enable_State;

public class Industrial2Of5 extends SymbologyParams
{
	public Enable_State enable;
	public Enable_State transmitCheckDigit;
	public int length1;
	public int length2;
}
