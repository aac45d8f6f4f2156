/*
 * Looks up license values through a content provider: each static method acquires a client for the
 * one fixed URI, queries with the selection "name.parm" (name "voice", parm "level" gives
 * "voice.level") and reads column 0 of a result with exactly one row, releasing the client in
 * finally.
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
public class RemoteLicenseService  {

	private static Uri uri = Uri.parse("content://com.evdazo.android.license/license");
	
	public static String getAsString(Context context, String name, String parm, String defVal) {
		// A null or empty name or parm returns null, not defVal.
		if (name == null || name.length() == 0 || parm == null || parm.length() == 0)
			return null;
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
		if (client != null) try {
			Cursor c = client.query(uri, null, name + "." + parm, null, null);
			if (c != null && c.getCount() == 1 && c.moveToFirst()) {
				String tmp = c.getString(0);
				// A null or empty value keeps defVal.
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

	public static boolean getAsBool(Context context, String name, String parm, boolean defVal) {
		// Invalid input returns false whatever defVal is.
		if (name == null || name.length() == 0 || parm == null || parm.length() == 0)
			return false;
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
		if (client != null) try {
			Cursor c = client.query(uri, null, name + "." + parm, null, null);
			if (c != null && c.getCount() == 1 && c.moveToFirst()) {
				String tmp = c.getString(0);
				// Only "Y" in any case, "1" or "true" give true; "yes" or "TRUE" give false even
				// if defVal was true.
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
