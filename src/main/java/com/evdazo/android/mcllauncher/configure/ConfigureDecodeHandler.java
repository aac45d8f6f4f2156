package com.evdazo.android.mcllauncher.configure;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evdazo.android.mcllauncher.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes the configuration QR code of a preview frame and tells the staging screen the result.
 */
public class ConfigureDecodeHandler extends Handler {

    private final Handler successHandler;

    ConfigureDecodeHandler(Handler successHandler) {
        this.successHandler = successHandler;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.configuration_decode) {
            Result result = decode((byte[]) message.obj, message.arg1, message.arg2);
            if (result != null) {
                successHandler.obtainMessage(R.id.configuration_decode_success, result.getText()).sendToTarget();
            } else {
                successHandler.obtainMessage(R.id.configuration_decode_failed).sendToTarget();
            }
        } else if (message.what == R.id.terminate_decode) {
            Looper.myLooper().quit();
        }
    }

    public static Result decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            Log.v("MclDroidJava", "ReaderException", e);
        }
        return null;
    }
}
