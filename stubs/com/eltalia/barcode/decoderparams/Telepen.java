// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.Telepen (the device SDK is not served here):
// the reader's settings for this symbology (ReaderManager.Set_Symbology / Get_Symbology).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.TelepenFormat;

public class Telepen extends SymbologyParams
{
	public Enable_State enable;
	public TelepenFormat format;
	public int length1;
	public int length2;
}
