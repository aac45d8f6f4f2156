/*
 * Holds one set of barcode-symbology reader settings as plain fields with getters and setters, and
 * flattens them to and from an Android Parcel so the set can be passed between components or
 * processes. writeToParcel emits every field in a fixed order, and the Parcel constructor reads
 * them back in that same order with no tags or lengths, so the two must always be edited together.
 * Four encodings are used: chars as ints, nullable Integers as a presence byte followed by the
 * value, nullable Booleans as one tri-state byte, and nullable Characters as an int with a
 * sentinel. CREATOR is the entry point the platform uses to rebuild an instance from a Parcel.
 */
package com.evdazo.android.commons.addon.scanner.v2;

import android.os.Parcel;
import android.os.Parcelable;

public class SymbologyConfigParcelable implements Parcelable {

    /**
     * Only this char field starts at a non-zero value ('N'). The other char fields start at '\0',
     * either explicitly or through Java's char default, and a default-constructed instance writes
     * those values as they are.
     */
    private char redundancy = 'N';
    private char range = '\0';
    /**
     * Nullable Integer fields like this one travel as a presence byte plus an int, so null
     * survives a round trip as null rather than turning into 0.
     */
    private Integer minLength;
    private Integer maxLength;
    private char startStopCharOption = '\0';
    private char checkDigit = '\0';
    /**
     * Nullable Boolean fields keep three states (null, true, false), which the parcel encoding
     * carries as the bytes 0, 1 and 2.
     */
    private Boolean checkDigitReport;
    private char checkDigitVerify = '\0';
    private Integer redundancyLevel;
    private Boolean convertToCode32;
    private Boolean code32Prefix;
    private Boolean convertToEAN13;
    private Boolean convertToUpcA;
    private Boolean codabar_clsiFormatting;
    private Boolean codabar_notisFormatting;
    private Integer code11_checkDigitNumber;
    private char code128_eanIdentifier = '\0';
    private Boolean code128_cip128State;
    /**
     * String fields are written with writeString, which accepts null, so null stays null after the
     * round trip without any presence byte.
     */
    private String code128_fnc1Separator;
    private Boolean code128_eanSubType;
    private Boolean code128_isbtSubType;
    private Boolean code39_fullAsciiConversion;
    private char code39_startStopChar = '\0';
    /**
     * Has no initializer, so it starts at '\0' through the char default, the same as the
     * explicitly initialized char fields.
     */
    private char compositeAB_uccLinkMode;
    private Boolean maxiCode_carrierMsgOnly;
    private char msi_checkDigitNumber = '\0';
    private char ocr_font = '\0';
    private String ocr_templatePattern;
    /**
     * Nullable Character: null is sent as Integer.MAX_VALUE. A char widened to int always lies
     * between 0 and 65535, so no real character can collide with that sentinel.
     */
    private Character ocr_groupGCharacter;
    private Character ocr_groupHCharacter;
    private String ocr_checksumCharacters;
    private char ocr_direction = '\0';
    private Boolean pdf_macroPDF;
    private Boolean pdf_controlHeader;
    private Boolean pdf_fileName;
    private Boolean pdf_segmentCount;
    private Boolean pdf_timeStamp;
    private Boolean pdf_sender;
    private Boolean pdf_address;
    private Boolean pdf_fileSize;
    private Boolean pdf_checkSum;
    private char standard2Of5Format = '\0';
    private char telepenFormat;
    private char upc_Preamble;
    private Boolean upc_transmitNumberSystem;
    private char upcEan_supplemental;
    private Integer upcEan_supplementalValidationNumber;
    private Integer upcEan_security;
    private Boolean upcEan_linear;
    private Boolean upcEan_bookland;
    private Boolean upcEan_coupon;

    /**
     * Leaves every field at its declared initial value: redundancy is 'N', the other chars are
     * '\0', and all boxed and String fields are null.
     */
    public SymbologyConfigParcelable() {
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. Each read must consume exactly
     * what the matching write produced, in the same order; one extra or missing read makes every
     * later field come from the wrong offset.
     */
    protected SymbologyConfigParcelable(Parcel in) {
        // Chars were written as ints, so the cast recovers them exactly. For example, 'N' goes out
        // as 78 and comes back as 'N'.
        redundancy               = (char)in.readInt();
        range                    = (char)in.readInt();

        // A zero flag means the writer sent no int after it, so the int read is skipped. Any
        // non-zero flag counts as present and the next int is read. For example, a minLength of 5
        // arrives as byte 1 followed by int 5.
        byte hasMinLenFlag       = in.readByte();
        this.minLength           = hasMinLenFlag == 0 ? null : in.readInt();

        byte hasMaxLenFlag       = in.readByte();
        this.maxLength           = hasMaxLenFlag == 0 ? null : in.readInt();

        startStopCharOption      = (char)in.readInt();
        checkDigit               = (char)in.readInt();

        // Tri-state decode: 0 gives null, 1 gives true, and any other byte gives false. The writer
        // uses 2 for false, so Boolean.FALSE reads back as false.
        byte hasCheckDigitReport = in.readByte();
        this.checkDigitReport    = hasCheckDigitReport == 0 ? null : hasCheckDigitReport == 1;

        checkDigitVerify         = (char)in.readInt();

        byte hasRedundancyLevel  = in.readByte();
        this.redundancyLevel     = hasRedundancyLevel == 0 ? null : in.readInt();

        byte hasConvertToCode32  = in.readByte();
        this.convertToCode32     = hasConvertToCode32 == 0 ? null : hasConvertToCode32 == 1;

        byte hasCode32Prefix     = in.readByte();
        this.code32Prefix        = hasCode32Prefix == 0 ? null : hasCode32Prefix == 1;

        byte hasConvertToEAN13   = in.readByte();
        this.convertToEAN13      = hasConvertToEAN13 == 0 ? null : hasConvertToEAN13 == 1;

        byte hasConvertToUpcA = in.readByte();
        this.convertToUpcA    = hasConvertToUpcA == 0 ? null : hasConvertToUpcA == 1;

        byte hasCodabar_clsiFormatting = in.readByte();
        this.codabar_clsiFormatting    = hasCodabar_clsiFormatting == 0 ? null : hasCodabar_clsiFormatting == 1;

        byte hasCodabar_notisFormatting = in.readByte();
        this.codabar_notisFormatting = hasCodabar_notisFormatting == 0 ? null : hasCodabar_notisFormatting == 1;

        // Same presence pattern as minLength. A stored value of 0 is still sent with flag 1, so it
        // stays distinct from null.
        byte hasCode11_checkDigitNumber =   in.readByte();
        this.code11_checkDigitNumber    =   hasCode11_checkDigitNumber == 0 ? null : in.readInt();

        code128_eanIdentifier           =  (char)   in.readInt();

        byte hasCode128_cip128State     = in.readByte();
        this.code128_cip128State        = hasCode128_cip128State == 0 ? null : hasCode128_cip128State == 1;

        // readString returns null when the writer passed null, so this field needs no separate
        // presence byte.
        code128_fnc1Separator           =  in.readString();

        byte code128EanSubTypeState     =   in.readByte();
        this.code128_eanSubType         =   code128EanSubTypeState == 0 ? null : code128EanSubTypeState == 1;
        byte code128IsbtSubTypeState    =   in.readByte();
        this.code128_isbtSubType        =   code128IsbtSubTypeState == 0 ? null : code128IsbtSubTypeState == 1;

        byte hasCode39_fullAsciiConversion = in.readByte();
        this.code39_fullAsciiConversion    = hasCode39_fullAsciiConversion == 0 ? null : hasCode39_fullAsciiConversion == 1;

        code39_startStopChar        =   (char)  in.readInt();

        compositeAB_uccLinkMode     =   (char)  in.readInt();

        byte hasMaxiCode_carrier    =   in.readByte();
        this.maxiCode_carrierMsgOnly    =   hasMaxiCode_carrier == 0 ? null : hasMaxiCode_carrier == 1;

        msi_checkDigitNumber        =   (char)  in.readInt();

        ocr_font                    =   (char) in.readInt();
        ocr_templatePattern         =   in.readString();

        // The sentinel Integer.MAX_VALUE maps back to null. Any other value is a char code cast
        // back to a character; for example, 65 becomes 'A'.
        int readChar                =   in.readInt();
        this.ocr_groupGCharacter    =   readChar == Integer.MAX_VALUE ? null : (char) readChar;
        // readChar is reused for the second character, because the first value has already been
        // stored by then.
        readChar                    =   in.readInt();
        this.ocr_groupHCharacter    =   readChar == Integer.MAX_VALUE ? null : (char) readChar;

        ocr_checksumCharacters      =   in.readString();
        ocr_direction               =   (char) in.readInt();

        // The same byte variable is reused for all nine PDF flags. Each value is consumed before
        // the next read, and the reads follow the order of the nine writes in writeToParcel.
        byte PDFMacro               =   in.readByte();
        this.pdf_macroPDF           =   PDFMacro == 0? null : PDFMacro == 1;

        PDFMacro                    =   in.readByte();
        this.pdf_controlHeader      =   PDFMacro == 0? null : PDFMacro == 1;

        PDFMacro                    =   in.readByte();
        this.pdf_fileName           =   PDFMacro == 0? null : PDFMacro == 1;

        PDFMacro                    =   in.readByte();
        this.pdf_segmentCount       =   PDFMacro == 0? null : PDFMacro == 1;

        PDFMacro                    =   in.readByte();
        this.pdf_timeStamp          =   PDFMacro == 0? null : PDFMacro == 1;

        PDFMacro                    =   in.readByte();
        this.pdf_sender             =   PDFMacro == 0? null : PDFMacro == 1;

        PDFMacro                    =   in.readByte();
        this.pdf_address            =   PDFMacro == 0? null : PDFMacro == 1;

        PDFMacro                    =   in.readByte();
        this.pdf_fileSize           =   PDFMacro == 0? null : PDFMacro == 1;

        PDFMacro                    =   in.readByte();
        this.pdf_checkSum           =   PDFMacro == 0? null : PDFMacro == 1;

        standard2Of5Format          =   (char)  in.readInt();
        // These two chars and upc_Preamble have no initializer but are written and read like the
        // other chars, so a default instance sends 0 for each.
        telepenFormat               =   (char)  in.readInt();
        upc_Preamble                =   (char)  in.readInt();

        byte transmitNumberSystem   =   in.readByte();
        this.upc_transmitNumberSystem =   transmitNumberSystem == 0 ? null : transmitNumberSystem == 1;

        upcEan_supplemental                 =   (char) in.readInt();

        // Same presence-byte pattern as minLength. The two UPC/EAN Integers follow one after the
        // other, so a misread flag here would also shift the three Boolean bytes after them.
        byte upcEan_hasSupplementalValNo    =   in.readByte();
        this.upcEan_supplementalValidationNumber = upcEan_hasSupplementalValNo == 0 ? null : in.readInt();

        byte upcEan_hasHasSecurity          =   in.readByte();
        this.upcEan_security = upcEan_hasHasSecurity == 0 ? null : in.readInt();

        byte upcEan_linear                  =   in.readByte();
        this.upcEan_linear                  =   upcEan_linear == 0 ? null : upcEan_linear == 1;

        byte upcEan_bookland                =   in.readByte();
        this.upcEan_bookland                =   upcEan_bookland == 0 ? null : upcEan_bookland == 1;
        byte upcEan_coupon                  =   in.readByte();
        this.upcEan_coupon                  =   upcEan_coupon == 0 ? null : upcEan_coupon == 1;
    }

    /**
     * The accessors below read and write fields directly, with no validation. Whatever is set is
     * exactly what writeToParcel will emit.
     */
    public char getRedundancy() {
        return redundancy;
    }

    public void setRedundancy(char redundancy) {
        this.redundancy = redundancy;
    }

    public char getRange() {
        return range;
    }

    public void setRange(char range) {
        this.range = range;
    }

    /**
     * Returns null when the length was never set or arrived as null. Unboxing the result into an
     * int without a null check throws NullPointerException.
     */
    public Integer getMinLength() {
        return minLength;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public char getStartStopCharOption() {
        return startStopCharOption;
    }

    public void setStartStopCharOption(char startStopCharOption) {
        this.startStopCharOption = startStopCharOption;
    }

    public char getCheckDigit() {
        return checkDigit;
    }

    public void setCheckDigit(char checkDigit) {
        this.checkDigit = checkDigit;
    }

    /**
     * May return null as a third state distinct from false, so callers must check for null before
     * unboxing.
     */
    public Boolean getCheckDigitReport() {
        return checkDigitReport;
    }

    public void setCheckDigitReport(Boolean checkDigitReport) {
        this.checkDigitReport = checkDigitReport;
    }

    public char getCheckDigitVerify() {
        return checkDigitVerify;
    }

    public void setCheckDigitVerify(char checkDigitVerify) {
        this.checkDigitVerify = checkDigitVerify;
    }

    public Integer getRedundancyLevel() {
        return redundancyLevel;
    }

    public void setRedundancyLevel(Integer redundancyLevel) {
        this.redundancyLevel = redundancyLevel;
    }

    public Boolean getConvertToCode32() {
        return convertToCode32;
    }

    public void setConvertToCode32(Boolean convertToCode32) {
        this.convertToCode32 = convertToCode32;
    }

    public Boolean getCode32Prefix() {
        return code32Prefix;
    }

    public void setCode32Prefix(Boolean code32Prefix) {
        this.code32Prefix = code32Prefix;
    }

    public Boolean getConvertToEAN13() {
        return convertToEAN13;
    }

    public void setConvertToEAN13(Boolean convertToEAN13) {
        this.convertToEAN13 = convertToEAN13;
    }

    public Boolean getConvertToUpcA() {
        return convertToUpcA;
    }

    public void setConvertToUpcA(Boolean convertToUpcA) {
        this.convertToUpcA = convertToUpcA;
    }

    public Boolean getCodabar_clsiFormatting() {
        return codabar_clsiFormatting;
    }

    public void setCodabar_clsiFormatting(Boolean codabar_clsiFormatting) {
        this.codabar_clsiFormatting = codabar_clsiFormatting;
    }

    public Boolean getCodabar_notisFormatting() {
        return codabar_notisFormatting;
    }

    public void setCodabar_notisFormatting(Boolean codabar_notisFormatting) {
        this.codabar_notisFormatting = codabar_notisFormatting;
    }

    public Integer getCode11_checkDigitNumber() {
        return code11_checkDigitNumber;
    }

    public void setCode11_checkDigitNumber(Integer code11_checkDigitNumber) {
        this.code11_checkDigitNumber = code11_checkDigitNumber;
    }

    public char getCode128_eanIdentifier() {
        return code128_eanIdentifier;
    }

    public void setCode128_eanIdentifier(char code128_eanIdentifier) {
        this.code128_eanIdentifier = code128_eanIdentifier;
    }

    public Boolean getCode128_cip128State() {
        return code128_cip128State;
    }

    public void setCode128_cip128State(Boolean code128_cip128State) {
        this.code128_cip128State = code128_cip128State;
    }

    /**
     * Both null and any String pass through the parcel unchanged.
     */
    public String getCode128_fnc1Separator() {
        return code128_fnc1Separator;
    }

    public void setCode128_fnc1Separator(String code128_fnc1Separator) {
        this.code128_fnc1Separator = code128_fnc1Separator;
    }

    public Boolean getCode128_eanSubType() {
        return code128_eanSubType;
    }

    public void setCode128_eanSubType(Boolean code128_eanSubType) {
        this.code128_eanSubType = code128_eanSubType;
    }

    public Boolean getCode128_isbtSubType() {
        return code128_isbtSubType;
    }

    public void setCode128_isbtSubType(Boolean code128_isbtSubType) {
        this.code128_isbtSubType = code128_isbtSubType;
    }

    public Boolean getCode39_fullAsciiConversion() {
        return code39_fullAsciiConversion;
    }

    public void setCode39_fullAsciiConversion(Boolean code39_fullAsciiConversion) {
        this.code39_fullAsciiConversion = code39_fullAsciiConversion;
    }

    public char getCode39_startStopChar() {
        return code39_startStopChar;
    }

    public void setCode39_startStopChar(char code39_startStopChar) {
        this.code39_startStopChar = code39_startStopChar;
    }

    public char getCompositeAB_uccLinkMode() {
        return compositeAB_uccLinkMode;
    }

    public void setCompositeAB_uccLinkMode(char compositeAB_uccLinkMode) {
        this.compositeAB_uccLinkMode = compositeAB_uccLinkMode;
    }

    public Boolean getMaxiCode_carrierMsgOnly() {
        return maxiCode_carrierMsgOnly;
    }

    public void setMaxiCode_carrierMsgOnly(Boolean maxiCode_carrierMsgOnly) {
        this.maxiCode_carrierMsgOnly = maxiCode_carrierMsgOnly;
    }

    public char getMsi_checkDigitNumber() {
        return msi_checkDigitNumber;
    }

    public void setMsi_checkDigitNumber(char msi_checkDigitNumber) {
        this.msi_checkDigitNumber = msi_checkDigitNumber;
    }

    public char getOcr_font() {
        return ocr_font;
    }

    public void setOcr_font(char ocr_font) {
        this.ocr_font = ocr_font;
    }

    public String getOcr_templatePattern() {
        return ocr_templatePattern;
    }

    public void setOcr_templatePattern(String ocr_templatePattern) {
        this.ocr_templatePattern = ocr_templatePattern;
    }

    public Character getOcr_groupGCharacter() {
        return ocr_groupGCharacter;
    }

    /**
     * Any char value can be stored here, including '\0', because the parcel sentinel lies outside
     * the char range; only null is sent as the sentinel.
     */
    public void setOcr_groupGCharacter(Character ocr_groupGCharacter) {
        this.ocr_groupGCharacter = ocr_groupGCharacter;
    }

    public Character getOcr_groupHCharacter() {
        return ocr_groupHCharacter;
    }

    public void setOcr_groupHCharacter(Character ocr_groupHCharacter) {
        this.ocr_groupHCharacter = ocr_groupHCharacter;
    }

    public String getOcr_checksumCharacters() {
        return ocr_checksumCharacters;
    }

    public void setOcr_checksumCharacters(String ocr_checksumCharacters) {
        this.ocr_checksumCharacters = ocr_checksumCharacters;
    }

    public char getOcr_direction() {
        return ocr_direction;
    }

    public void setOcr_direction(char ocr_direction) {
        this.ocr_direction = ocr_direction;
    }

    public Boolean getPdf_macroPDF() {
        return pdf_macroPDF;
    }

    public void setPdf_macroPDF(Boolean pdf_macroPDF) {
        this.pdf_macroPDF = pdf_macroPDF;
    }

    public Boolean getPdf_controlHeader() {
        return pdf_controlHeader;
    }

    public void setPdf_controlHeader(Boolean pdf_controlHeader) {
        this.pdf_controlHeader = pdf_controlHeader;
    }

    public Boolean getPdf_fileName() {
        return pdf_fileName;
    }

    public void setPdf_fileName(Boolean pdf_fileName) {
        this.pdf_fileName = pdf_fileName;
    }

    public Boolean getPdf_segmentCount() {
        return pdf_segmentCount;
    }

    public void setPdf_segmentCount(Boolean pdf_segmentCount) {
        this.pdf_segmentCount = pdf_segmentCount;
    }

    public Boolean getPdf_timeStamp() {
        return pdf_timeStamp;
    }

    public void setPdf_timeStamp(Boolean pdf_timeStamp) {
        this.pdf_timeStamp = pdf_timeStamp;
    }

    public Boolean getPdf_sender() {
        return pdf_sender;
    }

    public void setPdf_sender(Boolean pdf_sender) {
        this.pdf_sender = pdf_sender;
    }

    public Boolean getPdf_address() {
        return pdf_address;
    }

    public void setPdf_address(Boolean pdf_address) {
        this.pdf_address = pdf_address;
    }

    public Boolean getPdf_fileSize() {
        return pdf_fileSize;
    }

    public void setPdf_fileSize(Boolean pdf_fileSize) {
        this.pdf_fileSize = pdf_fileSize;
    }

    public Boolean getPdf_checkSum() {
        return pdf_checkSum;
    }

    public void setPdf_checkSum(Boolean pdf_checkSum) {
        this.pdf_checkSum = pdf_checkSum;
    }

    public char getStandard2Of5Format() {
        return standard2Of5Format;
    }

    public void setStandard2Of5Format(char standard2Of5Format) {
        this.standard2Of5Format = standard2Of5Format;
    }

    public char getTelepenFormat() {
        return telepenFormat;
    }

    public void setTelepenFormat(char telepenFormat) {
        this.telepenFormat = telepenFormat;
    }

    public char getUpc_Preamble() {
        return upc_Preamble;
    }

    public void setUpc_Preamble(char upc_Preamble) {
        this.upc_Preamble = upc_Preamble;
    }

    public Boolean getUpc_transmitNumberSystem() {
        return upc_transmitNumberSystem;
    }

    public void setUpc_transmitNumberSystem(Boolean upc_transmitNumberSystem) {
        this.upc_transmitNumberSystem = upc_transmitNumberSystem;
    }

    public char getUpcEan_supplemental() {
        return upcEan_supplemental;
    }

    public void setUpcEan_supplemental(char upcEan_supplemental) {
        this.upcEan_supplemental = upcEan_supplemental;
    }

    public Integer getUpcEan_supplementalValidationNumber() {
        return upcEan_supplementalValidationNumber;
    }

    /**
     * Setting null here makes writeToParcel send a lone 0 byte with no int after it.
     */
    public void setUpcEan_supplementalValidationNumber(Integer upcEan_supplementalValidationNumber) {
        this.upcEan_supplementalValidationNumber = upcEan_supplementalValidationNumber;
    }

    public Integer getUpcEan_security() {
        return upcEan_security;
    }

    public void setUpcEan_security(Integer upcEan_security) {
        this.upcEan_security = upcEan_security;
    }

    public Boolean getUpcEan_linear() {
        return upcEan_linear;
    }

    public void setUpcEan_linear(Boolean upcEan_linear) {
        this.upcEan_linear = upcEan_linear;
    }

    public Boolean getUpcEan_bookland() {
        return upcEan_bookland;
    }

    public void setUpcEan_bookland(Boolean upcEan_bookland) {
        this.upcEan_bookland = upcEan_bookland;
    }

    public Boolean getUpcEan_coupon() {
        return upcEan_coupon;
    }

    public void setUpcEan_coupon(Boolean upcEan_coupon) {
        this.upcEan_coupon = upcEan_coupon;
    }

    /**
     * Returns 0, meaning no special-content flags are set, such as the file-descriptor flag; only
     * primitives and strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them, and the flags
     * argument is ignored. Adding a field means adding a write here and a read at the same
     * position in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt receives the char widened to an int between 0 and 65535, which the reader casts
        // back to the same char.
        dest.writeInt(this.redundancy);
        dest.writeInt(this.range);
        // Null writes only the 0 byte. Otherwise byte 1 is written, then the unboxed value, which
        // cannot throw because the null case was handled first.
        if (this.minLength == null){
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.minLength);
        }
        if (this.maxLength == null){
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.maxLength);
        }
        dest.writeInt(this.startStopCharOption);
        dest.writeInt(this.checkDigit);
        // Tri-state byte: null gives 0, true gives 1 and false gives 2. Boolean.FALSE, for
        // example, yields 2, which the reader maps back to false because it is neither 0 nor 1.
        dest.writeByte((byte)(this.checkDigitReport == null ? 0 : this.checkDigitReport? 1 : 2));
        dest.writeInt(this.checkDigitVerify);
        if (this.redundancyLevel == null){
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.redundancyLevel);
        }
        dest.writeByte((byte)(this.convertToCode32 == null? 0 : this.convertToCode32 ? 1 : 2));
        dest.writeByte((byte)(this.code32Prefix == null? 0 : this.code32Prefix ? 1 : 2 ));
        dest.writeByte((byte)(this.convertToEAN13 == null? 0 : this.convertToEAN13 ? 1 : 2 ));
        dest.writeByte((byte)(this.convertToUpcA == null? 0 : this.convertToUpcA ? 1 : 2 ));
        dest.writeByte((byte)(this.codabar_clsiFormatting == null? 0 : this.codabar_clsiFormatting ? 1 : 2));
        dest.writeByte((byte)(this.codabar_notisFormatting == null? 0 : this.codabar_notisFormatting ? 1 : 2));

        if (this.code11_checkDigitNumber == null){
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.code11_checkDigitNumber);
        }

        // The explicit (int) cast writes the same value that the implicit widening wrote for the
        // earlier char fields.
        dest.writeInt((int)this.code128_eanIdentifier);
        dest.writeByte((byte)(this.code128_cip128State == null? 0 : this.code128_cip128State ? 1 : 2));
        // writeString accepts null, so a missing separator needs no presence byte, matching the
        // plain readString in the constructor.
        dest.writeString(this.code128_fnc1Separator);
        dest.writeByte((byte)(this.code128_eanSubType == null? 0 : this.code128_eanSubType ? 1 : 2));
        dest.writeByte((byte)(this.code128_isbtSubType == null? 0 : this.code128_isbtSubType ? 1 : 2));
        dest.writeByte((byte)(this.code39_fullAsciiConversion == null? 0 : this.code39_fullAsciiConversion ? 1 : 2));
        dest.writeInt((int)this.code39_startStopChar);
        dest.writeInt((int)this.compositeAB_uccLinkMode);
        dest.writeByte((byte)(this.maxiCode_carrierMsgOnly == null? 0 : this.maxiCode_carrierMsgOnly ? 1 : 2));
        dest.writeInt((int)this.msi_checkDigitNumber);
        dest.writeInt((int)this.ocr_font);
        dest.writeString(this.ocr_templatePattern);
        // A non-null Character is unboxed and widened to its code, so 'A' becomes 65; null becomes
        // Integer.MAX_VALUE. The conditional unboxes only on the non-null branch, so a null field
        // does not throw.
        dest.writeInt(this.ocr_groupGCharacter != null ? this.ocr_groupGCharacter : Integer.MAX_VALUE);
        dest.writeInt(this.ocr_groupHCharacter != null ? this.ocr_groupHCharacter : Integer.MAX_VALUE);
        dest.writeString(this.ocr_checksumCharacters);
        dest.writeInt((int)this.ocr_direction);
        // Nine PDF flags in a row. Their order here fixes the order of the nine reads in the
        // constructor.
        dest.writeByte((byte)(this.pdf_macroPDF == null? 0 : this.pdf_macroPDF ? 1 : 2));
        dest.writeByte((byte)(this.pdf_controlHeader == null? 0 : this.pdf_controlHeader ? 1 : 2));
        dest.writeByte((byte)(this.pdf_fileName == null? 0 : this.pdf_fileName ? 1 : 2));
        dest.writeByte((byte)(this.pdf_segmentCount == null? 0 : this.pdf_segmentCount ? 1 : 2));
        dest.writeByte((byte)(this.pdf_timeStamp == null? 0 : this.pdf_timeStamp ? 1 : 2));
        dest.writeByte((byte)(this.pdf_sender == null? 0 : this.pdf_sender ? 1 : 2));
        dest.writeByte((byte)(this.pdf_address == null? 0 : this.pdf_address ? 1 : 2));
        dest.writeByte((byte)(this.pdf_fileSize == null? 0 : this.pdf_fileSize ? 1 : 2));
        dest.writeByte((byte)(this.pdf_checkSum == null? 0 : this.pdf_checkSum ? 1 : 2));
        dest.writeInt((int)this.standard2Of5Format);
        dest.writeInt((int)this.telepenFormat);
        dest.writeInt((int)this.upc_Preamble);
        dest.writeByte((byte)(this.upc_transmitNumberSystem == null? 0 : this.upc_transmitNumberSystem ? 1 : 2));
        dest.writeInt((int)this.upcEan_supplemental);
        // Two nullable Integers written with the presence-byte pattern, in the order the reader
        // expects: the supplemental validation number first, then security.
        if (this.upcEan_supplementalValidationNumber == null){
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.upcEan_supplementalValidationNumber);
        }
        if (this.upcEan_security == null){
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.upcEan_security);
        }
        // These three tri-state bytes end the record. Any field appended later must also be read
        // after upcEan_coupon in the constructor.
        dest.writeByte((byte)(this.upcEan_linear == null? 0 : this.upcEan_linear ? 1 : 2));
        dest.writeByte((byte)(this.upcEan_bookland == null? 0 : this.upcEan_bookland ? 1 : 2));
        dest.writeByte((byte)(this.upcEan_coupon == null? 0 : this.upcEan_coupon ? 1 : 2));
    }

    /**
     * Required by the Parcelable contract; the platform looks up this public static field by name
     * to rebuild instances.
     */
    public static final Creator<SymbologyConfigParcelable> CREATOR = new Creator<SymbologyConfigParcelable>() {
        @Override
        public SymbologyConfigParcelable createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads fields starting at the parcel's
            // current position.
            return new SymbologyConfigParcelable(in);
        }

        @Override
        public SymbologyConfigParcelable[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as Java initializes
            // object arrays.
            return new SymbologyConfigParcelable[size];
        }
    };
}
