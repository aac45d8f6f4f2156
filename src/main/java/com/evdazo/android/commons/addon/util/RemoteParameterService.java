/*
 * Reads engine parameters through a content provider, passing the name itself as the selection
 * with no check for null or blank; with no client, or zero or several rows, defVal comes back
 * unchanged.
 */
package com.evdazo.android.commons.addon.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

/** Local implementation of the content provider for an add on.
 *
 */
public class RemoteParameterService {

	private static Uri uri = Uri.parse("content://com.evdazo.android.engine/parameter");
	
	public static String getAsString(Context context, String name, String defVal) {
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
		if (client != null) try {
			Cursor c = client.query(uri, null, name, null, null);
			if (c != null && c.getCount() == 1 && c.moveToFirst()) {
				String tmp = c.getString(0);
				// A null or empty value keeps defVal, so an empty stored string cannot override
				// it.
				if (tmp != null && tmp.length() != 0) defVal = tmp;
			}
			if (c != null) c.close();
		}catch (RemoteException ex) {
			ex.printStackTrace();
		}finally {
			client.release();
		}
		return defVal;
	}

	public static boolean getAsBool(Context context, String name, boolean defVal) {
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
		if (client != null) try {
			Cursor c = client.query(uri, null, name, null, null);
			if (c != null && c.getCount() == 1 && c.moveToFirst()) {
				String tmp = c.getString(0);
				// A null value gives false, as do "yes" and "TRUE"; "y" gives true because only
				// the "Y" check ignores case.
				defVal = "Y".equalsIgnoreCase(tmp) || "1".equals(tmp) || "true".equals(tmp);
			}
			if (c != null) c.close();
		}catch (RemoteException ex) {
			ex.printStackTrace();
		}finally {
			client.release();
		}
		return defVal;
	}
}
