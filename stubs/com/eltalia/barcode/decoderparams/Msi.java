// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.Msi (the device SDK is not served here):
// the reader's settings for this symbology (ReaderManager.Set_Symbology / Get_Symbology).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.DigitAlgorithm;
import com.eltalia.barcode.decoder.Enable_State;

public class Msi extends SymbologyParams
{
	public Enable_State enable;
	public Enable_State transmitCheckDigit;
	public DigitAlgorithm checkDigitAlgorithm;
	public int length1;
	public int length2;
}
