/*
 * Parses a text filter into up to two bit patterns and an operator that combines them. create
 * splits the text on semicolons into pattern A, an optional operator index and pattern B.
 * RfidPattern.create splits each pattern on commas into bank, offset, bits and mask, then moves
 * the start past the mask's leading zeros.
 */
package com.evdazo.android.common.util.rfid.config;

public class RfidFilter {
    private RfidPattern patternA;
    private RfidPattern patternB;
    public enum RfidPatternOperator
    {
        A_AND_B,
        NOT_A_AND_B,
        NOT_A_AND_NOT_B,
        A_AND_NOT_B
    }
    private RfidPatternOperator patternOperator;

    public static class RfidPattern {

        /**
         * Returns null for a null or empty attribute. An unknown bank name makes
         * MemoryBank.valueOf throw IllegalArgumentException, and a non-numeric offset makes
         * Integer.valueOf throw NumberFormatException.
         */
        private static RfidPattern create(String attribute) {
            if( attribute== null || attribute.length()== 0 ){
                return null;
            }
            // Expected form is "bank,offset,pattern,mask", where only the bank is required. A
            // missing offset leaves it at 0.
            String[] parts = attribute.split(",");

            RfidPattern pattern = new RfidPattern();
            pattern.setMemoryBank(MemoryBank.valueOf(parts[0]));
            if( parts.length > 1 ) {
                pattern.setOffset(Integer.valueOf(parts[1]));
            }
            if( parts.length > 2 ) {
                pattern.setBinaryPattern(parts[2]);
            }
            if( parts.length > 3 ) {
                pattern.setBinaryMask(parts[3]);
            }
            else if( parts.length > 2 && parts[2].length() > 0 ){
                StringBuilder builder = new StringBuilder("");
                for( int i = 0 ; i < parts[2].length() ; i ++ ){
                    builder.append("1");
                }
                pattern.setBinaryMask(builder.toString());
            }

            // For example, "EPC,0,0011,0011" starts at offset 0. The mask's two leading zeros
            // raise it to 2, and the first '1' ends the loop by pushing i to the end. With no
            // mask, the offset is left as given.
            int offset =pattern.getOffset(); // offset in bits, extended by the leading zeros of the mask
            if( pattern.getBinaryMask() != null ) {
                for (int i = 0; i < pattern.getBinaryMask().length(); i++) {
                    if (pattern.getBinaryMask().charAt(i) == '0')
                        offset++;
                    else
                        i = pattern.getBinaryMask().length();
                }
            }

            // bitOffset keeps the adjusted start, while offset keeps the value that was parsed.
            pattern.bitOffset = offset;

            // Drops the first offset characters of the pattern, but only when the pattern is at
            // least that long. Continuing the example, "0011" becomes "11". With "TID,8,1010" the
            // pattern is shorter than 8, so it stays whole.
            if( pattern.getBinaryPattern() != null && pattern.getBinaryPattern().length() >= offset ) {
                pattern.setBinaryPattern( pattern.getBinaryPattern().substring(offset) );
            }

            return pattern;
        }

        private MemoryBank memoryBank;
        private int offset;
        private String binaryPattern;
        private String binaryMask;
        private int bitOffset;

        public MemoryBank getMemoryBank() {
            return memoryBank;
        }

        public void setMemoryBank(MemoryBank memoryBank) {
            this.memoryBank = memoryBank;
        }

        private int getOffset() {
            return offset;
        }

        private void setOffset(int offset) {
            this.offset = offset;
        }

        public String getBinaryPattern() {
            return binaryPattern;
        }

        public void setBinaryPattern(String binaryPattern) {
            this.binaryPattern = binaryPattern;
        }

        public String getBinaryMask() {
            return binaryMask;
        }

        public int getBitOffset() { return bitOffset; }

        public void setBinaryMask(String binaryMask) {
            this.binaryMask = binaryMask;
        }
    }

    /**
     * Returns null for a null or empty attribute, so callers must handle a profile that has no
     * filter.
     */
    public static RfidFilter create(String attribute) {
        if( attribute== null || attribute.length()==0 ){
            return null;
        }

        // String.split drops trailing empty pieces, so "EPC,0,1;" yields one part and is treated
        // as a single pattern.
        String[] parts = attribute.split(";");
        RfidFilter rfidFilter = new RfidFilter();
        // pattern A
        rfidFilter.setPatternA(RfidPattern.create(parts[0]));

        if( parts.length>2 ){
            rfidFilter.setPatternB(RfidPattern.create(parts[2]));
            // With three or more parts, the middle part indexes the operator list: 0 is A_AND_B, 1
            // is NOT_A_AND_B, 2 is NOT_A_AND_NOT_B and 3 is A_AND_NOT_B. So "EPC,0,1;2;TID,0,1"
            // selects NOT_A_AND_NOT_B. An index outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            rfidFilter.setPatternOperator(RfidPatternOperator.values()[Integer.valueOf(parts[1])]);
        }
        else if( parts.length == 1 ){
            rfidFilter.setPatternOperator(RfidPatternOperator.A_AND_B);
        }
        else if( parts.length == 2 ) {
            rfidFilter.setPatternOperator(RfidPatternOperator.NOT_A_AND_B);
        }

        return rfidFilter;

    }

    public RfidPattern getPatternA() {
        return patternA;
    }

    public void setPatternA(RfidPattern patternA) {
        this.patternA = patternA;
    }

    public RfidPattern getPatternB() {
        return patternB;
    }

    public void setPatternB(RfidPattern patternB) {
        this.patternB = patternB;
    }

    public RfidPatternOperator getPatternOperator() {
        return patternOperator;
    }

    public void setPatternOperator(RfidPatternOperator patternOperator) {
        this.patternOperator = patternOperator;
    }
}
