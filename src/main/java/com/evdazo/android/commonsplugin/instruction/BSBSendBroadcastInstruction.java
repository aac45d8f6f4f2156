/*
 * Turns the instruction's parameters into an Android Intent at construction and sends it as a
 * broadcast when executed. Parameter 1 is the action, 2 a data URI, 3 a MIME type, 4 the package
 * and class, 5 comma-separated categories, 6 flags, and 7 onward the extras. Short action and
 * category names from the lists in StartServiceInstructionBSS become the matching Intent constants
 * by reflection, so a bad name fails in the constructor before anything is sent.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.SyntaxErrorException;
import com.evdazo.intent.Const;
import com.evdazo.util.InstructionUtil;

import java.util.ArrayList;
import java.util.List;

public class BSBSendBroadcastInstruction extends AbstractInstruction {

	private static final String TAG = "MclDroidJava-BSB";

	private String action;
	private Uri data;
	private String mimeType;
	private String packageName;
	private String className;
	private List<String> categories = new ArrayList<String>();
	private int flags;
	private Bundle extras = new Bundle();

	public BSBSendBroadcastInstruction(SmartCollection sc) {
		super(sc);
		action = sc.safeGetString(1, Intent.ACTION_VIEW);
		// Only names in the shared list are resolved. For "VIEW" the field ACTION_VIEW supplies
		// the full action string, while any other text, including the default, is used as given.
		if (StartServiceInstructionBSS.knownActions.contains(action)) {
			try {
				action = (String) Intent.class.getField("ACTION_" + action).get(Intent.class);
			} catch (IllegalAccessException e) {
				throw new SyntaxErrorException(1, action + " cannot be resolved");
			} catch (java.lang.NoSuchFieldException e) {
				throw new SyntaxErrorException(1, action + " cannot be resolved");
			}
		}
		String dataString = sc.safeGetString(2, "");
		// An empty string leaves data null, so the intent carries no URI.
		if (dataString.length() > 0) {
			data = Uri.parse(dataString);
		}
		mimeType = sc.safeGetString(3, null);
		packageName = sc.safeGetString(4, 0, null);
		className = sc.safeGetString(4, 1, null);
		dataString = sc.safeGetString(5, "");

		if (dataString.length() > 0) {
			// The split does not trim, so "DEFAULT, LAUNCHER" yields " LAUNCHER", which misses the
			// list and is added unchanged.
			resolveCategories(dataString.split(","));
		}
		flags = sc.safeGetInt(6, 0);
		// Each extra parameter gives its name, type (default "S") and value at positions 0, 1 and
		// 2.
		for (int i = 7; i < sc.size(); i++) {
			InstructionUtil.populateIntent(extras, sc.getString(i, 0), sc.safeGetString(i, 1, "S"), sc.safeGetString(i, 2, null));
		}
	}

	private void resolveCategories(String[] categories) {
		for (String category : categories) {
			if (StartServiceInstructionBSS.knownCategories.contains(category)) {
				try {
					category = (String) Intent.class.getField("CATEGORY_" + category).get(Intent.class);
				} catch (IllegalAccessException e) {
					throw new SyntaxErrorException(1, "category " + category + " cannot be resolved");
				} catch (java.lang.NoSuchFieldException e) {
					throw new SyntaxErrorException(1, "category " + category + " cannot be resolved");

				}
			}

			this.categories.add(category);
		}
	}

	@Override
	public void execute(Context ctx, MclEnvironment mclEnv) {
		Intent intent = new Intent();
		intent.setAction(action);
		if (mimeType == null) {
			intent.setData(data);
		} else {
			intent.setDataAndType(data, mimeType);
		}
		// Package and class give an explicit component, and a package alone restricts the
		// broadcast to that package. A class alone is paired with the launcher package.
		if (packageName != null) {
			if (className != null) {
				intent.setComponent(new ComponentName(packageName, className));
			} else {
				intent.setPackage(packageName);
			}
		} else if (className != null) {
			intent.setComponent(new ComponentName(Const.getLauncherPackageName(), className));
		}
		for (String category : categories) {
			intent.addCategory(category);
		}
		intent.addFlags(flags);
		if (extras.size() > 0) {
			intent.putExtras(extras);
		}
		// The URI grant flags are added on top of the caller's flags on every send.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			ctx.sendBroadcast(intent);
		}catch(SecurityException e){
			Log.e(TAG, "Broadcast not allowed", e );
			mclEnv.SetError(1L, "Broadcast not allowed");
		}
	}
}
