/*
 * Maps each barcode symbology to its MCL code, its MCL name and a flag saying whether it is
 * two-dimensional, and turns a code back into its constant. getScannerSymbologyForMclCode builds a
 * shared static table from code to constant on its first call and answers every later call from
 * that table. No other member reads or writes the table, so adding a constant only needs a
 * distinct code for it to be found.
 */
package com.evdazo.android.common.util.scanner;

import java.util.HashMap;
import java.util.Map;

public enum ScannerSymbology
{
	/**
	 * Codes are the lookup keys and must differ to be found apart, while names may repeat: UPC_E0
	 * and UPC_E1 both carry the name "UPCE" but have the codes "UE0" and "UE1".
	 */
	UPC_A("UPA", "UPCA", false), UPC_E0("UE0", "UPCE", false),
	UPC_E1("UE1", "UPCE", false), EAN_13("E13", "E13", false), EAN_8("EA8", "E08", false),
	Standard2Of5("D25", "D25", false), Interleaved2Of5("I25", "I25", false),
	Code39("C39", "C39", false), Codabar("COD", "CODABAR", false), Code128("128", "C128", false),
	Code93("C93", "C93", false), Code11("C11", "C11", false), MSI("MSI", "MSI", false),
	Code49("C49", "C49", false), PDF417("PDF", "PDF", true), UCC_EAN128("E128", "E128", false),
	Trioptic39("T39", "T39", false), Maxicode("MXC", "MXC", true),
	Datamatrix("DMX", "DMX", true), QRCode("QRC", "QRC", true),
	Micro_PDF("mPDF", "mPDF", true), Plessey("PLY", "PLY", false), Telepen("TLP", "TLP", false),
	Matrix2Of5("M25", "M25", true), Codablock("CBL", "CBL", true), Aztec("AZC", "AZC", true),
	OCR("OCR", "OCR", false), TCIFLinkedCode39("TLC39", "TLC39", true),
	RSS("RSS", "RSS", false), CompositeAB("CC-AB", "CC-AB", false), CompositeC("CC-C", "CC-C", false),
	MicroQRCode("mQRC", "mQRC", true), IATA("IATA", "IATA", false),
	Postnet("PSN", "PSN", false), BritishPostal("BPO", "BPO", false),
	CanadianPostal("CPO", "CPO", false), DutchPostal("DPO", "DPO", false),
	JapanPostal("JPO", "JPO", false), AustalianPostal("APO", "APO", false),
	RSS14("RSS14", "RSS14", false), RSSLimited("RSSLIM", "RSSLIM", false),
	RSSExpanded("RSSEXP", "RSSEXP", false), DotCode("DOTCODE", "DOTCODE", true),
	GS1Datamatrix("GS1DMX", "GS1DMX", true), GS1QRCode("GS1QRC", "GS1QRC", true),
	KEYBOARD("KB", "KB", false), VOICE("VO", "VO", false), UNKNOWN("UNKNOWN", "UNKNOWN", false),
	/**
	 * Dotcode repeats DotCode's code "DOTCODE" but has is2D false, and it comes later in values(),
	 * so a lookup of "DOTCODE" returns Dotcode. NONE is the only constant with an empty name.
	 */
	ISPT128("I128", "I128", false), Dotcode("DOTCODE", "DOTCODE", false), NONE("NONE", "", false);

	private String  mclCode;
	private String  mclName;
	private boolean is2D;

	/**
	 * Null until the first lookup; after that it holds one entry per distinct code.
	 */
	private static Map<String, ScannerSymbology> symbologiesPerMclCode;

	ScannerSymbology(String mclCode, String mclName, boolean is2D) {
		this.mclCode = mclCode;
		this.mclName = mclName;
		this.is2D = is2D;
	}

	/**
	 * @return Returns the mclCode.
	 */
	public String getMclCode() {
		return mclCode;
	}

	/**
	 * @return Returns the mclName.
	 */
	public String getMclName() {
		return mclName;
	}

	/**
	 * @return Returns the is2D.
	 */
	public boolean is2D() {
		return is2D;
	}

	/**
	 * Returns null for any code no constant carries, null included, since the map has no such key.
	 * Matching is case-sensitive, so "mqrc" does not find MicroQRCode.
	 */
	public static ScannerSymbology getScannerSymbologyForMclCode(String mclCode)
	{
		// Lookup table is built lazily on first use; later entries with the same code win
		if (symbologiesPerMclCode == null) {
			Map<String, ScannerSymbology> map = new HashMap<String, ScannerSymbology>();

			for (ScannerSymbology symbology : ScannerSymbology.values()) {
				map.put(symbology.getMclCode(), symbology);
			}

			symbologiesPerMclCode = map;
		}

		return symbologiesPerMclCode.get(mclCode);
	}
}
