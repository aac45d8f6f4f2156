package com.evdazo.android.common.util.scanner;

import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class DecodeUtil {

	private static final String TAG = DecodeUtil.class.getSimpleName();

	/**
	 * Decodes bytes with the configured default charset, falling back to UTF-8.
	 *
	 * @param array bytes to decode
	 * @return decoded String, or null if UTF-8 is not supported
	 */
	public static String decodeBytes(final byte[] array) {
		String decodedString = null;
		try {
			MclParameterService ms = MclEngineProxy.GetParameterService();
			// Without a parameter service, decode as UTF-8 directly.
			if (ms == null) {
				decodedString = new String(array, "UTF-8");
			} else {
				// The charset name comes from configuration and may not exist on this device,
				// hence the inner catch.
				String defaultCharset = ms.Get("Scanner.Symbology.DefaultCharset", "UTF-8");
				try {
					return new String(array, defaultCharset);
				} catch (UnsupportedEncodingException e2) {
					Log.e(TAG,
							String.format(
									Locale.US,
									"Unsupported charset \"%s\" defined in \"Scanner.Symbology.DefaultCharset\". " +
											"Fallback to UTF-8.",
									defaultCharset));
					// An unknown configured charset is logged and decoded as UTF-8 instead.
					return new String(array, "UTF-8");
				}
			}

		} catch (UnsupportedEncodingException e2) {
			// nop. If UTF-8 is not supported by this device
		}
		// This is null only when UTF-8 itself is unsupported.
		return decodedString;
	}

}
