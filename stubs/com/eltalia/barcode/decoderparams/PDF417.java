// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.PDF417 (the device SDK is not served here):
// the reader's settings for this symbology (ReaderManager.Set_Symbology / Get_Symbology).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.Enable_State;

public class PDF417 extends SymbologyParams
{
	public Enable_State enable;
}
