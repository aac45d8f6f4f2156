/*
 * Builds the scanner settings for one barcode symbology from a SmartCollection and exposes them
 * through getters and setters. The constructor fixes the symbology first. applyConfigString then
 * switches on that symbology's ordinal and reads a fixed set of positions from the collection,
 * each with its own fallback value. Code values are turned into the config enums through their
 * getForMclCode lookups. Most branches begin with fillRedundancyRangeMinMax, which fills the four
 * common settings from positions 0 to 3, and then read their own settings from position 4 onward.
 * Fields a branch does not touch keep their earlier value, and the is... helpers turn the nullable
 * fields into plain booleans.
 */
package com.evdazo.android.common.util.scanner;

import android.util.Log;

import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.scanner.config.CheckDigit;
import com.evdazo.android.common.util.scanner.config.CheckDigitVerify;
import com.evdazo.android.common.util.scanner.config.Direction;
import com.evdazo.android.common.util.scanner.config.EanIdentifier;
import com.evdazo.android.common.util.scanner.config.MSICheckDigitNumber;
import com.evdazo.android.common.util.scanner.config.OCRFont;
import com.evdazo.android.common.util.scanner.config.Range;
import com.evdazo.android.common.util.scanner.config.Redundancy;
import com.evdazo.android.common.util.scanner.config.Standard2Of5Format;
import com.evdazo.android.common.util.scanner.config.StartStopChar;
import com.evdazo.android.common.util.scanner.config.StartStopCharOption;
import com.evdazo.android.common.util.scanner.config.TelepenFormat;
import com.evdazo.android.common.util.scanner.config.UCCLinkMode;
import com.evdazo.android.common.util.scanner.config.UPCPreamble;
import com.evdazo.android.common.util.scanner.config.UpcEanSupplemental;

/**
 * The class holds all the parameters used to configure barcode symbology
 */
public class ScannerSymbologyConfig {

    /**
     * Starts as NO, so isRedundancyEnabled reports false for a symbology whose branch never calls
     * fillRedundancyRangeMinMax. That helper replaces this value with whatever
     * Redundancy.getForMclCode returns.
     */
    private Redundancy redundancy = Redundancy.NO;
    /**
     * Range, minLength and maxLength stay null for branches that skip fillRedundancyRangeMinMax.
     * maxLength can also be null after that call, because its fallback is passed through
     * unchanged.
     */
    private Range range;
    private Integer minLength;
    private Integer maxLength;

    /**
     * Fields from here on are set only by the branches that read them. Their wrapper types let
     * null stand for a setting no branch has filled, which is distinct from false or 0.
     */
    private StartStopCharOption startStopCharOption;
    private CheckDigit checkDigit;
    /**
     * The MSI check digit count is an enum looked up from a code. The Code 11 count below is kept
     * as the raw Integer read from position 4, with fallback 0.
     */
    private MSICheckDigitNumber msi_checkDigitNumber;
    private Integer code11_checkDigitNumber;
    private Boolean checkDigitReport;
    private CheckDigitVerify checkDigitVerify;
    private Integer redundancyLevel;
    private Boolean convertToCode32;
    private Boolean code32Prefix;
    private Boolean convertToEAN13;
    private Boolean convertToUpcA;

    private Boolean codabar_clsiFormatting;
    private Boolean codabar_notisFormatting;

    private EanIdentifier code128_eanIdentifier;
    private Boolean code128_cip128State;
    /**
     * Kept as the raw string read from the collection, with fallback "N", and never converted to
     * an enum.
     */
    private String code128_fnc1Separator;
    private Boolean code128_eanSubType;
    private Boolean code128_isbtSubType;

    private Boolean code39_fullAsciiConversion;
    private StartStopChar code39_startStopChar;

    private UCCLinkMode compositeAB_uccLinkMode;

    private Boolean maxiCode_carrierMsgOnly;

    private OCRFont ocr_font;
    private String ocr_templatePattern;
    /**
     * The OCR group characters come from safeGetChar with a null fallback.
     */
    private Character ocr_groupGCharacter;
    private Character ocr_groupHCharacter;
    private String ocr_checksumCharacters;
    private Direction ocr_direction;

    private Boolean pdf_macroPDF;
    private Boolean pdf_controlHeader;
    private Boolean pdf_fileName;
    private Boolean pdf_segmentCount;
    private Boolean pdf_timeStamp;
    private Boolean pdf_sender;
    private Boolean pdf_address;
    private Boolean pdf_fileSize;
    private Boolean pdf_checkSum;

    private Standard2Of5Format standard2Of5Format;

    private TelepenFormat telepenFormat;

    private UPCPreamble upc_Preamble;
    /**
     * Never read from the collection. applyConfigString derives it from upc_Preamble in the shared
     * UPC branch.
     */
    private Boolean upc_transmitNumberSystem;

    /**
     * applyConfigString reads none of the upcEan fields, so they stay null until a caller uses
     * their setters. isSup2Enabled and isSup5Enabled report false while upcEan_supplemental is
     * null.
     */
    private UpcEanSupplemental upcEan_supplemental;
    private Integer upcEan_supplementalValidationNumber;
    private Integer upcEan_security;
    private Boolean upcEan_linear;
    private Boolean upcEan_bookland;
    private Boolean upcEan_coupon;

    /**
     * Final and set once in the constructor. Its ordinal picks the branch that applyConfigString
     * runs, every time that method is called.
     */
    private final ScannerSymbology symbology;

    public ScannerSymbologyConfig(final ScannerSymbology symbology,
                                  final SmartCollection config) {
        // Must be assigned before applyConfigString runs, because that method calls
        // symbology.ordinal(). A null symbology fails there with a NullPointerException.
        this.symbology = symbology;
        applyConfigString(config);
    }

    public ScannerSymbologyConfig(final ScannerSymbology symbology) {
        // Delegates to the main constructor with a SmartCollection built from an empty string, so
        // the same ordinal branch of applyConfigString runs for this symbology.
        this(symbology, new SmartCollection(""));
    }

    /**
     * Reads the symbology specific settings from the given collection.
     * Symbologies without a known configuration are logged and ignored.
     *
     * @param config
     */
    public void applyConfigString(final SmartCollection config) {
        // cases are ordinals of ScannerSymbology
        switch (symbology.ordinal()) {
            // Because matching is by ordinal, inserting, removing or reordering constants in
            // ScannerSymbology sends a symbology to a different branch or to default without any
            // error. Here the null redundancy becomes "Y" inside fillRedundancyRangeMinMax and the
            // max fallback is 3750.
            case 25:
                fillRedundancyRangeMinMax(null, "V", 0, 3750, config);
                break;
            case 8:
                // This is the usual pattern: common settings at positions 0 to 3, then branch
                // settings from 4. When every fallback applies, this gives redundancy "Y", range
                // "V", min 0, max 55 and redundancyLevel 3.
                fillRedundancyRangeMinMax("Y", "V", 0, 55, config);
                // The start/stop option and the check digit are codes at positions 4 and 5, both
                // with fallback "N", mapped through getForMclCode.
                setStartStopCharOption(StartStopCharOption.getForMclCode(config.safeGetString(5, 4, "N")));
                setCheckDigit(CheckDigit.getForMclCode(config.safeGetString(5, 5, "N")));
                setCodabar_clsiFormatting(config.safeGetBoolean(5, 6, false));
                setCodabar_notisFormatting(config.safeGetBoolean(5, 7, false));
                setRedundancyLevel(config.safeGetInt(5, 8, 3));
                break;
            case 24:
                // The max length fallback is 0 here, not a positive bound.
                fillRedundancyRangeMinMax(null, "V", 0, 0, config);
                break;
            case 11:
                fillRedundancyRangeMinMax("Y", "V", 0, 80, config);
                setCode11_checkDigitNumber(config.safeGetInt(5, 4, 0));
                setCheckDigitReport(config.safeGetBoolean(5, 5, false));
                // The fallback is null rather than the 3 used by most branches, so redundancyLevel
                // stays null when the collection supplies nothing for position 6.
                setRedundancyLevel(config.safeGetInt(5, 6, null));
                break;
            case 9:
                fillRedundancyRangeMinMax("Y", "V", 0, 63, config);
                // Ordinals 9 and 15 read the same positions with the same fallbacks. The only
                // difference is the eanSubType fallback: false here, true in the next branch.
                setCode128_eanIdentifier(EanIdentifier.getForMclCode(config.safeGetString(5, 4, "N")));
                setCode128_cip128State(config.safeGetBoolean(5, 5, false));
                setCode128_fnc1Separator(config.safeGetString(5, 6, "N"));
                setCode128_eanSubType(config.safeGetBoolean(5, 7, false));
                setCode128_isbtSubType(config.safeGetBoolean(5, 8, false));
                setRedundancyLevel(config.safeGetInt(5, 9, 3));
                break;
            case 15:
                fillRedundancyRangeMinMax("Y", "V", 0, 63, config);
                setCode128_eanIdentifier(EanIdentifier.getForMclCode(config.safeGetString(5, 4, "N")));
                setCode128_cip128State(config.safeGetBoolean(5, 5, false));
                setCode128_fnc1Separator(config.safeGetString(5, 6, "N"));
                // The fallback is true, the one point where this branch differs from ordinal 9.
                setCode128_eanSubType(config.safeGetBoolean(5, 7, true));
                setCode128_isbtSubType(config.safeGetBoolean(5, 8, false));
                setRedundancyLevel(config.safeGetInt(5, 9, 3));
                break;
            case 7:
                fillRedundancyRangeMinMax("Y", "V", 0, 40, config);
                // The check digit fallback is "Y", whereas the other branches that read a
                // CheckDigit fall back to "N".
                setCheckDigit(CheckDigit.getForMclCode(config.safeGetString(5, 4, "Y")));
                setCode39_fullAsciiConversion(config.safeGetBoolean(5, 5, false));
                setStartStopCharOption(StartStopCharOption.getForMclCode(config.safeGetString(5, 6, "N")));
                setCode39_startStopChar(StartStopChar.getForMclCode(config.safeGetString(5, 7, "*")));
                setConvertToCode32(config.safeGetBoolean(5, 8, false));
                setCode32Prefix(config.safeGetBoolean(5, 9, false));
                // The two Code 32 flags take positions 8 and 9, which pushes redundancyLevel to
                // position 10.
                setRedundancyLevel(config.safeGetInt(5, 10, 3));
                break;
            case 13:
                // With all four fallbacks null, this gives redundancy "Y", range "V" and min 0,
                // while maxLength falls back to null.
                fillRedundancyRangeMinMax(null, null, null, null, config);
                break;
            case 10:
                fillRedundancyRangeMinMax("Y", "V", 0, 63, config);
                setRedundancyLevel(config.safeGetInt(5, 4, 3));
                break;
            case 29:
                // There is no common block, so redundancy keeps its earlier value (NO on a fresh
                // object) and range, min and max stay null. The link mode code is read from
                // position 0.
                setCompositeAB_uccLinkMode(UCCLinkMode.getForMclCode(config.safeGetString(5, 0, "N")));
                break;
            case 18:
                fillRedundancyRangeMinMax("Y", "V", 0, 1500, config);
                break;
            case 3:
                // Ordinals 3 and 33 read only the check digit report flag, at position 0, with
                // fallback true. Ordinal 4 reads the same flag and adds one more.
                setCheckDigitReport(config.safeGetBoolean(5, 0, true));
                break;
            case 4:
                setCheckDigitReport(config.safeGetBoolean(5, 0, true));
                // Position 1 holds the EAN-13 conversion flag for ordinal 4, with fallback false.
                setConvertToEAN13(config.safeGetBoolean(5, 1, false));
                break;
            case 6:
                fillRedundancyRangeMinMax("Y", "V", 0, 55, config);
                setCheckDigit(CheckDigit.getForMclCode(config.safeGetString(5, 4, "N")));
                setCheckDigitReport(config.safeGetBoolean(5, 5, false));
                // The verify mode is a separate enum from the CheckDigit read at position 4, and
                // it also falls back to "N".
                setCheckDigitVerify(CheckDigitVerify.getForMclCode(config.safeGetString(5, 6, "N")));
                setConvertToEAN13(config.safeGetBoolean(5, 7, false));
                setRedundancyLevel(config.safeGetInt(5, 8, 3));
                break;
            case 23:
                fillRedundancyRangeMinMax("Y", "V", 0, 80, config);
                setRedundancyLevel(config.safeGetInt(5, 4, 3));
                break;
            case 17:
                fillRedundancyRangeMinMax("Y", "V", 0, 150, config);
                // The fallback is null, so isRedundancyEnabled and the other helpers are
                // unaffected and this flag may stay null.
                setMaxiCode_carrierMsgOnly(config.safeGetBoolean(5, 4, null));
                break;
            case 20:
                fillRedundancyRangeMinMax("Y", "V", 0, 2750, config);
                break;
            case 12:
                fillRedundancyRangeMinMax("Y", "V", 0, 48, config);
                // The MSI check digit number is a code string with fallback "1", not an Integer
                // like the Code 11 count.
                setMsi_checkDigitNumber(MSICheckDigitNumber.getForMclCode(config.safeGetString(5, 4, "1")));
                setCheckDigitReport(config.safeGetBoolean(5, 5, true));
                setRedundancyLevel(config.safeGetInt(5, 6, 3));
                break;
            case 26:
                // The OCR branch has no common block and every fallback is null. Font and
                // direction pass the code they read, possibly null, to their getForMclCode
                // lookups.
                setOcr_font(OCRFont.getForMclCode(config.safeGetString(5, 0, null)));
                setOcr_templatePattern(config.safeGetString(5, 1, null));
                setOcr_groupGCharacter(config.safeGetChar(5, 2, null));
                setOcr_groupHCharacter(config.safeGetChar(5, 3, null));
                setOcr_checksumCharacters(config.safeGetString(5, 4, null));
                setOcr_direction(Direction.getForMclCode(config.safeGetString(5, 5, null)));
                break;
            case 14:
                fillRedundancyRangeMinMax("Y", "V", 0, 2710, config);
                // The nine PDF flags, at positions 0 to 8, all have a null fallback, so each one
                // stays null rather than false when the collection gives nothing.
                setPdf_macroPDF(config.safeGetBoolean(5, 0, null));
                setPdf_controlHeader(config.safeGetBoolean(5, 1, null));
                setPdf_fileName(config.safeGetBoolean(5, 2, null));
                setPdf_segmentCount(config.safeGetBoolean(5, 3, null));
                setPdf_timeStamp(config.safeGetBoolean(5, 4, null));
                setPdf_sender(config.safeGetBoolean(5, 5, null));
                setPdf_address(config.safeGetBoolean(5, 6, null));
                setPdf_fileSize(config.safeGetBoolean(5, 7, null));
                setPdf_checkSum(config.safeGetBoolean(5, 8, null));
                break;
            case 21:
                fillRedundancyRangeMinMax("Y", "V", 0, 80, config);
                // The check digit report falls back to true here, and redundancyLevel follows at
                // position 5.
                setCheckDigitReport(config.safeGetBoolean(5, 4, true));
                setRedundancyLevel(config.safeGetInt(5, 5, 3));
                break;
            case 33:
                setCheckDigitReport(config.safeGetBoolean(5, 0, true));
                break;
            case 19:
                fillRedundancyRangeMinMax("Y", "V", 0, 3500, config);
                break;
            case 28:
                fillRedundancyRangeMinMax("Y", "V", 0, 80, config);
                break;
            case 5:
                fillRedundancyRangeMinMax("Y", "V", 0, 55, config);
                setCheckDigit(CheckDigit.getForMclCode(config.safeGetString(5, 4, "N")));
                // The format code falls back to "I".
                setStandard2Of5Format(Standard2Of5Format.getForMclCode(config.safeGetString(5, 5, "I")));
                setRedundancyLevel(config.safeGetInt(5, 6, 3));
                break;
            case 22:
                // This is the only read that uses the two-argument safeGetString, with no position
                // index.
                setTelepenFormat(TelepenFormat.getForMclCode(config.safeGetString(5, "A")));
                break;
            case 0:
                // Ordinal 0 sets convertToEAN13 from position 2, then continues into the shared
                // UPC block, which reads position 2 again for convertToUpcA. Ordinals 1 and 2
                // leave convertToEAN13 untouched.
                setConvertToEAN13(config.safeGetBoolean(5, 2, false));
                // falls through to the shared UPC settings
            case 1:
            case 2:
                setCheckDigitReport(config.safeGetBoolean(5, 0, true));
                // The preamble code falls back to "S".
                setUpc_Preamble(UPCPreamble.getForMclCode(config.safeGetString(5, 1, "S")));
                setConvertToUpcA(config.safeGetBoolean(5, 2, false));
                // Must come after setUpc_Preamble, because it reads the field just set. The
                // comparison is by reference: NO_PREAMBLE gives false, and any other value,
                // including null, gives true.
                setUpc_transmitNumberSystem(
                        getUpc_Preamble() != UPCPreamble.NO_PREAMBLE);
                break;
            case 49:
                // The range fallback is "R" instead of "V", and the max fallback is the largest
                // int.
                fillRedundancyRangeMinMax(null, "R", 0, Integer.MAX_VALUE, config);
                break;
            default:
                // Unknown ordinals only log a warning. No exception is thrown, and every field
                // keeps its previous value.
                Log.w("MclDroidJava", "PCS - SCAN: unsupported symbology config received '" + symbology + "'. Ignoring");
                break;
        }
    }


    /**
     * Fills the four common settings from positions 0 to 3. A null default for redundancy becomes
     * "Y", for range "V" and for min 0, but the max default is passed on as given. Example:
     * ordinal 25 passes (null, "V", 0, 3750), which falls back to "Y", "V", 0 and 3750.
     */
    private void fillRedundancyRangeMinMax(final String defaultRedundancy,
                                           final String defaultRange, final Integer defaultMin,
                                           final Integer defaultMax,
                                           final SmartCollection config) {
        setRedundancy(Redundancy.getForMclCode(config.safeGetString(5, 0, defaultRedundancy == null ? "Y" : defaultRedundancy)));
        setRange(Range.getForMclCode(config.safeGetString(5, 1, defaultRange == null ? "V" : defaultRange)));
        setMinLength(config.safeGetInt(5, 2, defaultMin == null ? 0 : defaultMin));
        // maxLength gets no null substitution, so a null defaultMax can leave it null.
        setMaxLength(config.safeGetInt(5, 3, defaultMax));
    }

    /**
     * Configuration parameters common to all symbologies
     */
    public Redundancy getRedundancy() {
        return redundancy;
    }

    public void setRedundancy(final Redundancy redundancy) {
        // Null is accepted; isRedundancyEnabled treats it like NO.
        this.redundancy = redundancy;
    }
    public boolean isRedundancyEnabled() {
        // Returns true only for a non-null value other than NO. Example: a fresh config for
        // ordinal 29 still holds NO, so this returns false.
        return redundancy != null && redundancy != Redundancy.NO;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(final Range range) {
        this.range = range;
    }

    public Integer getMinLength() {
        // Null for symbologies whose branch skips the common block.
        return minLength;
    }

    public void setMinLength(final Integer minLength) {
        this.minLength = minLength;
    }

    public Integer getMaxLength() {
        // May be null even after the common block, as for ordinal 13, or 0, as for ordinal 24.
        return maxLength;
    }

    public void setMaxLength(final Integer maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Configuration parameters specific to some symbologies
     */
    public StartStopCharOption getStartStopCharOption() {
        return startStopCharOption;
    }

    public void setStartStopCharOption(
            final StartStopCharOption startStopCharOption) {
        this.startStopCharOption = startStopCharOption;
    }

    public CheckDigit getCheckDigit() {
        return checkDigit;
    }

    public void setCheckDigit(final CheckDigit checkDigit) {
        this.checkDigit = checkDigit;
    }

    public Integer getCode11_checkDigitNumber() {
        return code11_checkDigitNumber;
    }

    public void setCode11_checkDigitNumber(final Integer checkDigitNumber) {
        this.code11_checkDigitNumber = checkDigitNumber;
    }

    public MSICheckDigitNumber getMsi_checkDigitNumber() {
        return msi_checkDigitNumber;
    }

    public void setMsi_checkDigitNumber(
            final MSICheckDigitNumber msiCheckDigitNumber) {
        this.msi_checkDigitNumber = msiCheckDigitNumber;
    }

    public Boolean getCheckDigitReport() {
        return checkDigitReport;
    }

    public void setCheckDigitReport(final Boolean checkDigitReport) {
        this.checkDigitReport = checkDigitReport;
    }

    public CheckDigitVerify getCheckDigitVerify() {
        return checkDigitVerify;
    }

    public void setCheckDigitVerify(
            final CheckDigitVerify checkDigitVerify) {
        this.checkDigitVerify = checkDigitVerify;
    }

    public Integer getRedundancyLevel() {
        // Null unless the branch reads a level. Most branches fall back to 3, but ordinal 11 falls
        // back to null.
        return redundancyLevel;
    }

    public void setRedundancyLevel(final Integer redundancyLevel) {
        this.redundancyLevel = redundancyLevel;
    }

    public Boolean getConvertToCode32() {
        return convertToCode32;
    }

    public void setConvertToCode32(final Boolean convertToCode32) {
        this.convertToCode32 = convertToCode32;
    }

    public Boolean getCode32Prefix() {
        return code32Prefix;
    }

    public void setCode32Prefix(final Boolean code32Prefix) {
        this.code32Prefix = code32Prefix;
    }

    public Boolean getConvertToEAN13() {
        return convertToEAN13;
    }

    public boolean isConvertToEAN13() {
        // A null-safe read. Null counts as false, which avoids the NullPointerException that
        // unboxing a null getConvertToEAN13() would throw.
        return convertToEAN13 != null && convertToEAN13;
    }

    public void setConvertToEAN13(final Boolean convertToEAN13) {
        this.convertToEAN13 = convertToEAN13;
    }

    public Boolean getConvertToUpcA() {
        return convertToUpcA;
    }

    public boolean isConvertToUpcA() {
        // A null-safe read with the same null-as-false rule as isConvertToEAN13.
        return convertToUpcA != null && convertToUpcA;
    }

    public void setConvertToUpcA(final Boolean convertToUpcA) {
        this.convertToUpcA = convertToUpcA;
    }

    public Boolean getCodabar_clsiFormatting() {
        return codabar_clsiFormatting;
    }

    public void setCodabar_clsiFormatting(
            final Boolean codabarClsiFormatting) {
        this.codabar_clsiFormatting = codabarClsiFormatting;
    }

    public Boolean getCodabar_notisFormatting() {
        return codabar_notisFormatting;
    }

    public void setCodabar_notisFormatting(
            final Boolean codabarNotisFormatting) {
        this.codabar_notisFormatting = codabarNotisFormatting;
    }

    public EanIdentifier getCode128_eanIdentifier() {
        return code128_eanIdentifier;
    }

    public void setCode128_eanIdentifier(
            final EanIdentifier code128EanIdentifier) {
        // Shared by ordinals 9 and 15, both of which read it from position 4 with fallback "N".
        this.code128_eanIdentifier = code128EanIdentifier;
    }

    public Boolean getCode128_cip128State() {
        return code128_cip128State;
    }

    public void setCode128_cip128State(final Boolean code128Cip128State) {
        this.code128_cip128State = code128Cip128State;
    }

    public String getCode128_fnc1Separator() {
        return code128_fnc1Separator;
    }

    public void setCode128_fnc1Separator(final String code128Fnc1Separator) {
        this.code128_fnc1Separator = code128Fnc1Separator;
    }

    public Boolean getCode128_eanSubType() {
        return code128_eanSubType;
    }

    public void setCode128_eanSubType(final Boolean code128EanSubType) {
        this.code128_eanSubType = code128EanSubType;
    }

    public Boolean getCode128_isbtSubType() {
        return code128_isbtSubType;
    }

    public void setCode128_isbtSubType(final Boolean code128IsbtSubType) {
        this.code128_isbtSubType = code128IsbtSubType;
    }

    public Boolean getCode39_fullAsciiConversion() {
        return code39_fullAsciiConversion;
    }

    public void setCode39_fullAsciiConversion(
            final Boolean code39FullAsciiConversion) {
        this.code39_fullAsciiConversion = code39FullAsciiConversion;
    }

    public StartStopChar getCode39_startStopChar() {
        return code39_startStopChar;
    }

    public void setCode39_startStopChar(final StartStopChar code39StartStopChar) {
        this.code39_startStopChar = code39StartStopChar;
    }

    public UCCLinkMode getCompositeAB_uccLinkMode() {
        return compositeAB_uccLinkMode;
    }

    public void setCompositeAB_uccLinkMode(
            final UCCLinkMode compositeABUccLinkMode) {
        this.compositeAB_uccLinkMode = compositeABUccLinkMode;
    }

    public Boolean getMaxiCode_carrierMsgOnly() {
        return maxiCode_carrierMsgOnly;
    }

    public void setMaxiCode_carrierMsgOnly(
            final Boolean maxiCodeCarrierMsgOnly) {
        this.maxiCode_carrierMsgOnly = maxiCodeCarrierMsgOnly;
    }

    public OCRFont getOcr_font() {
        return ocr_font;
    }

    public void setOcr_font(final OCRFont ocrFont) {
        this.ocr_font = ocrFont;
    }

    public String getOcr_templatePattern() {
        return ocr_templatePattern;
    }

    public void setOcr_templatePattern(final String ocrTemplatePattern) {
        this.ocr_templatePattern = ocrTemplatePattern;
    }

    public Character getOcr_groupGCharacter() {
        return ocr_groupGCharacter;
    }

    public void setOcr_groupGCharacter(final Character ocrGroupGCharacter) {
        this.ocr_groupGCharacter = ocrGroupGCharacter;
    }

    public Character getOcr_groupHCharacter() {
        return ocr_groupHCharacter;
    }

    public void setOcr_groupHCharacter(final Character ocrGroupHCharacter) {
        this.ocr_groupHCharacter = ocrGroupHCharacter;
    }

    public String getOcr_checksumCharacters() {
        return ocr_checksumCharacters;
    }

    public void setOcr_checksumCharacters(
            final String ocrChecksumCharacters) {
        this.ocr_checksumCharacters = ocrChecksumCharacters;
    }

    public Direction getOcr_direction() {
        return ocr_direction;
    }

    public void setOcr_direction(final Direction ocrDirection) {
        this.ocr_direction = ocrDirection;
    }

    public Boolean getPdf_macroPDF() {
        return pdf_macroPDF;
    }

    public void setPdf_macroPDF(final Boolean pdfMacroPDF) {
        this.pdf_macroPDF = pdfMacroPDF;
    }

    public Boolean getPdf_controlHeader() {
        return pdf_controlHeader;
    }

    public void setPdf_controlHeader(final Boolean pdfControlHeader) {
        this.pdf_controlHeader = pdfControlHeader;
    }

    public Boolean getPdf_fileName() {
        return pdf_fileName;
    }

    public void setPdf_fileName(final Boolean pdfFileName) {
        this.pdf_fileName = pdfFileName;
    }

    public Boolean getPdf_segmentCount() {
        return pdf_segmentCount;
    }

    public void setPdf_segmentCount(final Boolean pdfSegmentCount) {
        this.pdf_segmentCount = pdfSegmentCount;
    }

    public Boolean getPdf_timeStamp() {
        return pdf_timeStamp;
    }

    public void setPdf_timeStamp(final Boolean pdfTimeStamp) {
        this.pdf_timeStamp = pdfTimeStamp;
    }

    public Boolean getPdf_sender() {
        return pdf_sender;
    }

    public void setPdf_sender(final Boolean pdfSender) {
        this.pdf_sender = pdfSender;
    }

    public Boolean getPdf_address() {
        return pdf_address;
    }

    public void setPdf_address(final Boolean pdfAddress) {
        this.pdf_address = pdfAddress;
    }

    public Boolean getPdf_fileSize() {
        return pdf_fileSize;
    }

    public void setPdf_fileSize(final Boolean pdfFileSize) {
        this.pdf_fileSize = pdfFileSize;
    }

    public Boolean getPdf_checkSum() {
        return pdf_checkSum;
    }

    public void setPdf_checkSum(final Boolean pdfCheckSum) {
        this.pdf_checkSum = pdfCheckSum;
    }

    public Standard2Of5Format getStandard2Of5Format() {
        return standard2Of5Format;
    }

    public void setStandard2Of5Format(
            final Standard2Of5Format std2Of5Format) {
        this.standard2Of5Format = std2Of5Format;
    }

    public TelepenFormat getTelepenFormat() {
        return telepenFormat;
    }

    public void setTelepenFormat(final TelepenFormat telepenFormat) {
        this.telepenFormat = telepenFormat;
    }

    public UPCPreamble getUpc_Preamble() {
        return upc_Preamble;
    }

    public void setUpc_Preamble(final UPCPreamble upcPreamble) {
        // Setting the preamble here does not recompute upc_transmitNumberSystem; only
        // applyConfigString derives that value.
        this.upc_Preamble = upcPreamble;
    }

    public Boolean getUpc_transmitNumberSystem() {
        // Null for every symbology outside the shared UPC branch of ordinals 0, 1 and 2.
        return upc_transmitNumberSystem;
    }

    public void setUpc_transmitNumberSystem(
            final Boolean upcTransmitNumberSystem) {
        this.upc_transmitNumberSystem = upcTransmitNumberSystem;
    }

    public UpcEanSupplemental getUpcEan_supplemental() {
        return upcEan_supplemental;
    }

    public void setUpcEan_supplemental(
            final UpcEanSupplemental upcEanSupplemental) {
        this.upcEan_supplemental = upcEanSupplemental;
    }

    public Integer getUpcEan_supplementalValidationNumber() {
        return upcEan_supplementalValidationNumber;
    }

    public void setUpcEan_supplementalValidationNumber(
            final Integer upcEanSupplementalValidationNumber) {
        this.upcEan_supplementalValidationNumber = upcEanSupplementalValidationNumber;
    }

    public Integer getUpcEan_security() {
        return upcEan_security;
    }

    public void setUpcEan_security(final Integer upcEanSecurity) {
        this.upcEan_security = upcEanSecurity;
    }

    public Boolean getUpcEan_linear() {
        return upcEan_linear;
    }

    public void setUpcEan_linear(final Boolean upcEanLinear) {
        this.upcEan_linear = upcEanLinear;
    }

    public Boolean getUpcEan_bookland() {
        return upcEan_bookland;
    }

    public void setUpcEan_bookland(final Boolean upcEanBookland) {
        this.upcEan_bookland = upcEanBookland;
    }

    public Boolean getUpcEan_coupon() {
        return upcEan_coupon;
    }

    public void setUpcEan_coupon(final Boolean upcEanCoupon) {
        this.upcEan_coupon = upcEanCoupon;
    }

    // convenience
    public boolean isSup2Enabled() {
        // True for SUPPLEMENTAL_2 and SUPPLEMENTAL_2_PLUS_5. The combined value makes this helper
        // and isSup5Enabled both true, and null makes both false.
        return upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_2 || upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5;
    }

    public boolean isSup5Enabled() {
        // True for SUPPLEMENTAL_5 and SUPPLEMENTAL_2_PLUS_5, and false for null or any other
        // value.
        return upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_5 || upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5;
    }

    public boolean isCheckDigitReport() {
        // A null-safe read of the nullable flag. Null counts as false, and the getter is called
        // twice, once for the null check and once to unbox.
        return getCheckDigitReport() != null && getCheckDigitReport();
    }

    public ScannerSymbology getSymbology() {
        // Returns the symbology fixed at construction, which is the one that chose the
        // applyConfigString branch.
        return symbology;
    }
}
