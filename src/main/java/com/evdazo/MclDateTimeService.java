package com.evdazo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * DateTime service abstracts date and time formatter on engine.
 *
 *
 */
public class MclDateTimeService {
    MclDateTimeService(long peer) {
        this.m_Peer = peer;
    }

    /**
     * Returns current set date format as string.
     *
     * @return string representation of current system date format
     */
    public String GetSystemDateFormat() {
        return GetSystemDateFormat(m_Peer);
    }

    /**
     * Returns current set hour format
     *
     * @return an integer representation of current system hour format
     */
    public long GetSystemHourFormat() {
        return GetSystemHourFormat(m_Peer);
    }

    /**
     * Returns true when system uses
     * american date format (mm/dd/yy).
     *
     */
    public boolean UseAmericanOrdering() {
        return UseAmericanOrdering(m_Peer);
    }

    /**
     * Returns the current system date separator char.
     *
     * @return Set date separator.
     */
    public char GetDateSeparator() {
        return GetDateSeparator(m_Peer);
    }

    /**
     * Returns the current set system time separator char.
     *
     * @return Set time separator.
     */
    public char GetTimeSeparator() {
        return GetTimeSeparator(m_Peer);
    }

    /**
     * Returns data format following desired pattern
     *
     * @param cal             calendar
     * @param fillinFormatStr Fillin pattern
     * @return The formatted date
     */
    public String FormatDate(Calendar cal, String fillinFormatStr) {
        return FormatDate(m_Peer, cal, fillinFormatStr);
    }

    /**
     * Converts a date string with set format into a calendar
     *
     * @param dateStrFormat date expressed with set format
     */
    public Calendar toCalendar(String dateStrFormat) {
        // Parses dateStrFormat with the format currently set, not with a caller-given pattern.
        return toCalendar(m_Peer, dateStrFormat);
    }

    /**
     * Converts a date expressed with a format to calendar.
     *
     * @param dateStr   date
     * @param dateFormat date format
     * @return Conversion
     */
    public Calendar toCalendar(String dateStr, String dateFormat) {
        // Goes to a separate native method, toCalendarFromFormat, which takes the pattern
        // explicitly.
        return toCalendarFromFormat(m_Peer, dateStr, dateFormat);
    }

    /**
     * *******************************************************************
     * Static methods that let cpp call standard java formatting and parsing
     * routines
     * *******************************************************************
     */
    static String DefaultFormatDate(int year, int month, int day, int hh, int mm, int ss, int ms, int dateFormatStyle) {
        // These static helpers let native code use Java's default-locale date formatting and
        // parsing. The calendar starts at the current time.
        Calendar cal = new GregorianCalendar();
        // Calendar months are zero-based, so month is expected as 1 to 12 and shifted down: 3
        // becomes Calendar.MARCH, which is 2. ms is never applied.
        cal.set(year, month-1, day, hh, mm, ss);
        // dateFormatStyle is a DateFormat style constant such as DateFormat.SHORT. Only the date
        // part is formatted, so hh, mm and ss do not appear in the output.
        return DateFormat.getDateInstance(dateFormatStyle).format(cal.getTime());
    }

    private long m_Peer;

    static Calendar DefaultParseDate(String dateStr, int dateFormatStyle) throws ParseException {
        Calendar result = new GregorianCalendar();
        // Throws ParseException when dateStr does not match the default-locale format for this
        // style.
        result.setTime(DateFormat.getDateInstance(dateFormatStyle).parse(dateStr));
        return result;
    }

    static String GetSystemDateFormatPattern(int dateFormatStyle) {
        // The cast requires the default-locale date formatter to be a SimpleDateFormat, otherwise
        // it throws ClassCastException.
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(dateFormatStyle);
        return format.toPattern();
    }

    private native String GetSystemDateFormat(long peer);
    private native long GetSystemHourFormat(long peer);
    private native boolean UseAmericanOrdering(long peer);
    private native char GetDateSeparator(long peer);
    private native char GetTimeSeparator(long peer);
    private native String FormatDate(long peer, Calendar cal, String fillinFormatString);
    private native Calendar toCalendar(long peer, String dateStrFormat);
    private native Calendar toCalendarFromFormat(long peer, String dateStr, String dateFormat);
}
