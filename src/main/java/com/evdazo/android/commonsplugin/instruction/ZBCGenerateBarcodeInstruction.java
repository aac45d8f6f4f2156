package com.evdazo.android.commonsplugin.instruction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.SyntaxErrorException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * ZBC Instruction: generates a barcode image file.
 * <p/>
 * P1 : value to encode
 * P2 : image file to write (PNG, or JPEG when its name ends with .jpg or .jpeg)
 * P3 : barcode format (zxing name, default QR_CODE)
 * P4 : width in pixels (default 300)
 * P5 : height in pixels (default = width)
 */
public class ZBCGenerateBarcodeInstruction extends AbstractInstruction {

	private String content;
	private String fileName;
	private BarcodeFormat format;
	private int width;
	private int height;

	public ZBCGenerateBarcodeInstruction(SmartCollection sc) {
		super(sc);
		content = sc.getString(1);
		fileName = sc.getMclFunctionParams().GetParamAsFilename(2, true);
		String formatName = sc.safeGetString(3, "QR_CODE");
		try {
			format = BarcodeFormat.valueOf(formatName.toUpperCase(Locale.ENGLISH));
		} catch (IllegalArgumentException e) {
			throw new SyntaxErrorException(1, "barcode format " + formatName + " cannot be resolved");
		}
		width = sc.safeGetInt(4, 300);
		height = sc.safeGetInt(5, width);
	}

	@Override
	public void execute(Context context, MclEnvironment env) {
		Bitmap bitmap;
		try {
			BitMatrix bitMatrix = new MultiFormatWriter().encode(content, format, width, height, null);
			int matrixWidth = bitMatrix.getWidth();
			int matrixHeight = bitMatrix.getHeight();
			int[] pixels = new int[matrixWidth * matrixHeight];
			for (int y = 0; y < matrixHeight; y++) {
				int offset = y * matrixWidth;
				for (int x = 0; x < matrixWidth; x++) {
					pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
		} catch (WriterException | IllegalArgumentException e) {
			Log.e("MclDroidJava", "ZBC cannot encode " + content + " as " + format, e);
			env.SetError(1L, "Cannot generate " + format + " barcode: " + e.getMessage());
			return;
		}

		File file = new File(fileName);
		String lowerName = fileName.toLowerCase(Locale.ENGLISH);
		Bitmap.CompressFormat compressFormat = lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = MclEngineProxyHelper.FileOutputStream(file)) {
			if (!bitmap.compress(compressFormat, 100, out)) {
				env.SetError(1L, "Cannot write barcode image " + fileName);
			}
		} catch (IOException e) {
			Log.e("MclDroidJava", "ZBC cannot write " + fileName, e);
			env.SetError(1L, "Cannot write barcode image " + fileName);
		} finally {
			bitmap.recycle();
		}
	}
}
