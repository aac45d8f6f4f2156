// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.ReaderOutputConfiguration (the device SDK is not served here):
// how the reader outputs its data: keyboard emulation, prefix and suffix put around the data.
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.KeyboardEmulationType;

public class ReaderOutputConfiguration
{
	public KeyboardEmulationType enableKeyboardEmulation;
	public Enable_State showCodeType;
	public Enable_State showCodeLen;
	public String szPrefixCode;
	public String szSuffixCode;
}
