// Stand-in for the barcode reader SDK's com.eltalia.barcode.ReaderManager (the device's scan engine service; the SDK
// is not served here). A ReaderManager is an app's link to the device's one reader: InitInstance connects it and
// broadcasts com.eltalia.barcodebaseapi.SERVICE_CONNECTED; the reader keeps the settings it is given.
// The reader reads what is put in front of it (HandDecode): a soft trigger while the reader is active reads it and
// broadcasts com.eltalia.barcodebaseapi.SOFTTRIGGER_DATA (extras Decoder_Data, the data between the output
// configuration's prefix and suffix, and Decoder_CodeType) to the app, i.e. to the receiver that ScannerImpl registers.
package com.eltalia.barcode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.eltalia.barcode.decoder.ClResult;
import com.eltalia.barcode.decoder.Decoders;
import com.eltalia.barcode.decoderparams.NotificationParams;
import com.eltalia.barcode.decoderparams.ReaderOutputConfiguration;
import com.eltalia.barcode.decoderparams.SymbologyParams;
import com.eltalia.barcode.decoderparams.UserPreference;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ReaderManager
{
	private static final String ACTION_SERVICE_CONNECTED = "com.eltalia.barcodebaseapi.SERVICE_CONNECTED";
	private static final String ACTION_SOFTTRIGGER_DATA = "com.eltalia.barcodebaseapi.SOFTTRIGGER_DATA";
	/** The stand-in's own API version and reader type. */
	private static final String API_VERSION = "stand-in";
	private static final String READER_TYPE = "stand-in reader";

	// the device's reader, shared by every ReaderManager
	private static final Object reader = new Object();
	private static final Map<Class<?>, Object> settings = new HashMap<>();
	private static Context serviceContext;
	private static boolean active;
	private static boolean triggered;
	private static String inViewData;
	private static int inViewCodeType;

	private boolean released;

	private ReaderManager()
	{
	}

	public static ReaderManager InitInstance(Context context)
	{
		final ReaderManager manager = new ReaderManager();
		synchronized (reader)
		{
			serviceContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		final Context connected = serviceContext;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!manager.released)
				connected.sendBroadcast(new Intent(ACTION_SERVICE_CONNECTED));
		});
		return manager;
	}

	/** Ends this app's link to the reader; a pending soft trigger ends with it. */
	public void Release()
	{
		released = true;
		synchronized (reader)
		{
			triggered = false;
		}
	}

	public String GetBarcodeAPIVersion()
	{
		return API_VERSION;
	}

	public String GetReaderType()
	{
		return released ? null : READER_TYPE;
	}

	public ClResult SetActive(boolean enable)
	{
		if (released)
			return ClResult.S_ERR;
		synchronized (reader)
		{
			active = enable;
			if (!enable)
				triggered = false;
		}
		return ClResult.S_OK;
	}

	public boolean GetActive()
	{
		synchronized (reader)
		{
			return !released && active;
		}
	}

	/** Starts a read: what is in front of the reader (now or once handed) goes to the app. */
	public ClResult SoftScanTrigger()
	{
		if (released)
			return ClResult.S_ERR;
		synchronized (reader)
		{
			if (!active)
				return ClResult.S_ERR;
			triggered = true;
			readIfTriggered();
		}
		return ClResult.S_OK;
	}

	/**
	 * Puts a barcode in front of the reader: its data and code type (the reader's code ID number). A pending
	 * soft trigger reads it at once, else the next one does.
	 */
	public static void HandDecode(String data, int codeType)
	{
		synchronized (reader)
		{
			inViewData = data;
			inViewCodeType = codeType;
			readIfTriggered();
		}
	}

	private static void readIfTriggered()
	{
		if (!triggered || !active || inViewData == null || serviceContext == null)
			return;
		ReaderOutputConfiguration output = new ReaderOutputConfiguration();
		copy(settings.get(ReaderOutputConfiguration.class), output);
		Intent intent = new Intent(ACTION_SOFTTRIGGER_DATA);
		intent.putExtra("Decoder_Data", (output.szPrefixCode != null ? output.szPrefixCode : "") + inViewData
				+ (output.szSuffixCode != null ? output.szSuffixCode : ""));
		intent.putExtra("Decoder_CodeType", inViewCodeType);
		inViewData = null;
		triggered = false;
		serviceContext.sendBroadcast(intent);
	}

	public ClResult Set_Decoders_Status(Decoders decoders)
	{
		return set(decoders);
	}

	public ClResult Set_UserPreferences(UserPreference preference)
	{
		return set(preference);
	}

	public ClResult Set_NotificationParams(NotificationParams params)
	{
		return set(params);
	}

	public ClResult Set_ReaderOutputConfiguration(ReaderOutputConfiguration configuration)
	{
		return set(configuration);
	}

	public ClResult Get_ReaderOutputConfiguration(ReaderOutputConfiguration configuration)
	{
		return get(configuration);
	}

	public ClResult Set_Symbology(SymbologyParams params)
	{
		return set(params);
	}

	public ClResult Get_Symbology(SymbologyParams params)
	{
		return get(params);
	}

	private ClResult set(Object value)
	{
		if (released || value == null)
			return ClResult.S_ERR;
		synchronized (reader)
		{
			Object kept = settings.get(value.getClass());
			if (kept == null)
			{
				try
				{
					kept = value.getClass().getDeclaredConstructor().newInstance();
				}
				catch (ReflectiveOperationException e)
				{
					return ClResult.S_ERR;
				}
				settings.put(value.getClass(), kept);
			}
			copy(value, kept);
		}
		return ClResult.S_OK;
	}

	/** Fills the given object with the reader's settings of its kind (left as it is if none were set). */
	private ClResult get(Object value)
	{
		if (released || value == null)
			return ClResult.S_ERR;
		synchronized (reader)
		{
			copy(settings.get(value.getClass()), value);
		}
		return ClResult.S_OK;
	}

	private static void copy(Object from, Object to)
	{
		if (from == null)
			return;
		for (Field field : from.getClass().getFields())
		{
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			try
			{
				field.set(to, field.get(from));
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
