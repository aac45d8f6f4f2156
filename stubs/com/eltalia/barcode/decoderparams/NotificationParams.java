// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.NotificationParams (the device SDK is not served here):
// how the reader notifies a read (ReaderManager.Set_NotificationParams).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.BeepType;

public class NotificationParams
{
	public BeepType ReaderBeep;
}
