package com.evdazo.android.remotescreen.acquisition;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evdazo.android.misc.utils.RemoteControlService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote control of the whole screen through {@link Instrumentation} (the screen taken by media projection):
 * the events of the viewer, in the JSON form that EventInjector reads, are injected on a worker thread
 * (Instrumentation's sync calls must not run on the main thread).
 */
public class RemoteControlInstrumentation implements RemoteControlService {
    private static final String TAG = "MclDroidJava";

    private final Context context;
    private final Instrumentation instrumentation = new Instrumentation();
    private final HandlerThread thread = new HandlerThread("MclRemoteControl");
    private final Handler handler;

    public RemoteControlInstrumentation(Context context) {
        this.context = context;
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void handleEvent(final String commandJSON) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    inject(new JSONObject(commandJSON));
                } catch (JSONException | RuntimeException e) {
                    Log.e(TAG, "Fail to inject remote event " + commandJSON, e);
                }
            }
        });
    }

    private void inject(JSONObject event) throws JSONException {
        final String type = event.optString("type");
        if ("click".equals(type) || "swipe".equals(type)) {
            final float x = event.getInt("x");
            final float y = event.getInt("y");
            final float x2 = (float) (x + event.optDouble("xMov", 0));
            final float y2 = (float) (y + event.optDouble("yMov", 0));
            final long downTime = SystemClock.uptimeMillis();
            instrumentation.sendPointerSync(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
            if (x2 != x || y2 != y) {
                instrumentation.sendPointerSync(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
            }
            instrumentation.sendPointerSync(MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        } else if ("key".equals(type)) {
            final boolean shift = event.optBoolean("shift");
            final boolean ctrl = event.optBoolean("ctrl");
            final boolean alt = event.optBoolean("alt");
            final int keyCode = AcquisitionUtils.translateJsKeyToAndroid(event.getInt("keyCode"), shift, ctrl, alt);
            if (keyCode >= 0) {
                final int metaState = (shift ? KeyEvent.META_SHIFT_ON : 0) | (ctrl ? KeyEvent.META_CTRL_ON : 0)
                        | (alt ? KeyEvent.META_ALT_ON : 0);
                final long downTime = SystemClock.uptimeMillis();
                instrumentation.sendKeySync(new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
                instrumentation.sendKeySync(new KeyEvent(downTime, downTime + 100, KeyEvent.ACTION_UP, keyCode, 0, metaState));
            }
        } else if ("button".equals(type)) {
            final String button = event.optString("button");
            if ("home".equals(button)) {
                final Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startMain);
            } else if ("back".equals(button)) {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            } else if ("menu".equals(button)) {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_MENU);
            }
        }
    }

    @Override
    public void terminate() {
        thread.quitSafely();
    }
}
