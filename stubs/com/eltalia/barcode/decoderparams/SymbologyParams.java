// Stand-in for the barcode reader SDK's symbology settings (the device SDK is not served here): what the
// com.eltalia.barcode.decoderparams symbology classes (Codabar, Code39, UpcA, ...) have in common, so that
// ReaderManager.Set_Symbology / Get_Symbology take any of them.
package com.eltalia.barcode.decoderparams;

public abstract class SymbologyParams
{
}
