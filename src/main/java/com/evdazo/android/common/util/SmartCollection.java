/*
 * Holds a line of string fields, split from a '|'-separated string, an array or native function
 * parameters, and reads them as typed values by field index counted from startIndex. A field can
 * hold sub-fields separated by ';', and those can hold parts separated by ','. The getters split
 * on demand, treat 'N' as null and an empty field as zero, while the safeGet variants return a
 * caller-supplied default for missing or unparsable input. getSubSmartCollection shares the
 * backing list and shifts the offset, so edits made through insert, replace or the layout helpers
 * show in every view of that list. writeToBundle and the Bundle constructor carry the strings, the
 * offset and the native peers across a Bundle.
 */
package com.evdazo.android.common.util;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSourceInfo;
import com.evdazo.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartCollection {
    /**
     * Backing list of fields; views made by getSubSmartCollection hold the same list, so changing
     * it changes them too.
     */
    private ArrayList<Object> list;
    /**
     * Offset of field 0 within list; each indexed accessor adds it, so relative index n reads
     * list[startIndex + n].
     */
    private int startIndex = 0;

    protected MclEnvironment mclEnvironment;
    protected MclFunctionParams mclFunctionParams;
    private MclSourceInfo _sourceInfo;

    /**
     * Leaves list null; getSubSmartCollection fills list, offset and native objects directly after
     * calling it.
     */
    protected SmartCollection() {
    }

    @SuppressWarnings("unused")
    public SmartCollection(Bundle bundle) {

        // Rebuilds what writeToBundle stored: strings under the keys "0", "1", ..., the offset,
        // and the native peers, where a stored peer of 0 or less leaves that field null.
        list = new ArrayList<>();
        startIndex = bundle.getInt("startIndex");
        // Bundle.getInt returns 0 for a missing collectionSize key, which gives an empty list.
        for (int i = 0; i < bundle.getInt("collectionSize"); i++)
        {
            list.add(bundle.getString(i + ""));
        }
        if (bundle.getLong("mclEnvironment") > 0)
        {
            mclEnvironment = new MclEnvironment(bundle.getLong("mclEnvironment"));
        }
        if (bundle.getLong("mclFunctionParams") > 0)
        {
            mclFunctionParams = new MclFunctionParams(bundle.getLong("mclFunctionParams"));
        }
    }

    public SmartCollection(String jsString) {
        list = new ArrayList<>();

        // split takes a regex, so the pipe is escaped; String.split drops trailing empty fields,
        // e.g. "a|b||" gives ["a", "b"].
        list.addAll(Arrays.asList(jsString.split("\\|")));
    }

    /**
     * addAll puts the elements into a new ArrayList, so a collection made by copy does not share
     * storage with its source.
     */
    private SmartCollection(List args2, MclSourceInfo sourceInfo)
    {
        this.list = new ArrayList<>();
        this.list.addAll(args2);
        this._sourceInfo = sourceInfo;
    }

    public SmartCollection(String[] args) {
        list = new ArrayList<>();
        list.addAll(Arrays.asList(args));
    }

    /**
     * Reads each native parameter as a string through paramsToString, then keeps the params and
     * environment for print and getSourceInfo.
     */
    public SmartCollection(MclFunctionParams mclFuncParams, MclEnvironment mclEnvironment) {
        this(SmartCollection.paramsToString(mclFuncParams));
        this.mclEnvironment = mclEnvironment;
        this.mclFunctionParams = mclFuncParams;
    }


    public MclSourceInfo getSourceInfo()
    {
        // The environment's source info takes precedence; _sourceInfo is reached only without an
        // environment, as with collections made by copy.
        if (this.getMclEnvironment() != null)
        {
            return this.getMclEnvironment().GetSourceInfo();
        }
        return _sourceInfo;
    }

    /**
     * The parameter shadows the field, and offsets add up: a view at 2 of a view at 3 reads
     * list[5] as its field 0. The native params are narrowed the same way through
     * subFunctionParams.
     */
    public SmartCollection getSubSmartCollection(int startIndex) {
        SmartCollection mr = new SmartCollection();
        mr.startIndex = this.startIndex + startIndex;
        mr.mclEnvironment = mclEnvironment;
        mr.mclFunctionParams = mclFunctionParams == null ? null : mclFunctionParams.subFunctionParams(startIndex);
        mr.list = list;
        return mr;
    }

    private static String[] paramsToString(MclFunctionParams mclFunctionParams) {
        // Count() is cast to int for the array size; each missing value falls back to an empty
        // string.
        String [] toReturn = new String[(int) mclFunctionParams.Count()];
        for(int i = 0; i < mclFunctionParams.Count(); i++)
            toReturn[i] = mclFunctionParams.GetParamAsIMclString(i,"");
        return toReturn;
    }

    @Override
    public String toString(){
        // An offset at or past the end leaves no visible fields.
        if (list == null || list.size() <= startIndex)
        {
            return "empty collection";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (long i = startIndex; i < list.size(); i++)
        {
            // i - startIndex turns the absolute position back into the relative index getString
            // expects; each field is followed by '|', so fields a and b give "a|b|".
            stringBuilder.append(this.getString((int) i - startIndex)).append("|");
        }
        return stringBuilder.toString();
    }

    public String print(){
        // With native params the text comes from them, using '?' for a value that cannot be read;
        // otherwise toString is used.
        if(mclFunctionParams != null) {
            StringBuilder stringBuilder = new StringBuilder("");

            for(int i = 0 ; i < mclFunctionParams.Count(); i++)
                stringBuilder.append(mclFunctionParams.GetParamAsIMclString(i, "?")).append("|");

            return stringBuilder.toString();
        }
        return this.toString();
    }

    public void print(String tag)
    {
        // Fields are joined with " | " and logged at debug level under the given tag.
        StringBuilder res = new StringBuilder("Line: ");
        for (long i = startIndex; i < list.size(); i++)
        {
            res.append(this.getString((int) i - startIndex));
            res.append(" | ");
        }
        Log.d(tag, res.toString());
    }


    public String getString(int n){
        try{
            return (String) list.get(startIndex + n);
        }catch (IndexOutOfBoundsException e){
            // The message names the relative index and the whole visible line.
            throw new InvalidNumberOfArgumentsException("Was expecting something at index " + n + " in " + this.toString(), e);
        }
    }

    public String getString(int n, int m){
        // Returns sub-field m, e.g. "10;20" with m = 1 gives "20"; a missing sub-field throws
        // ArrayIndexOutOfBoundsException.
        return getString(n).split(";")[m] ;
    }

    public String getString(int n, int m, int z){
        // Splits again on ',', e.g. "1,2;3,4" with m = 1 and z = 0 gives "3".
        return getString(n).split(";")[m].split(",")[z] ;
    }

    public Character getChar(int n) {
        // Reads the list directly, so a missing field throws IndexOutOfBoundsException rather than
        // InvalidNumberOfArgumentsException, and an empty field throws
        // StringIndexOutOfBoundsException.
        String value = (String) list.get(startIndex + n);
        return value.charAt(0);
    }

    public Character getChar(int n, int m){
        String value = getString(n).split(";")[m];
        return value.charAt(0);
    }

    public Double safeGetDouble(int n, Double defaultValue)
    {
        // Any exception from lookup or parsing, and an 'N' field that yields null, give
        // defaultValue.
        try {
            Double res = getDouble(n, 0);
            if (res == null) res = defaultValue;
            return res;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public Double getDouble(int n){
        Double d = getDouble(n, 0);
        return d ;
    }

    public Double getDouble(int n, int m){
        Double d;
        // An empty field gives 0.0 whatever m is; a sub-field equal to 'N' in any case gives null;
        // other text goes to Double.valueOf and may throw NumberFormatException.
        if (getString(n) != null && !"".equals(getString(n))) {
            String str = getString(n).split(";")[m] ;
            if (str != null && (str.equalsIgnoreCase("N"))) {
                d = null;
            } else {
                d = Double.valueOf(str);
            }
        } else {
            d = 0.0;
        }
        return d ;
    }

    public Integer getInt(int n){
        return getInt(n, 0);
    }

    public Integer getInt(int n, int m){
        Integer d;
        // Same rules as getDouble, except the sub-field is trimmed first, so " 5" parses to 5.
        if (getString(n) != null && !"".equals(getString(n))) {
            String str = getString(n).split(";")[m];
            if (str != null && str.equalsIgnoreCase("N")) {
                d = null;
            } else {
                d = Integer.valueOf(str.trim());
            }
        } else {
            d = 0;
        }
        return d ;
    }

    public Integer getInt(int n, int m, int z){
        Integer d;
        // Emptiness is tested on the ',' part itself, and the part is not trimmed before parsing.
        if (getString(n, m, z) != null && !"".equals(getString(n, m, z))) {
            String str = getString(n, m, z) ;
            if (str != null && (str.equalsIgnoreCase("N"))) {
                d = null;
            } else {
                d = Integer.valueOf(str);
            }
        } else {
            d = 0;
        }
        return d ;
    }


    @Override
    public int hashCode(){
        // Adds the offset to the list's hash, so views of one list at different offsets usually
        // hash differently.
        return this.list.hashCode() + startIndex;
    }

    public int size(){
        // Counts only the fields visible from startIndex.
        return list.size() - startIndex;
    }

    public int getColor(int n) throws ScriptParserHelper.ParsingException {
        String c = getString(n);
        // A null field or one shorter than three characters gives opaque white without parsing;
        // any other text goes to mclColorToInt, which may throw ParsingException.
        if(c == null || c.length() < 3){
            return Color.rgb(255, 255, 255);
        }
        return ScriptParserHelper.mclColorToInt(getString(n)) ;
    }

    /**
     * Return the color of a string, or defaultValue if it can't be read
     *
     * @param n number of the string in the list
     * @param defaultValue value returned on failure
     * @return color of the string n
     */
    public int safeGetColor(int n, int defaultValue) {
        try {
            // Every exception gives defaultValue, including InvalidNumberOfArgumentsException for
            // a missing field.
            return getColor(n);
        } catch(Exception e) {
            return defaultValue;
        }
    }

    public int getColor(int n, int m) throws ScriptParserHelper.ParsingException {
        // The sub-field goes straight to the parser, with no white fallback for short text.
        return ScriptParserHelper.mclColorToInt(getString(n, m)) ;
    }

    public int safeGetColor(int n, int m, int defaultValue) {
        try {
            return getColor(n, m);
        } catch(Exception e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(int index) {
        // Only an exact uppercase "Y" is true here; "y" and "1" are false, unlike safeGetBoolean.
        return "Y".equals(getString(index));
    }

    public boolean getBoolean(int n, int m) {
        try {
            // A missing field or sub-field gives false instead of throwing.
            return "Y".equals(getString(n, m));
        } catch (Exception e) {
            return false;
        }
    }

    public SmartCollection copy(int i, MclSourceInfo sourceInfo) {
        // Takes the fields from relative index i to the end into a separate collection without
        // environment or native params, keeping sourceInfo for getSourceInfo.
        return new SmartCollection(this.list.subList(i + this.startIndex,  this.list.size()), sourceInfo);
    }

    public SmartCollection insert(Object element, int n) {
        // n is relative; later fields shift right in the shared list, so every view of it sees the
        // shift, and this is returned for chaining.
        list.add(n + this.startIndex, element);
        return this;
    }

    public void transformIntoLandscapeCoordonates(int index) {
        String str = getString(index);
        // A field with no ';' gets one in front, so its value becomes sub-field 1 and sub-field 0
        // is empty, e.g. "12" becomes ";12"; fields that already have sub-fields are left as they
        // are.
        if (!str.contains(";")) {
            str = ";" + str;
            list.set(this.startIndex + index, str);
        }
    }

    public void forceCenterVertical(int index) {
        String str = getString(index);
        // Keeps the first two characters and sets the third to 'C', dropping the rest, e.g. "LTB"
        // becomes "LTC"; a field shorter than two characters throws
        // StringIndexOutOfBoundsException.
        str = str.charAt(0) + "" + str.charAt(1) + "C";
        list.set(this.startIndex + index, str);
    }

    public Number safeGetNumber(int index, Number defaultValue, boolean useInt) {
        if(index >= this.size())
            return defaultValue;
        String str = getString(index);
        // A comma is read as a decimal point, e.g. "1,5" becomes BigDecimal 1.5 when useInt is
        // false; with useInt, "1.5" fails Integer.valueOf and gives defaultValue.
        str = str.replace(",", ".");
        if(str == null || "".equals(str)) return defaultValue;
        Number number;
        try {
            if(useInt) {
                number = Integer.valueOf(str);
            } else {
                BigDecimal bd = BigDecimal.valueOf(Double.valueOf(str));
                number = bd;
            }
            return number;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean seems9PDefinition(int index) {
        if(this.size() <= index) return false;
        // Needs at least two ';' sub-fields; since split drops trailing empties, "5;" has only one
        // and gives false.
        if(this.getString(index).split(";").length > 1) return true;
        return false;
    }

    public void replace(int pos, String value) {
        // pos is relative to startIndex, like every other accessor.
        list.set(pos + this.startIndex, value);
    }

    public MclEnvironment getMclEnvironment() {
        return mclEnvironment;
    }

    public MclFunctionParams getMclFunctionParams() {
        return mclFunctionParams;
    }

    public Integer safeGetInt(int index, Integer defaultValue) {
        // A missing or empty field gives defaultValue, 'N' gives null even when a default is
        // supplied, and an unparsable value keeps defaultValue; unlike getInt, nothing is trimmed.
        String str = safeGetString(index, null);
        if(str == null){
            return defaultValue;
        }else if (str.equalsIgnoreCase("N")) {
            return null;
        }
        Integer value = defaultValue;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException ignored) {
        }
        return value;
    }

    public Integer safeGetInt(int field, int index, Integer defaultValue) {
        Integer i = defaultValue;
        try {
            // A missing field, a missing sub-field or a bad number leaves i at defaultValue, while
            // 'N' returns null at once.
            String s = getString(field).split(";")[index];
            if (s != null && s.equalsIgnoreCase("N")) {
                return null;
            }
            i = Integer.valueOf(s);
        } catch (InvalidNumberOfArgumentsException | NumberFormatException | IndexOutOfBoundsException ignored) {
        }
        return i;
    }

    public String safeGetString(int index, int index2, String defaultValue) {
        if(index >= this.size())
            return defaultValue;
        String value = defaultValue;

        try {
            value = getString(index, index2);
            // An empty sub-field counts as missing and gives defaultValue.
            if (value == null || value.isEmpty()) value = defaultValue;
        } catch (IndexOutOfBoundsException | InvalidNumberOfArgumentsException ignored) {
        }
        return value;
    }

    public String safeGetString(int index, String defaultValue) {
        if(index >= this.size())
            return defaultValue;
        String value = defaultValue;

        try {
            value = getString(index);
            // An empty field counts as missing, so passing null as defaultValue lets callers such
            // as safeGetInt and safeGetBoolean detect absence.
            if (value == null || value.isEmpty()) value = defaultValue;
        } catch (IndexOutOfBoundsException | InvalidNumberOfArgumentsException ignored) {
        }
        return value;
    }

    public Character safeGetChar(int i, int index, Character defaultValue) {
        if(i >= this.size())
            return defaultValue;
        Character value = defaultValue;

        try {
            // An empty sub-field throws StringIndexOutOfBoundsException, an
            // IndexOutOfBoundsException, so it gives defaultValue.
            Character c = getChar(i, index);
            if (c != null) value = c;
        } catch (IndexOutOfBoundsException ignored) {
        }
        return value;
    }

    public Character safeGetChar(int i, Character defaultValue) {
        if(i >= this.size())
            return defaultValue;
        Character value = defaultValue;

        try {
            Character c = getChar(i);
            if (c != null) value = c;
        } catch (IndexOutOfBoundsException ignored) {
        }
        return value;
    }

    public Boolean safeGetBoolean(int index, Boolean defaultValue) {
        String str = safeGetString(index, null);
        if(str == null)
            return defaultValue;
        else
            return "Y".equalsIgnoreCase(str) || "1".equals(str);
    }

    public Boolean safeGetBoolean(int i, int j, Boolean defaultValue) {
        // Checking existence first keeps the sub-field lookup from failing; an empty sub-field
        // gives defaultValue.
        if(!this.exists(i, j))
            return defaultValue;
        String str = getString(i, j);
        if(str == null || str.isEmpty())
            return defaultValue;
        else
            return "Y".equalsIgnoreCase(str) || "1".equals(str);
    }

    public boolean exists(int index, int subIndex) {
        if (this.size() <= index)
            return false;
        String[] splitted =  getString(index).split(";");
        // Trailing empty sub-fields do not count, since split drops them: "1;;" has only sub-field
        // 0.
        return splitted.length > subIndex;
    }

    public long safeGetLong(int index, long defaultValue) {
        if(index >= this.size())
            return defaultValue;
        try {
            // Reads sub-field 0, so "7;9" gives 7; text that is not a whole number gives
            // defaultValue.
            return Long.valueOf(getString(index, 0));
        } catch (IndexOutOfBoundsException | NumberFormatException ignored) {
        }
        return defaultValue;
    }

    /**
     * Represents an Integer with an optional percent sign
     *
     */
    public static class IntWithUnit {

        private Integer value;

        /**
         * Stays NONE unless the string constructor finds a trailing '%'.
         */
        private Unit unit = Unit.NONE;

        public IntWithUnit (Integer value) {
            this.value = value;
        }

        public IntWithUnit(Integer value, Unit unit) {
            this.value = value;
            this.unit = unit;
        }

        public IntWithUnit(String value) {
            // Null or empty text after trimming gives 0 with no unit; a trailing '%' sets PERCENT
            // and is removed, e.g. " 50% " gives 50 PERCENT; other text goes to Integer.parseInt
            // and may throw NumberFormatException.
            if (value == null) {
                this.value = 0;
            } else {
                value = value.trim();
                if (StringUtil.isEmpty(value)) {
                    this.value = 0;
                } else {
                    if (value.endsWith("%")) {
                        unit = Unit.PERCENT;
                        value = value.substring(0, value.length() - 1);
                    }
                    this.value = Integer.parseInt(value);
                }
            }
        }

        public Integer getValue() {
            return value;
        }

        public Unit getUnit() {
            return unit;
        }
    }

    public static enum Unit {
        PERCENT, NONE
    }

    /**
     * Get a MclSField as an IntWithUnit. Useful for x coordinate, y coordinate,
     * scroll, disp length, disp height.
     *
     * @param index
     *            Index of the field on the line, starting from 0.
     * @return The field as an IntWithUnit.
     * @throws InvalidNumberOfArgumentsException
     *             If the field doesn't exist.
     */
    public IntWithUnit getIntWithUnit(int index) {
        return getIntWithUnit(index, 0);
    }

    /**
     * Get a MclSField as an IntWithUnit. Useful for x coordinate, y coordinate,
     * scroll, disp length, disp height.
     *
     * @param startIndex
     *            Determines which MclSField should be considered.
     * @param subIndex
     *            Looks for a field within the MclSField
     * @return The field as an IntWithUnit.
     * @throws InvalidNumberOfArgumentsException
     *             If the MclSField or the field doesn't exist.
     */
    public IntWithUnit getIntWithUnit(int startIndex, int subIndex) {
        IntWithUnit d;
        // Here startIndex is a relative field index that shadows the offset field; an empty field
        // gives 0 with no unit whatever subIndex is.
        if (getString(startIndex) != null && !"".equals(getString(startIndex))) {
            String str = getString(startIndex).split(";")[subIndex];
            d = new IntWithUnit(str);
        } else {
            d = new IntWithUnit(0);
        }
        return d;
    }

    /**
     * Get safely a MclSField as an IntWithUnit. Useful for x coordinate, y coordinate,
     * scroll, disp length, disp height.
     *
     * @param index
     *            Index of the field on the line, starting from 0.
     * @return The field as an IntWithUnit.
     */
    public IntWithUnit safeGetIntWithUnit(int index, IntWithUnit defaultValue) {
        String str = safeGetString(index, null);
        if(str == null){
            return defaultValue;
        }
        // A NumberFormatException from the constructor keeps defaultValue; a missing or empty
        // field has already returned it.
        IntWithUnit value = defaultValue;
        try {
            value = new IntWithUnit(str);
        } catch (NumberFormatException ignored) {
        }
        return value;
    }

    /**
     * Get safely a MclSField as an IntWithUnit. Useful for x coordinate, y coordinate,
     * scroll, disp length, disp height.
     *
     * @param startIndex
     *            Determines which MclSField should be considered.
     * @param subIndex
     *            Looks for a field within the MclSField
     * @return The field as an IntWithUnit.
     */
    public IntWithUnit safeGetIntWithUnit(int startIndex, int subIndex, IntWithUnit defaultValue) {
        IntWithUnit i = defaultValue;
        try {
            // startIndex is a relative field index that shadows the offset field; a missing field,
            // missing sub-field or bad number keeps defaultValue.
            String s = getString(startIndex).split(";")[subIndex];
            i = new IntWithUnit(s);
        } catch (InvalidNumberOfArgumentsException | NumberFormatException | IndexOutOfBoundsException ignored) {
        }
        return i;
    }

    public void writeToBundle(Bundle bundle) {
        // A peer of 0 marks a missing native object when reading the bundle back
        bundle.putLong("mclEnvironment", mclEnvironment == null ? 0L : mclEnvironment.getPeer());
        bundle.putLong("mclFunctionParams", mclFunctionParams != null ? mclFunctionParams.getPeer() : 0L);
        bundle.putInt("startIndex", startIndex);
        int i = 0;
        for (Object o : list) {
            // The size key is written inside the loop, so an empty list stores no size and the
            // Bundle constructor reads 0.
            bundle.putInt("collectionSize", list.size());
            // Every element, including those before startIndex, is stored by absolute position
            // through toString; the offset saved above restores the same visible fields.
            bundle.putString("" + i, o.toString());
            i++;
        }
    }

}
