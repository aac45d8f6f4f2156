/*
 * Turns the app's "%"-coded date patterns into SimpleDateFormat patterns, keeps built formats in a
 * cache keyed by the original pattern, and wraps date parsing and setting the device clock. A
 * pattern of the form "%#NN" is looked up in a fixed table of numbered formats. Any other pattern
 * is scanned character by character, mapping known codes to pattern letters and quoting everything
 * else as literal text. Parsing goes through the engine's date-time service, with a year of 10007
 * replaced by the current time. Setting the clock goes either through a remote background-engine
 * call or through the app manager, depending on context.
 */
package com.evdazo.util;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.rpc.IBackgroundEngineProvider;
import com.evdazo.intent.Const;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DateUtil {
	
	private static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";

	/**
	 * Keys are 0-16, 21-24, 31-34, 41-44, 51-54 and 61-63; lookups of any other key fall back to
	 * the default format.
	 */
	private static final SparseArray<String> PREDEFINED_DATE_FORMATS = new SparseArray<String>();
	
	static{
		PREDEFINED_DATE_FORMATS.put(0, new SimpleDateFormat("dd/MM/yyyy", Locale.US).toPattern());
		PREDEFINED_DATE_FORMATS.put(1, "ddMMyy");
		PREDEFINED_DATE_FORMATS.put(2, "ddMMyyyy");
		PREDEFINED_DATE_FORMATS.put(3, "MMddyy");
		PREDEFINED_DATE_FORMATS.put(4, "MMddyyyy");
		PREDEFINED_DATE_FORMATS.put(5, "dd/MM/yy");
		PREDEFINED_DATE_FORMATS.put(6, "dd/MM/yyyy");
		PREDEFINED_DATE_FORMATS.put(7, "MM/dd/yy");
		PREDEFINED_DATE_FORMATS.put(8, "MM/dd/yyyy");
		PREDEFINED_DATE_FORMATS.put(9, "yyMMdd");
		PREDEFINED_DATE_FORMATS.put(10, "yyyyMMdd");
		PREDEFINED_DATE_FORMATS.put(11, "yy/MM/dd");
		PREDEFINED_DATE_FORMATS.put(12, "yyyy/MM/dd");
		PREDEFINED_DATE_FORMATS.put(13, "yyddMM");
		PREDEFINED_DATE_FORMATS.put(14, "yyyyddMM");
		PREDEFINED_DATE_FORMATS.put(15, "yy/dd/MM");
		PREDEFINED_DATE_FORMATS.put(16, "yyyy/dd/MM");
		// These entries call transformMclDatePattern during class loading, so the system date
		// separator is fixed into them at that moment; for example, "%d%/%m%/%Y" with separator
		// "/" becomes d'/'M'/'yyyy.
		PREDEFINED_DATE_FORMATS.put(21, transformMclDatePattern("%d%/%m%/%Y %h%:%N%:%S.%L"));
		PREDEFINED_DATE_FORMATS.put(22, transformMclDatePattern("%d%/%m%/%Y %h%:%N%:%S"));
		PREDEFINED_DATE_FORMATS.put(23, transformMclDatePattern("%d%/%m%/%Y %h%:%N"));
		PREDEFINED_DATE_FORMATS.put(24, transformMclDatePattern("%d%/%m%/%Y"));
		PREDEFINED_DATE_FORMATS.put(31, transformMclDatePattern("%d%/%m%/%y %h%:%N%:%S.%L"));
		PREDEFINED_DATE_FORMATS.put(32, transformMclDatePattern("%d%/%m%/%y %h%:%N%:%S"));
		PREDEFINED_DATE_FORMATS.put(33, transformMclDatePattern("%d%/%m%/%y %h%:%N"));
		PREDEFINED_DATE_FORMATS.put(34, transformMclDatePattern("%d%/%m%/%y"));
		PREDEFINED_DATE_FORMATS.put(41, transformMclDatePattern("%m%/%d%/%Y %h%:%N%:%S.%L"));
		PREDEFINED_DATE_FORMATS.put(42, transformMclDatePattern("%m%/%d%/%Y %h%:%N%:%S"));
		PREDEFINED_DATE_FORMATS.put(43, transformMclDatePattern("%m%/%d%/%Y %h%:%N"));
		PREDEFINED_DATE_FORMATS.put(44, transformMclDatePattern("%m%/%d%/%Y"));
		PREDEFINED_DATE_FORMATS.put(51, transformMclDatePattern("%m%/%d%/%y %h%:%N%:%S.%L"));
		PREDEFINED_DATE_FORMATS.put(52, transformMclDatePattern("%m%/%d%/%y %h%:%N%:%S"));
		PREDEFINED_DATE_FORMATS.put(53, transformMclDatePattern("%m%/%d%/%y %h%:%N"));
		PREDEFINED_DATE_FORMATS.put(54, transformMclDatePattern("%m%/%d%/%y"));
		PREDEFINED_DATE_FORMATS.put(61, transformMclDatePattern("%h%:%N%:%S.%L"));
		PREDEFINED_DATE_FORMATS.put(62, transformMclDatePattern("%h%:%N%:%S"));
		PREDEFINED_DATE_FORMATS.put(63, transformMclDatePattern("%h%:%N"));
	}
	
	/**
	 * This field must keep no initializer: an explicit "= null" would run after the static block
	 * above and erase the value computed there.
	 */
	private static String systemDateSeparator;
	
	/**
	 * Every caller that passes the same pattern gets the same DateFormat instance back.
	 */
	private static HashMap<String, DateFormat> dateFormatCache = new HashMap<String, DateFormat>();
	
	public static DateFormat buildDateFormatFromMclMDFPattern(String pattern) {
		DateFormat sdf = dateFormatCache.get(pattern);
		if (sdf == null) {
			sdf = new SimpleDateFormat(transformMclDatePattern(pattern), Locale.US);
			dateFormatCache.put(pattern, sdf);
		}
		return sdf;
	}
	
	public static String transformMclDatePattern(String pattern) {
		// Handling the case of a predefined format reference such as %#21 %#22 ... %#63
		if(StringUtil.isEmpty(pattern)){
			return DEFAULT_DATE_FORMAT;
		}else if (pattern.startsWith("%#") && pattern.length() == 4) {
			try {
				Integer counter = Integer.parseInt(pattern.substring(2));
				return PREDEFINED_DATE_FORMATS.get(counter.intValue(), DEFAULT_DATE_FORMAT);
			} catch (NumberFormatException nfe) {
				Log.w("MclDroidJava", "Cannot parse Mcl Date Format Pattern: '"+pattern+"'. Predefined format index cannot be parsed.", nfe);
				return DEFAULT_DATE_FORMAT;
			}
		}
		String res = "";
		// Tracks whether a quoted literal run is open, so that neighbouring literals share one
		// pair of quotes.
		boolean inQuote = false;
		for (int i = 0; i < pattern.length(); i++) {
			Character c = pattern.charAt(i);
			String javaEquivalence = null;
			String stringLiteral = null;
			switch (c) {
				case '%':
					// Consumes the code character after '%' so the outer loop skips it.
					i++;
					if (i < pattern.length()) {
						Character next = pattern.charAt(i);
						switch (next) {
							case 'C':
								javaEquivalence = "DDD";
								break;
							case 'm':
								javaEquivalence = "M";
								break;
							case 'M':
								javaEquivalence = "MM";
								break;
							case 'd':
								javaEquivalence = "d";
								break;
							case 'D':
								javaEquivalence = "dd";
								break;
							case 'b':
								javaEquivalence = "MMM";
								break;
							case 'B':
								javaEquivalence = "MMMM";
								break;
							case 'y':
								javaEquivalence = "yy";
								break;
							case 'Y':
								javaEquivalence = "yyyy";
								break;
							case '/':
								// The separator is emitted as quoted literal text, not as a
								// pattern letter.
								stringLiteral = getSystemDateSeparator();
								break;
							case 'h':
								javaEquivalence = "H";
								break;
							case 'g':
								javaEquivalence = "h";
								break;
							case 'H':
								javaEquivalence = "HH";
								break;
							case 'N':
								javaEquivalence = "mm";
								break;
							case 'n':
								javaEquivalence = "m";
								break;
							case 'S':
								javaEquivalence = "ss";
								break;
							case 's':
								javaEquivalence = "s";
								break;
							case 'L':
								javaEquivalence = "SSS";
								break;
							case 'l':
								javaEquivalence = "S";
								break;
							case 'p':
							case 'P':
								// AM/PM marker
								javaEquivalence = "a";
								break;
							case ':':
								stringLiteral = ":";
								break;
							case '%':
								stringLiteral = "%";
								break;
							case 'w':
								stringLiteral = "{%w not supported on Android}";
								break;
							case 'G':
								javaEquivalence = "hh";
								break;
							case 'A':
								javaEquivalence = "EEEE";
								break;
							case 'W':
								javaEquivalence = "w";
								break;
							case 'c':
								javaEquivalence = "D";
								break;
							default:
								// Unknown codes are kept verbatim as literal text, for example
								// "%q" stays "%q".
								stringLiteral = "%"+pattern.charAt(i);
								break;
						}
					} else {
						// End of pattern..
						stringLiteral = String.valueOf(c);
						javaEquivalence = null;
					}
					break;
				default:
					stringLiteral = String.valueOf(c);
					break;
			}
			// Open or close quoting if needed
			if (javaEquivalence != null) {
				if (inQuote) {
					res += "'";
					inQuote = false;
				}
				res += javaEquivalence;
			} else {
				if (!inQuote) {
					res += "'";
					inQuote = true;
				}
				res += stringLiteral;
			}
		}
		// Close quoting if needed
		if (inQuote) {
			res += "'";
		}

		return res;
	}

	/**
	 * Returns the first non-word character of the default formatted current date, or "/" if there is none.
	 */
	public static String getSystemDateSeparator() {
		// Computed once and then cached for the life of the class.
		if (systemDateSeparator == null) {
			// DateFormat.getInstance uses the default locale's short date and time style; the
			// first character that is not a letter, digit or underscore is taken, so a dotted
			// style gives ".".
			String sample = DateFormat.getInstance().format(new Date());
			Pattern p = Pattern.compile("[^\\w]");
			Matcher m = p.matcher(sample);
			systemDateSeparator = (m.find()) ? m.group(0) : "/";
		}
		return systemDateSeparator;
	}

	public static Date parseDate(String dateStr, String pattern) {
		// A null calendar from the service is passed on as a null Date.
		Calendar cal = MclEngineProxy.GetDateTimeService().toCalendar(dateStr, pattern);
		if (cal != null) {
			// Year 10007 marks a missing date; the current date is used instead
			if (cal.get(Calendar.YEAR) == 10007) {
				return new Date();
			}
			return cal.getTime();
		}
		return null;
	}

	public static Date parseDate(String dateStr) {
		Calendar cal = MclEngineProxy.GetDateTimeService().toCalendar(dateStr);
		if (cal != null) {
			// Year 10007 marks a missing date; the current date is used instead
			if (cal.get(Calendar.YEAR) == 10007) {
				return new Date();
			}
			return cal.getTime();
		}
		return null;
	}

	public static boolean SetDeviceDateTime(Context context, Date dateTime) {
		// The remote engine call is used only outside agent and client contexts, and only when the
		// app manager reports that the engine cannot set the time itself; otherwise the manager
		// sets the time directly.
		if (!Const.isAgentContext() && !Const.isClientContext() && !AbstractAppManager.getManager().engineCanSetTime()) {
			try {
				// The time is formatted in UTC so that the string the remote side receives does
				// not depend on the device's time zone.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				IBackgroundEngineProvider.getIBackgroundEngine(context).setDeviceDateTime(formatter.format(dateTime));
				// True means the remote call returned without a RemoteException.
				return true;
			} catch (RemoteException e) {
				Log.e("MclDroidJava", "SetDateTime fail due to remote exception", e);
				return false;
			}
		} else {
			return AbstractAppManager.getManager().setDeviceTime(dateTime);
		}

	}
}
