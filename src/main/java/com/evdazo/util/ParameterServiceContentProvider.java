/*
 * Serves parameter-service lookups through a read-only ContentProvider whose authority depends on
 * the process it runs in. onCreate registers parameter and section paths under the engine
 * authority when the process name contains engineProcess, and under the agent authority otherwise;
 * getType maps those paths to MIME types. query matches the URI by string prefix instead, picking
 * the authority from Const.isAgentContext(), and reads the name to look up from the selection
 * argument.
 */
package com.evdazo.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterMap;
import com.evdazo.intent.Const;

/**
 * Content provider that exposes some of the parameter service's functionality
 * (get parameter, get section)
 */
public class ParameterServiceContentProvider extends ContentProvider {
	public static final String AGENT_AUTHORITY = "com.evdazo.android.agent";
	public static final String ENGINE_AUTHORITY = "com.evdazo.android.engine";

	private UriMatcher uriMatcher;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/parameter";
		case 2:
			return "vnd.android.cursor.dir/section";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * The matcher is built here rather than at class load because the authority depends on the
	 * running process, which is checked through getContext.
	 */
	@Override
	public boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		if (isEngineProcess(getContext())) {
			uriMatcher.addURI(ENGINE_AUTHORITY, "parameter", 1);
			uriMatcher.addURI(ENGINE_AUTHORITY, "parameter/*", 1);

			uriMatcher.addURI(ENGINE_AUTHORITY, "section", 2);
			uriMatcher.addURI(ENGINE_AUTHORITY, "section/*", 2);

		} else {
			uriMatcher.addURI(AGENT_AUTHORITY, "parameter", 1);
			uriMatcher.addURI(AGENT_AUTHORITY, "parameter/*", 1);
			
			uriMatcher.addURI(AGENT_AUTHORITY, "section", 2);
			uriMatcher.addURI(AGENT_AUTHORITY, "section/*", 2);

		}

		return true;
	}
	
	/**
	 * On API 28 and later the name comes from Application.getProcessName; earlier releases scan
	 * the running processes for this pid and return false if it is missing or its name lacks
	 * engineProcess.
	 */
	public static boolean isEngineProcess(final Context context) {

		if( Build.VERSION.SDK_INT > 27 ) {
			String n = Application.getProcessName();
			return n.contains("engineProcess");
		}
		
		final int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
			if (procInfo.pid == pid) {
				if (procInfo.processName.contains("engineProcess")) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The selection is the parameter name, and the result is a one-column cursor holding one
		// row, or no rows when the value is null or empty.
		if (uri.toString().startsWith("content://" + (Const.isAgentContext() ? AGENT_AUTHORITY:ENGINE_AUTHORITY) + "/parameter")) {
			if (selection == null || selection.length() <= 0) {
				throw new IllegalArgumentException("Invalid URI: " + uri);		
			}
			
			String value =	MclEngineProxy.GetParameterService().Get(selection);

			MatrixCursor cursor = new MatrixCursor(new String[] { "value" });
			if(value != null && value.length() > 0) {
				cursor.addRow(new String[] { value });
			}
			return cursor;
		} else if (uri
				.toString().startsWith(
						"content://" + (!Const.isAgentContext() ? ENGINE_AUTHORITY: AGENT_AUTHORITY)
								+ "/section")) {
			if (selection == null || selection.length() <= 0) {
				throw new IllegalArgumentException("Invalid URI: " + uri);
			}
			// Yields one key/value row per map entry, indexed from 0 to Count()-1; a null map
			// yields an empty cursor that still has both columns.
			MclParameterMap map = MclEngineProxy.GetParameterService().GetSection(selection);

			MatrixCursor cursor = new MatrixCursor(new String[] { "key", "value"});
			if (map != null) {
				for(long i=0; i < map.Count() ; i++) {
					cursor.addRow(new String[] { map.GetKeyName(i), map.Get(i, "")});
				}
			}
			return cursor;
		}
		throw new IllegalArgumentException("Invalid URI: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
