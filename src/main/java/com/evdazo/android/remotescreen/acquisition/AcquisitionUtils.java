package com.evdazo.android.remotescreen.acquisition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.KeyEvent;

import com.evdazo.android.misc.utils.AcquisitionParameters;

import java.io.ByteArrayOutputStream;

public class AcquisitionUtils {
    public static byte[] postProcess(final Bitmap bitmap,
            final AcquisitionParameters parameters, final Context context) {

        if (bitmap == null) {
            return null;
        }

        final Matrix matrix = new Matrix();
        if (parameters == null) {
            //Default scale to 0.5
            matrix.postScale(0.5f, 0.5f);
        } else {
            if (parameters.getScale() != null) {
                if (parameters.getScale() > 1) {
                    matrix.postScale(1, 1);
                } else {
                    matrix.postScale(parameters.getScale(), parameters.getScale());
                }
            }
        }

        try {
            final Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            resizedBitmap.compress(Bitmap.CompressFormat.JPEG,
                    parameters == null || parameters.getQuality() == null
                            ? 80 : parameters.getQuality(),
                    byteArrayOutputStream);

            return byteArrayOutputStream.toByteArray();
        } catch (RuntimeException re) {
            return null;
        }
    }

    public static byte[] compressToByte(final Bitmap bitmap) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Android key code of a browser (JavaScript) key code, -1 if it has none.
     * Letters and digits keep their case through the shift meta state given on dispatch.
     */
    public static int translateJsKeyToAndroid(int jsKeyCode, boolean shift, boolean ctrl, boolean alt) {
        if (jsKeyCode >= 65 && jsKeyCode <= 90) {
            return KeyEvent.KEYCODE_A + (jsKeyCode - 65);
        }
        if (jsKeyCode >= 48 && jsKeyCode <= 57) {
            return KeyEvent.KEYCODE_0 + (jsKeyCode - 48);
        }
        if (jsKeyCode >= 96 && jsKeyCode <= 105) {
            return KeyEvent.KEYCODE_NUMPAD_0 + (jsKeyCode - 96);
        }
        if (jsKeyCode >= 112 && jsKeyCode <= 123) {
            return KeyEvent.KEYCODE_F1 + (jsKeyCode - 112);
        }
        switch (jsKeyCode) {
            case 8: return KeyEvent.KEYCODE_DEL;
            case 9: return KeyEvent.KEYCODE_TAB;
            case 13: return KeyEvent.KEYCODE_ENTER;
            case 16: return KeyEvent.KEYCODE_SHIFT_LEFT;
            case 17: return KeyEvent.KEYCODE_CTRL_LEFT;
            case 18: return KeyEvent.KEYCODE_ALT_LEFT;
            case 27: return KeyEvent.KEYCODE_ESCAPE;
            case 32: return KeyEvent.KEYCODE_SPACE;
            case 33: return KeyEvent.KEYCODE_PAGE_UP;
            case 34: return KeyEvent.KEYCODE_PAGE_DOWN;
            case 35: return KeyEvent.KEYCODE_MOVE_END;
            case 36: return KeyEvent.KEYCODE_MOVE_HOME;
            case 37: return KeyEvent.KEYCODE_DPAD_LEFT;
            case 38: return KeyEvent.KEYCODE_DPAD_UP;
            case 39: return KeyEvent.KEYCODE_DPAD_RIGHT;
            case 40: return KeyEvent.KEYCODE_DPAD_DOWN;
            case 46: return KeyEvent.KEYCODE_FORWARD_DEL;
            case 106: return KeyEvent.KEYCODE_NUMPAD_MULTIPLY;
            case 107: return KeyEvent.KEYCODE_NUMPAD_ADD;
            case 109: return KeyEvent.KEYCODE_NUMPAD_SUBTRACT;
            case 110: return KeyEvent.KEYCODE_NUMPAD_DOT;
            case 111: return KeyEvent.KEYCODE_NUMPAD_DIVIDE;
            case 186: return KeyEvent.KEYCODE_SEMICOLON;
            case 187: return KeyEvent.KEYCODE_EQUALS;
            case 188: return KeyEvent.KEYCODE_COMMA;
            case 189: return KeyEvent.KEYCODE_MINUS;
            case 190: return KeyEvent.KEYCODE_PERIOD;
            case 191: return KeyEvent.KEYCODE_SLASH;
            case 192: return KeyEvent.KEYCODE_GRAVE;
            case 219: return KeyEvent.KEYCODE_LEFT_BRACKET;
            case 220: return KeyEvent.KEYCODE_BACKSLASH;
            case 221: return KeyEvent.KEYCODE_RIGHT_BRACKET;
            case 222: return KeyEvent.KEYCODE_APOSTROPHE;
            default: return -1;
        }
    }
}
