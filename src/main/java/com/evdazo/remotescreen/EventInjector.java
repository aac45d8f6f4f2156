package com.evdazo.remotescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evdazo.android.remotescreen.acquisition.AcquisitionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Injects the input events of a remote screen viewer into the activity that ScreenshotUtils shows.
 * An event is a JSON object: {"type":"click","x":..,"y":..}, {"type":"swipe","x":..,"y":..,"xMov":..,"yMov":..},
 * {"type":"key","keyCode":<browser key code>,"shift":..,"ctrl":..,"alt":..} or {"type":"button","button":"back|home|menu"}.
 */
public class EventInjector {
	private final Context context;

	public EventInjector(Context context) {
		this.context = context;
	}

	public void handleEvent(String eventDetail) {
		final Activity act = ScreenshotUtils.getActivity();
		if (act == null || eventDetail == null) return;
		try {
			final JSONObject event = new JSONObject(eventDetail);
			final String type = event.optString("type");
			if ("click".equals(type)) {
				injectMotion(act, event.getInt("x"), event.getInt("y"), 0, 0);
			} else if ("swipe".equals(type)) {
				injectMotion(act, event.getInt("x"), event.getInt("y"), event.optDouble("xMov", 0), event.optDouble("yMov", 0));
			} else if ("key".equals(type)) {
				final boolean shift = event.optBoolean("shift");
				final boolean ctrl = event.optBoolean("ctrl");
				final boolean alt = event.optBoolean("alt");
				injectKey(act, AcquisitionUtils.translateJsKeyToAndroid(event.getInt("keyCode"), shift, ctrl, alt),
						(shift ? KeyEvent.META_SHIFT_ON : 0) | (ctrl ? KeyEvent.META_CTRL_ON : 0) | (alt ? KeyEvent.META_ALT_ON : 0));
			} else if ("button".equals(type)) {
				final String button = event.optString("button");
				if ("home".equals(button)) {
					final Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(startMain);
				} else if ("back".equals(button)) {
					injectKey(act, KeyEvent.KEYCODE_BACK, 0);
				} else if ("menu".equals(button)) {
					injectKey(act, KeyEvent.KEYCODE_MENU, 0);
				}
			} else {
				Log.w("MclDroidJava", "Unknown remote event: " + eventDetail);
			}
		} catch (JSONException e) {
			Log.e("MclDroidJava", "Invalid remote event: " + eventDetail, e);
		}
	}

	private static void injectMotion(final Activity act, final int x, final int y, final double xMov, final double yMov) {
		final long downTime = SystemClock.uptimeMillis();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
				act.dispatchTouchEvent(down);
				down.recycle();
				if (xMov != 0 || yMov != 0) {
					final MotionEvent move = MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_MOVE,
							(float) (x + xMov), (float) (y + yMov), 0);
					act.dispatchTouchEvent(move);
					move.recycle();
				}
				final MotionEvent up = MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP,
						(float) (x + xMov), (float) (y + yMov), 0);
				act.dispatchTouchEvent(up);
				up.recycle();
			}
		});
	}

	private static void injectKey(final Activity act, final int keyCode, final int metaState) {
		if (keyCode < 0) return;
		final long downTime = SystemClock.uptimeMillis();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.dispatchKeyEvent(new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
				act.dispatchKeyEvent(new KeyEvent(downTime, downTime + 100, KeyEvent.ACTION_UP, keyCode, 0, metaState));
			}
		});
	}
}
