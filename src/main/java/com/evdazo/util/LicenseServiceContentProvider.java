/*
 * Exposes single license-service values through a read-only ContentProvider. query takes a
 * selection of the form section.key and looks it up with
 * MclEngineProxy.GetLicenseService().GetValue. It returns a one-column cursor named value holding
 * one row, or no rows when the value is null or empty.
 */
package com.evdazo.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evdazo.MclEngineProxy;

public class LicenseServiceContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.evdazo.android.license";

	/**
	 * Built once at class load; getType uses it, while query checks the URI only by its string
	 * prefix.
	 */
	static final UriMatcher uriMatcher;
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "license", 1);
		uriMatcher.addURI(AUTHORITY, "license/*", 1);
	}

	public LicenseServiceContentProvider() {
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case 1:
				return "vnd.android.cursor.dir/parameter";
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		if(	!uri.toString().startsWith("content://" + AUTHORITY + "/license") 
				|| selection == null || selection.length() <= 1) {
			throw new IllegalArgumentException("Invalid URI: " + uri);
		}

		// The first dot separates section from key and may be neither the first nor the last
		// character: "app.name" gives app and name, "a.b.c" gives a and b.c, and ".x" or "x." is
		// rejected.
		int index = selection.indexOf(".");
		if (index < 1 || index == selection.length() - 1) {
			throw new IllegalArgumentException("Invalid URI (malformed key): " + uri);
		}

		String section = selection.substring(0, selection.indexOf("."));
		String key = selection.substring(selection.indexOf(".") +1);
		String value = MclEngineProxy.GetLicenseService().GetValue(section, key);

		MatrixCursor cursor = new MatrixCursor(new String[] { "value" });
		if(value != null && value.length() > 0) {
			cursor.addRow(new String[] { value });
		}
		return cursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
