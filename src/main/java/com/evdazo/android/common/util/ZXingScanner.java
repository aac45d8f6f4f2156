package com.evdazo.android.common.util;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * Camera scanner of the devices without CameraX: decodes the preview frames with ZXing.
 */
public class ZXingScanner extends AbstractScanner {

	private static final String TAG = "MclDroidJava";

	private Camera camera;

	@Override
	public boolean isScanTriggered(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void doScan(final ScannerResultReceiver receiver, final ScannerProfile scannerProfile) {
		super.doScan(receiver, scannerProfile);
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Cannot open the camera", e);
		}
		if (camera == null) {
			return;
		}
		final Camera.Size size = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				Result result = CameraXScanner.decode(data, size.width, size.height, scannerProfile);
				if (result != null) {
					// only one shot
					cancelScan(false);
					receiver.scanComplete(result.getText(), getSymbology(result), null);
				}
			}
		});
		try {
			camera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e) {
			Log.e(TAG, "Cannot start the camera preview", e);
		}
		camera.startPreview();
	}

	@Override
	public void cancelScan(boolean userCancel) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void release() {
		cancelScan(true);
	}

	public boolean isOpen() {
		return camera != null;
	}

	private static ScannerSymbology getSymbology(Result result) {
		switch (result.getBarcodeFormat()) {
			case UPC_A:
				return ScannerSymbology.UPC_A;
			case UPC_E:
				return ScannerSymbology.UPC_E0;
			case EAN_8:
				return ScannerSymbology.EAN_8;
			case EAN_13:
				return ScannerSymbology.EAN_13;
			case RSS_14:
				return ScannerSymbology.RSS14;
			case RSS_EXPANDED:
				return ScannerSymbology.RSSExpanded;
			case CODE_39:
				return ScannerSymbology.Code39;
			case CODE_93:
				return ScannerSymbology.Code93;
			case CODE_128:
				return ScannerSymbology.Code128;
			case CODABAR:
				return ScannerSymbology.Codabar;
			case ITF:
				return ScannerSymbology.Interleaved2Of5;
			case QR_CODE:
				return ScannerSymbology.QRCode;
			case DATA_MATRIX:
				return ScannerSymbology.Datamatrix;
			case MAXICODE:
				return ScannerSymbology.Maxicode;
			case PDF_417:
				return ScannerSymbology.PDF417;
			case AZTEC:
				return ScannerSymbology.Aztec;
			default:
				return null;
		}
	}
}
