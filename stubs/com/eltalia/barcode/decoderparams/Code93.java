// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.Code93 (the device SDK is not served here):
// the reader's settings for this symbology (ReaderManager.Set_Symbology / Get_Symbology).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.Enable_State;

public class Code93 extends SymbologyParams
{
	public Enable_State enable;
	public int length1;
	public int length2;
}
