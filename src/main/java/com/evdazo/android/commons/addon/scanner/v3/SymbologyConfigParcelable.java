/*
 * Holds a flat set of mutable configuration values and carries them across Android component or
 * process boundaries through a Parcel. writeToParcel writes every field in one fixed order, and
 * the Parcel constructor reads them back in that same order, so the two methods must always change
 * together. Five encodings are used: a char is widened to an int; a nullable Integer is a presence
 * byte followed by the int only when present; a nullable Boolean is one three-state byte; a
 * nullable Character is an int with Integer.MAX_VALUE marking null; a String uses the Parcel's own
 * string format. CREATOR is what the platform uses to rebuild an instance on the receiving side,
 * and the getters and setters only store and return values without checking them.
 */
package com.evdazo.android.commons.addon.scanner.v3;

import android.os.Parcel;
import android.os.Parcelable;

public class SymbologyConfigParcelable implements Parcelable {
    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel. Each read must line up with
     * the write at the same position, in type and in order. If a read is added, dropped or moved
     * without the matching write, every later field takes the wrong bytes and comes back as a
     * wrong value, with no error raised.
     */
    protected SymbologyConfigParcelable(Parcel in) {
        // The writer widened this char to an int, so the value always fits back into a char.
        // Narrowing it again recovers the same character, for example 'N' written as 78 reads back
        // as 'N'.
        redundancy = (char) in.readInt();
        range = (char) in.readInt();
        // A presence byte of 0 means the writer had null and wrote no int after it. Any other byte
        // (the writer uses 1) means an int follows and must be consumed here to keep later reads
        // aligned.
        if (in.readByte() == 0) {
            minLength = null;
        } else {
            minLength = in.readInt();
        }
        if (in.readByte() == 0) {
            maxLength = null;
        } else {
            maxLength = in.readInt();
        }
        startStopCharOption = (char) in.readInt();
        checkDigit = (char) in.readInt();
        // One byte encodes three states. 0 gives null, 1 gives true, and anything else gives
        // false. For example Boolean.FALSE is written as 2, which is neither 0 nor 1, so it reads
        // back as false.
        byte tmpCheckDigitReport = in.readByte();
        checkDigitReport = tmpCheckDigitReport == 0 ? null : tmpCheckDigitReport == 1;
        checkDigitVerify = (char) in.readInt();
        if (in.readByte() == 0) {
            redundancyLevel = null;
        } else {
            redundancyLevel = in.readInt();
        }
        byte tmpConvertToCode32 = in.readByte();
        convertToCode32 = tmpConvertToCode32 == 0 ? null : tmpConvertToCode32 == 1;
        byte tmpCode32Prefix = in.readByte();
        code32Prefix = tmpCode32Prefix == 0 ? null : tmpCode32Prefix == 1;
        byte tmpConvertToEAN13 = in.readByte();
        convertToEAN13 = tmpConvertToEAN13 == 0 ? null : tmpConvertToEAN13 == 1;
        byte tmpConvertToUpcA = in.readByte();
        convertToUpcA = tmpConvertToUpcA == 0 ? null : tmpConvertToUpcA == 1;
        byte tmpCodabar_clsiFormatting = in.readByte();
        codabar_clsiFormatting = tmpCodabar_clsiFormatting == 0 ? null : tmpCodabar_clsiFormatting == 1;
        byte tmpCodabar_notisFormatting = in.readByte();
        codabar_notisFormatting = tmpCodabar_notisFormatting == 0 ? null : tmpCodabar_notisFormatting == 1;
        if (in.readByte() == 0) {
            code11_checkDigitNumber = null;
        } else {
            code11_checkDigitNumber = in.readInt();
        }
        code128_eanIdentifier = (char) in.readInt();
        byte tmpCode128_cip128State = in.readByte();
        code128_cip128State = tmpCode128_cip128State == 0 ? null : tmpCode128_cip128State == 1;
        // A String written as null comes back as null from readString, so this field can be null
        // after unparceling.
        code128_fnc1Separator = in.readString();
        byte tmpCode128_eanSubType = in.readByte();
        code128_eanSubType = tmpCode128_eanSubType == 0 ? null : tmpCode128_eanSubType == 1;
        byte tmpCode128_isbtSubType = in.readByte();
        code128_isbtSubType = tmpCode128_isbtSubType == 0 ? null : tmpCode128_isbtSubType == 1;
        byte tmpCode39_fullAsciiConversion = in.readByte();
        code39_fullAsciiConversion = tmpCode39_fullAsciiConversion == 0 ? null : tmpCode39_fullAsciiConversion == 1;
        code39_startStopChar = (char) in.readInt();
        compositeAB_uccLinkMode = (char) in.readInt();
        byte tmpMaxiCode_carrierMsgOnly = in.readByte();
        maxiCode_carrierMsgOnly = tmpMaxiCode_carrierMsgOnly == 0 ? null : tmpMaxiCode_carrierMsgOnly == 1;
        msi_checkDigitNumber = (char) in.readInt();
        ocr_font = (char) in.readInt();
        ocr_templatePattern = in.readString();
        // Integer.MAX_VALUE marks null here. A real char widens to at most 65535, so the marker
        // can never collide with a stored character, and any other int is narrowed back to a char.
        int tmpOcr_groupGCharacter = in.readInt();
        ocr_groupGCharacter = tmpOcr_groupGCharacter == Integer.MAX_VALUE ? null : (char) tmpOcr_groupGCharacter;
        int tmpOcr_groupHCharacter = in.readInt();
        ocr_groupHCharacter = tmpOcr_groupHCharacter == Integer.MAX_VALUE ? null : (char) tmpOcr_groupHCharacter;
        // Like the other strings, this may be null, and the read sits between the two Character
        // ints and the direction char, matching the write order.
        ocr_checksumCharacters = in.readString();
        ocr_direction = (char) in.readInt();
        byte tmpPdf_macroPDF = in.readByte();
        pdf_macroPDF = tmpPdf_macroPDF == 0 ? null : tmpPdf_macroPDF == 1;
        byte tmpPdf_controlHeader = in.readByte();
        pdf_controlHeader = tmpPdf_controlHeader == 0 ? null : tmpPdf_controlHeader == 1;
        byte tmpPdf_fileName = in.readByte();
        pdf_fileName = tmpPdf_fileName == 0 ? null : tmpPdf_fileName == 1;
        byte tmpPdf_segmentCount = in.readByte();
        pdf_segmentCount = tmpPdf_segmentCount == 0 ? null : tmpPdf_segmentCount == 1;
        byte tmpPdf_timeStamp = in.readByte();
        pdf_timeStamp = tmpPdf_timeStamp == 0 ? null : tmpPdf_timeStamp == 1;
        byte tmpPdf_sender = in.readByte();
        pdf_sender = tmpPdf_sender == 0 ? null : tmpPdf_sender == 1;
        byte tmpPdf_address = in.readByte();
        pdf_address = tmpPdf_address == 0 ? null : tmpPdf_address == 1;
        byte tmpPdf_fileSize = in.readByte();
        pdf_fileSize = tmpPdf_fileSize == 0 ? null : tmpPdf_fileSize == 1;
        byte tmpPdf_checkSum = in.readByte();
        pdf_checkSum = tmpPdf_checkSum == 0 ? null : tmpPdf_checkSum == 1;
        standard2Of5Format = (char) in.readInt();
        telepenFormat = (char) in.readInt();
        upc_Preamble = (char) in.readInt();
        byte tmpUpc_transmitNumberSystem = in.readByte();
        upc_transmitNumberSystem = tmpUpc_transmitNumberSystem == 0 ? null : tmpUpc_transmitNumberSystem == 1;
        upcEan_supplemental = (char) in.readInt();
        // Same presence-byte scheme as minLength: the int is read only when the byte is non-zero.
        if (in.readByte() == 0) {
            upcEan_supplementalValidationNumber = null;
        } else {
            upcEan_supplementalValidationNumber = in.readInt();
        }
        if (in.readByte() == 0) {
            upcEan_security = null;
        } else {
            upcEan_security = in.readInt();
        }
        byte tmpUpcEan_linear = in.readByte();
        upcEan_linear = tmpUpcEan_linear == 0 ? null : tmpUpcEan_linear == 1;
        byte tmpUpcEan_bookland = in.readByte();
        upcEan_bookland = tmpUpcEan_bookland == 0 ? null : tmpUpcEan_bookland == 1;
        byte tmpUpcEan_coupon = in.readByte();
        // Last field read. It must stay the final read for as long as it is the final write in
        // writeToParcel.
        upcEan_coupon = tmpUpcEan_coupon == 0 ? null : tmpUpcEan_coupon == 1;
    }

    /**
     * The Parcelable contract expects this public static field. createFromParcel delegates to the
     * Parcel constructor, and newArray lets the platform allocate typed arrays when a whole array
     * of these objects is unparceled.
     */
    public static final Creator<SymbologyConfigParcelable> CREATOR = new Creator<SymbologyConfigParcelable>() {
        @Override
        public SymbologyConfigParcelable createFromParcel(Parcel in) {
            return new SymbologyConfigParcelable(in);
        }

        @Override
        public SymbologyConfigParcelable[] newArray(int size) {
            return new SymbologyConfigParcelable[size];
        }
    };

    /**
     * Returns the stored char as is. An instance built with the no-arg constructor returns 'N'
     * here until the value is set.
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
     * A null result means no value was set or parceled. Callers that unbox it to int without a
     * null check get a NullPointerException.
     */
    public Integer getMinLength() {
        return minLength;
    }

    /**
     * Accepts null, which is then written as an absent value. The setter does not compare the
     * value against maxLength or limit its range.
     */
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
     * Null, true and false are all distinct states here and all three survive a round trip through
     * a Parcel.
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
     * May return null, either because nothing was set or because null was parceled.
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

    /**
     * Returns a boxed Character that is null when unset. Assigning the result to a char without a
     * null check throws a NullPointerException.
     */
    public Character getOcr_groupGCharacter() {
        return ocr_groupGCharacter;
    }

    /**
     * Null is stored and later written as the Integer.MAX_VALUE marker, so it round-trips as null.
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

    /**
     * Null means absent. Any int, including zero or a negative number, is stored and parceled
     * unchanged.
     */
    public Integer getUpcEan_supplementalValidationNumber() {
        return upcEan_supplementalValidationNumber;
    }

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

    /**
     * Plain setter. Like every other setter here it does no validation and has no side effects.
     */
    public void setUpcEan_coupon(Boolean upcEan_coupon) {
        this.upcEan_coupon = upcEan_coupon;
    }

    private char redundancy = 'N';
    private char range;
    /**
     * Boxed types are used so that "not set" (null) can be told apart from a real value such as 0
     * or false, and writeToParcel keeps that difference.
     */
    private Integer minLength;
    private Integer maxLength;
    private char startStopCharOption;
    private char checkDigit;
    private Boolean checkDigitReport;
    private char checkDigitVerify;
    private Integer redundancyLevel;
    private Boolean convertToCode32;
    private Boolean code32Prefix;
    private Boolean convertToEAN13;
    private Boolean convertToUpcA;
    private Boolean codabar_clsiFormatting;
    private Boolean codabar_notisFormatting;
    private Integer code11_checkDigitNumber;
    private char code128_eanIdentifier;
    private Boolean code128_cip128State;
    private String code128_fnc1Separator;
    private Boolean code128_eanSubType;
    private Boolean code128_isbtSubType;
    private Boolean code39_fullAsciiConversion;
    private char code39_startStopChar;
    private char compositeAB_uccLinkMode;
    private Boolean maxiCode_carrierMsgOnly;
    private char msi_checkDigitNumber;
    private char ocr_font;
    private String ocr_templatePattern;
    /**
     * Uses Character rather than char so that it can be null, which needs the Integer.MAX_VALUE
     * marker in the parcel format.
     */
    private Character ocr_groupGCharacter;
    private Character ocr_groupHCharacter;
    private String ocr_checksumCharacters;
    private char ocr_direction;
    private Boolean pdf_macroPDF;
    private Boolean pdf_controlHeader;
    private Boolean pdf_fileName;
    private Boolean pdf_segmentCount;
    private Boolean pdf_timeStamp;
    private Boolean pdf_sender;
    private Boolean pdf_address;
    private Boolean pdf_fileSize;
    private Boolean pdf_checkSum;
    private char standard2Of5Format;
    private char telepenFormat;
    private char upc_Preamble;
    private Boolean upc_transmitNumberSystem;
    private char upcEan_supplemental;
    private Integer upcEan_supplementalValidationNumber;
    private Integer upcEan_security;
    private Boolean upcEan_linear;
    private Boolean upcEan_bookland;
    private Boolean upcEan_coupon;

    public SymbologyConfigParcelable() {
    }

    /**
     * Returns 0 because no field holds a file descriptor or any other special object that would
     * need a content flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    // Nullable Booleans are written as 0 = null, 1 = true, 2 = false;
    // nullable Characters use Integer.MAX_VALUE to mark null.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the Parcel constructor reads back
        // field by field. flags is not used, so every call writes the same bytes for the same
        // state.
        dest.writeInt((int) redundancy);
        dest.writeInt((int) range);
        // The presence byte comes first so the reader can tell whether an int follows. Unboxing
        // minLength in writeInt is reached only when it is non-null.
        if (minLength == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(minLength);
        }
        if (maxLength == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(maxLength);
        }
        dest.writeInt((int) startStopCharOption);
        dest.writeInt((int) checkDigit);
        // Example: null writes 0, Boolean.TRUE writes 1 and Boolean.FALSE writes 2. The
        // constructor reads 1 as true and any other non-zero byte as false.
        dest.writeByte((byte) (checkDigitReport == null ? 0 : checkDigitReport ? 1 : 2));
        dest.writeInt((int) checkDigitVerify);
        // Same presence scheme as minLength. A null redundancyLevel writes only the 0 byte and no
        // int.
        if (redundancyLevel == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(redundancyLevel);
        }
        dest.writeByte((byte) (convertToCode32 == null ? 0 : convertToCode32 ? 1 : 2));
        dest.writeByte((byte) (code32Prefix == null ? 0 : code32Prefix ? 1 : 2));
        dest.writeByte((byte) (convertToEAN13 == null ? 0 : convertToEAN13 ? 1 : 2));
        dest.writeByte((byte) (convertToUpcA == null ? 0 : convertToUpcA ? 1 : 2));
        dest.writeByte((byte) (codabar_clsiFormatting == null ? 0 : codabar_clsiFormatting ? 1 : 2));
        dest.writeByte((byte) (codabar_notisFormatting == null ? 0 : codabar_notisFormatting ? 1 : 2));
        if (code11_checkDigitNumber == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(code11_checkDigitNumber);
        }
        // A char field is written as a full int, matching the readInt and cast in the constructor.
        dest.writeInt((int) code128_eanIdentifier);
        dest.writeByte((byte) (code128_cip128State == null ? 0 : code128_cip128State ? 1 : 2));
        // writeString accepts null, so no presence byte is needed for String fields.
        dest.writeString(code128_fnc1Separator);
        dest.writeByte((byte) (code128_eanSubType == null ? 0 : code128_eanSubType ? 1 : 2));
        dest.writeByte((byte) (code128_isbtSubType == null ? 0 : code128_isbtSubType ? 1 : 2));
        dest.writeByte((byte) (code39_fullAsciiConversion == null ? 0 : code39_fullAsciiConversion ? 1 : 2));
        dest.writeInt((int) code39_startStopChar);
        dest.writeInt((int) compositeAB_uccLinkMode);
        dest.writeByte((byte) (maxiCode_carrierMsgOnly == null ? 0 : maxiCode_carrierMsgOnly ? 1 : 2));
        dest.writeInt((int) msi_checkDigitNumber);
        dest.writeInt((int) ocr_font);
        dest.writeString(ocr_templatePattern);
        // A null Character writes Integer.MAX_VALUE, and a real character writes its code, for
        // example 'A' writes 65. The ternary checks for null before unboxing, so a null field does
        // not throw here.
        dest.writeInt(ocr_groupGCharacter != null ? (int) ocr_groupGCharacter : Integer.MAX_VALUE);
        dest.writeInt(ocr_groupHCharacter != null ? (int) ocr_groupHCharacter : Integer.MAX_VALUE);
        dest.writeString(ocr_checksumCharacters);
        dest.writeInt((int) ocr_direction);
        dest.writeByte((byte) (pdf_macroPDF == null ? 0 : pdf_macroPDF ? 1 : 2));
        dest.writeByte((byte) (pdf_controlHeader == null ? 0 : pdf_controlHeader ? 1 : 2));
        dest.writeByte((byte) (pdf_fileName == null ? 0 : pdf_fileName ? 1 : 2));
        dest.writeByte((byte) (pdf_segmentCount == null ? 0 : pdf_segmentCount ? 1 : 2));
        dest.writeByte((byte) (pdf_timeStamp == null ? 0 : pdf_timeStamp ? 1 : 2));
        dest.writeByte((byte) (pdf_sender == null ? 0 : pdf_sender ? 1 : 2));
        dest.writeByte((byte) (pdf_address == null ? 0 : pdf_address ? 1 : 2));
        dest.writeByte((byte) (pdf_fileSize == null ? 0 : pdf_fileSize ? 1 : 2));
        dest.writeByte((byte) (pdf_checkSum == null ? 0 : pdf_checkSum ? 1 : 2));
        dest.writeInt((int) standard2Of5Format);
        dest.writeInt((int) telepenFormat);
        dest.writeInt((int) upc_Preamble);
        dest.writeByte((byte) (upc_transmitNumberSystem == null ? 0 : upc_transmitNumberSystem ? 1 : 2));
        dest.writeInt((int) upcEan_supplemental);
        // Same presence scheme. Zero is a real value and is written as byte 1 followed by int 0,
        // distinct from null.
        if (upcEan_supplementalValidationNumber == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(upcEan_supplementalValidationNumber);
        }
        if (upcEan_security == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(upcEan_security);
        }
        dest.writeByte((byte) (upcEan_linear == null ? 0 : upcEan_linear ? 1 : 2));
        dest.writeByte((byte) (upcEan_bookland == null ? 0 : upcEan_bookland ? 1 : 2));
        // Final write. A new field must be written and read at the same relative position in both
        // this method and the Parcel constructor.
        dest.writeByte((byte) (upcEan_coupon == null ? 0 : upcEan_coupon ? 1 : 2));
    }
}
