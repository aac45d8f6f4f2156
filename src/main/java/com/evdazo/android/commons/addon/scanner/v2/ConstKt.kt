/*
 * Collects 42 ScannerConst values into one top-level array. JvmName sets the Java facade class to
 * ConstKt, so Java code reads the array through ConstKt.getALL_SYMBOLOGIES().
 */
@file:JvmName("ConstKt")

package com.evdazo.android.commons.addon.scanner.v2

/**
 * As a top-level val, the array is built once when ConstKt initializes, and every caller gets that
 * same instance; its element type follows ScannerConst's declarations.
 */
val ALL_SYMBOLOGIES = arrayOf(
		ScannerConst.UPC_A, ScannerConst.UPC_E0,
		ScannerConst.UPC_E1, ScannerConst.EAN_13, ScannerConst.EAN_8, ScannerConst.Standard2Of5,
		ScannerConst.Interleaved2Of5, ScannerConst.Code39, ScannerConst.Codabar, ScannerConst.Code128,
		ScannerConst.Code93, ScannerConst.Code11, ScannerConst.MSI, ScannerConst.Code49, ScannerConst.PDF417,
		ScannerConst.UCC_EAN128, ScannerConst.Trioptic39, ScannerConst.Maxicode, ScannerConst.Datamatrix,
		ScannerConst.QRCode, ScannerConst.Micro_PDF, ScannerConst.Plessey, ScannerConst.Telepen,
		ScannerConst.Matrix2Of5, ScannerConst.Codablock, ScannerConst.Aztec, ScannerConst.TCIFLinkedCode39,
		ScannerConst.RSS, ScannerConst.CompositeAB, ScannerConst.CompositeC, ScannerConst.MicroQRCode,
		ScannerConst.IATA, ScannerConst.Postnet, ScannerConst.BritishPostal, ScannerConst.CanadianPostal,
		ScannerConst.DutchPostal, ScannerConst.JapanPostal, ScannerConst.AustalianPostal, ScannerConst.RSS14,
		ScannerConst.RSSLimited, ScannerConst.RSSExpanded, ScannerConst.Dotcode
)
