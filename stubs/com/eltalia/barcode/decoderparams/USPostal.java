// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.USPostal (the device SDK is not served here):
// the reader's settings for this symbology (ReaderManager.Set_Symbology / Get_Symbology).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.Enable_State;

public class USPostal extends SymbologyParams
{
	public Enable_State enablePlanet;
	public Enable_State enablePostnet;
	public Enable_State transmitCheckDigit;
}
