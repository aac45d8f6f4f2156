// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.UpcA (the device SDK is not served here):
// the reader's settings for this symbology (ReaderManager.Set_Symbology / Get_Symbology).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.Preamble;

public class UpcA extends SymbologyParams
{
	public Enable_State enable;
	public Enable_State transmitCheckDigit;
	public Preamble transmitSystemNumber;
	public Enable_State convertToEan13;
	public AddonsType addon2;
	public AddonsType addon5;
}
