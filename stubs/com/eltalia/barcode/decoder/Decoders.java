// Stand-in for the barcode reader SDK's com.eltalia.barcode.decoder.Decoders (the device SDK is not served here):
// which symbologies the reader decodes (ReaderManager.Set_Decoders_Status).
package com.eltalia.barcode.decoder;

public class Decoders
{
	public Enable_State enableAustrailianPostal;
	public Enable_State enableAztec;
	public Enable_State enableChinese2Of5;
	public Enable_State enableCip39;
	public Enable_State enableCodabar;
	public Enable_State enableCode11;
	public Enable_State enableCode128;
	public Enable_State enableCode39;
	public Enable_State enableCode93;
	public Enable_State enableCompositeCC_AB;
	public Enable_State enableCompositeCC_C;
	public Enable_State enableCompositeTlc39;
	public Enable_State enableDataMatrix;
	public Enable_State enableDotCode;
	public Enable_State enableDutchPostal;
	public Enable_State enableEanJan13;
	public Enable_State enableEanJan8;
	public Enable_State enableFrenchPharmacode;
	public Enable_State enableGs1128;
	public Enable_State enableGs1DataBar14;
	public Enable_State enableGs1DataBarExpanded;
	public Enable_State enableGs1DataBarLimited;
	public Enable_State enableHanxin;
	public Enable_State enableIndustrial2Of5;
	public Enable_State enableInterleaved2Of5;
	public Enable_State enableIsbt128;
	public Enable_State enableJapanPostal;
	public Enable_State enableKorean3Of5;
	public Enable_State enableLaetus;
	public Enable_State enableMRZ;
	public Enable_State enableMatrix2Of5;
	public Enable_State enableMaxiCode;
	public Enable_State enableMicroPDF417;
	public Enable_State enableMicroQR;
	public Enable_State enableMsi;
	public Enable_State enablePDF417;
	public Enable_State enablePlessey;
	public Enable_State enableQRcode;
	public Enable_State enableTelepen;
	public Enable_State enableTriopticCode39;
	public Enable_State enableUKPostal;
	public Enable_State enableUPUFICSPostal;
	public Enable_State enableUSPSPostal;
	public Enable_State enableUSPlanet;
	public Enable_State enableUSPostnet;
	public Enable_State enableUccCoupon;
	public Enable_State enableUpcA;
	public Enable_State enableUpcE;
	public Enable_State enableUpcE1;
}
