// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.Composite (the device SDK is not served here):
// the reader's settings for this symbology (ReaderManager.Set_Symbology / Get_Symbology).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.UpcMode;

public class Composite extends SymbologyParams
{
	public Enable_State enableCc_C;
	public Enable_State enableCc_AB;
	public Enable_State enableTlc39;
	public UpcMode enableUpcMode;
}
