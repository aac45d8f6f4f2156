// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoderparams.UserPreference (the device SDK is not served here):
// the reader's user preferences (ReaderManager.Set_UserPreferences).
package com.eltalia.barcode.decoderparams;

import com.eltalia.barcode.decoder.AimerMode;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.SecurityLevel;
import com.eltalia.barcode.decoder.TransmitCodeIDType;

public class UserPreference
{
	public Enable_State pickListMode;
	public TransmitCodeIDType transmitCodeIdChar;
	public AimerMode aimerMode;
	public SecurityLevel securityLevel;
	public Enable_State decodingIllumination;
}
