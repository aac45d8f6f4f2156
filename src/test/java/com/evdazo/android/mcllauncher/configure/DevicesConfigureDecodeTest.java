package com.evdazo.android.mcllauncher.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.evdazo.android.mcllauncher.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The staging screen's decode thread reads the configuration QR code of a camera preview frame. */
@RunWith(RobolectricTestRunner.class)
public class DevicesConfigureDecodeTest {

    /** A preview frame (its luminance plane, as the camera hands it) showing the given QR code. */
    private static byte[] frame(String text, int size) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] y = new byte[size * size * 3 / 2];
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                y[row * size + col] = (byte) (matrix.get(col, row) ? 0 : 255);
            }
        }
        return y;
    }

    @Test
    public void decodesTheConfigurationCodeOfAFrame() throws Exception {
        HandlerThread screen = new HandlerThread("staging screen");
        screen.start();
        final BlockingQueue<Message> told = new LinkedBlockingQueue<>();
        Handler successHandler = new Handler(screen.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(Message.obtain(msg));
            }
        };
        ConfigureDecodeThread thread = new ConfigureDecodeThread(successHandler);
        thread.start();

        thread.getHandler().obtainMessage(R.id.configuration_decode, 300, 300, frame("CFG:evdazo;pin=1234", 300)).sendToTarget();
        Message success = told.poll(10, TimeUnit.SECONDS);
        assertNotNull(success);
        assertEquals(R.id.configuration_decode_success, success.what);
        assertEquals("CFG:evdazo;pin=1234", success.obj.toString());

        thread.getHandler().obtainMessage(R.id.configuration_decode, 300, 300, new byte[300 * 300 * 3 / 2]).sendToTarget();
        Message failed = told.poll(10, TimeUnit.SECONDS);
        assertNotNull(failed);
        assertEquals(R.id.configuration_decode_failed, failed.what);

        thread.getHandler().obtainMessage(R.id.terminate_decode).sendToTarget();
        thread.join(10000);
        assertFalse(thread.isAlive());
        screen.quit();
    }
}
