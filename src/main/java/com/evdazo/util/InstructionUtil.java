/*
 * Converts a typed string value into a Bundle entry. populateIntent picks a Bundle put method from
 * a short type code, parsing scalar codes directly and splitting array codes on tab characters.
 * URI codes first pass each path through handleAliases, which rewrites angle-bracket aliases with
 * MclEngineProxyHelper.resolvePathOrAlias, and then turn it into a shareable Uri through
 * FileUtils. Numeric parse failures are logged rather than thrown, so a bad scalar leaves the key
 * unset.
 */
package com.evdazo.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.FileUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstructionUtil {
    /**
     * A null value adds nothing, and so does an unknown type code, because no branch matches it
     * and there is no default.
     */
    public static void populateIntent(Bundle bundle, String bundleKey, String valueType, String value) {
        if (value == null) return;
        if ("S".equals(valueType)) {
            bundle.putString(bundleKey, value);
        } else if ("U".equals(valueType)) {
            bundle.putParcelable(bundleKey, FileUtils.getSharableUri(handleAliases(value)));
        } else if ("SA".equals(valueType)) {
            // String.split drops trailing empty fields, so "a\tb\t" yields two elements while
            // "a\t\tb" yields three, one of them empty.
            bundle.putStringArray(bundleKey, value.split("\t"));
        } else if ("UA".equals(valueType)) {
            bundle.putParcelableArray(bundleKey, toUriArray(value.split("\t")));
		} else if ("L".equals(valueType)) {
			try {
				bundle.putLong(bundleKey, Long.valueOf(value));
			} catch (NumberFormatException nfe) {
				Log.e("MclDroidJava", "unparsable long value : '" + value + "'");
			}
		} else if ("LA".equals(valueType)) {
			String[] values = value.split("\t");
			long[] longsArray = new long[values.length];
			// Each element is parsed on its own, and an element that fails is logged and left at
			// 0, so "5\tx" gives {5, 0} and an empty value gives {0}.
			for (int i = 0; i < values.length; i++) {
				try {
					longsArray[i] = Long.valueOf(values[i]);
				} catch (NumberFormatException nfe) {
					Log.e("MclDroidJava", "unparsable long value : '" + value + "'");
				}
			}
			bundle.putLongArray(bundleKey, longsArray);
		} else if ("I".equals(valueType)) {
			try {
				bundle.putInt(bundleKey, Integer.valueOf(value));
			} catch (NumberFormatException nfe) {
				Log.e("MclDroidJava", "unparsable long[] value : '" + value + "'");
			}
		} else if ("IA".equals(valueType)) {
			String[] splitedString = value.split("\t");
			int[] intArray = new int[splitedString.length];
			for (int i = 0; i < splitedString.length; i++) {
				try {
					intArray[i] = Integer.valueOf(splitedString[i]);
				} catch (NumberFormatException nfe) {
					Log.e("MclDroidJava", "unparsable int[] value : '" + value + "'");
				}
			}
			bundle.putIntArray(bundleKey, intArray);
		} else if ("C".equals(valueType)) {
			// charAt(0) keeps only the first character, so "abc" stores 'a'; the value must be
			// non-empty for this call to succeed.
			bundle.putChar(bundleKey, value.charAt(0));
		} else if ("CA".equals(valueType)) {
			String[] splitedString = value.split("\t");
			char[] charArray = new char[splitedString.length];
			for (int i = 0; i < splitedString.length; i++) {
				try {
					// An empty element is caught here and left as the zero char.
					charArray[i] = splitedString[i].charAt(0);
				} catch (StringIndexOutOfBoundsException nfe) {
					Log.e("MclDroidJava", "unparsable int[] value : '" + value + "'");
				}
			}
			bundle.putCharArray(bundleKey, charArray);
		} else if ("CS".equals(valueType)) {
			// CS stores the text exactly as S does.
			bundle.putString(bundleKey, value);
		} else if ("D".equals(valueType)) {
			try {
				bundle.putDouble(bundleKey, Double.valueOf(value));
			} catch (NumberFormatException nfe) {
				Log.e("MclDroidJava", "unparsable double value : '" + value + "'");
			}
		} else if ("DA".equals(valueType)) {
			String[] splitedString = value.split("\t");
			double[] doubleArray = new double[splitedString.length];
			for (int i = 0; i < splitedString.length; i++) {
				try {
					doubleArray[i] = Double.valueOf(splitedString[i]);
				} catch (NumberFormatException nfe) {
					Log.e("MclDroidJava", "unparsable double[] value : '" + value + "'");
				}
			}
			bundle.putDoubleArray(bundleKey, doubleArray);
		} else if ("F".equals(valueType)) {
			try {
				bundle.putFloat(bundleKey, Float.valueOf(value));
			} catch (NumberFormatException nfe) {
				Log.e("MclDroidJava", "unparsable float value : '" + value + "'");
			}
		} else if ("FA".equals(valueType)) {
			String[] splitedString = value.split("\t");
			float[] floatArray = new float[splitedString.length];
			for (int i = 0; i < splitedString.length; i++) {
				try {
					floatArray[i] = Float.valueOf(splitedString[i]);
				} catch (NumberFormatException nfe) {
					Log.e("MclDroidJava", "unparsable float[] value : '" + value + "'");
				}
			}
			bundle.putFloatArray(bundleKey, floatArray);
		} else if ("B".equals(valueType)) {
			try {
				bundle.putByte(bundleKey, Byte.valueOf(value));
			} catch (NumberFormatException nfe) {
				Log.e("MclDroidJava", "unparsable byte value : '" + value + "'");
			}
		} else if ("BA".equals(valueType)) {
			String[] splitedString = value.split("\t");
			byte[] byteArray = new byte[splitedString.length];
			for (int i = 0; i < splitedString.length; i++) {
				try {
					byteArray[i] = Byte.valueOf(splitedString[i]);
				} catch (NumberFormatException nfe) {
					Log.e("MclDroidJava", "unparsable byte[] value : '" + value + "'");
				}
			}
			bundle.putByteArray(bundleKey, byteArray);
		} else if ("b".equals(valueType)) {
			// Only "Y" in either case or "1" counts as true, so "yes" or "true" gives false.
			boolean boolVal = "Y".equalsIgnoreCase(value) || "1".equals(value);
			bundle.putBoolean(bundleKey, boolVal);
		} else if ("bA".equals(valueType)) {
			String[] splitedString = value.split("\t");
			boolean[] booleanArray = new boolean[splitedString.length];
			for (int i = 0; i < splitedString.length; i++) {
				booleanArray[i] = "Y".equalsIgnoreCase(splitedString[i]) || "1".equals(splitedString[i]);
			}
			bundle.putBooleanArray(bundleKey, booleanArray);
		} else if ("s".equals(valueType)) {
			try {
				bundle.putShort(bundleKey, Short.valueOf(value));
			} catch (NumberFormatException nfe) {
				Log.e("MclDroidJava", "unparsable short value : '" + value + "'");
			}
		} else if ("sA".equals(valueType)) {
			String[] splitedString = value.split("\t");
			short[] shortArray = new short[splitedString.length];
			for (int i = 0; i < splitedString.length; i++) {
				try {
					shortArray[i] = Short.valueOf(splitedString[i]);
				} catch (NumberFormatException nfe) {
					Log.e("MclDroidJava", "unparsable short[] value : '" + value + "'");
				}
			}
			bundle.putShortArray(bundleKey, shortArray);
		}
	}
	
	/**
	 * Resolves aliases and builds a shareable Uri for each path, keeping the input order.
	 */
	private static Parcelable[] toUriArray(String[] paths) {
		Parcelable[] uriParcelables = new Parcelable[paths.length];
		int i = 0;
		for (String path : paths) {
			uriParcelables[i] = FileUtils.getSharableUri(handleAliases(path));
			i++;
		}
		return uriParcelables;
    }
	

	public static String handleAliases(String path) {
		// Matches a file or content scheme followed by up to two slashes and an angle-bracket
		// alias; group 1 is the scheme and group 2 is the alias plus the rest of the path.
		Pattern re = Pattern.compile("^(file|content):\\/{0,2}(<\\w*>\\/{0,1}.*)");
		Matcher m = re.matcher(path);
		if (m.find()) {
			return m.group(1) + "://" + MclEngineProxyHelper.resolvePathOrAlias(m.group(2));
		} else if ((path.contains("<")) && (path.indexOf(">", path.indexOf("<")) > 0) ) {
			return MclEngineProxyHelper.resolvePathOrAlias(path);
		}
		return path;
	}

}
