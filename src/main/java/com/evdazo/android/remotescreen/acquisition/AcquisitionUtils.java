package com.evdazo.android.remotescreen.acquisition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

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
}
