/*
 * Runs a one-shot barcode scan through the back camera, showing a preview window with an animated
 * aiming overlay on top of the activity's root layout. doScan pins the activity and checks for a
 * camera and the camera permission. startCamera then creates or reuses the views and, once the
 * camera provider is ready on the main thread, bindPreview binds a preview and an image analyzer
 * to the activity lifecycle. Frames are decoded on one background thread by ZXing or ML Kit,
 * chosen by an engine parameter, and a hit goes to the receiver with its symbology before
 * stopCamera hides the views and unbinds. The cameraProvider field doubles as the busy flag,
 * non-null from binding until stopCamera clears it.
 */
package com.evdazo.android.common.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.common.MlKit;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.device.permission.Permission;
import com.evdazo.android.common.util.device.permission.PermissionManager;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.gui.AppDimension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CameraXScanner extends AbstractScanner
{
	private static final String TAG = "CameraXScanner";
	/**
	 * Static, so shared by every scanner instance; getMultiFormatReader looks a profile's reader
	 * up here before building one with that profile's format hints.
	 */
	private static Map<ScannerProfile, MultiFormatReader> cachedReaders = new HashMap<>();

	/**
	 * Taken from the first receiver's context; all view lookups, UI-thread posts and the lifecycle
	 * binding go through this activity.
	 */
	private AppCompatActivity appCompatActivity;
	/**
	 * Non-null from the moment the provider future resolves until stopCamera clears it; doScan
	 * treats it as a scan already running and isOpen reports it.
	 */
	ProcessCameraProvider cameraProvider;
	/**
	 * One background thread for image analysis, so frames are analysed one at a time and the ZXing
	 * analyzer's rotate flag is only touched there.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();


	/**
	 * Decides whether a key event should start a scan. Auto-repeat events are rejected so holding
	 * a key fires once. An unknown key code is accepted only for the listed hardware scan codes,
	 * and the back key and the one extra code trigger on their first press.
	 */
	@Override
	public boolean isScanTriggered(int scancode, KeyEvent event)
	{
		if (event.getRepeatCount() > 0)
		{
			return false;
		}
		switch (scancode)
		{
			case KeyEvent.KEYCODE_UNKNOWN:
				// hardware scan buttons are recognised by their scan code
				return KeyEvent.KEYCODE_BUTTON_R1 == event.getScanCode()
						|| KeyEvent.KEYCODE_BUTTON_L1 == event.getScanCode()
						|| event.getScanCode() == 87
						|| event.getScanCode() == 88;
			case KeyEvent.KEYCODE_BACK:
			case 32802:
				return true;
		}
		return false;
	}

	/**
	 * Start the scan process
	 *
	 * @param receiver Receiver to get the result
	 * @param scannerProfile Profile giving the enabled symbologies
	 */
	@Override
	public void doScan(final ScannerResultReceiver receiver, final ScannerProfile scannerProfile)
	{
		// The first call pins the activity; a receiver from any other activity throws, since the
		// views and the camera binding belong to the pinned one.
		if (appCompatActivity == null)
		{
			appCompatActivity = (AppCompatActivity)receiver.getContext();
		}
		else if(!appCompatActivity.equals(receiver.getContext())){
			// todo Expecting the receiver always start from the same activity...
			throw new IllegalStateException("Problem here. The activity attached with CameraXScanner is not always the same !!! at creation:"+appCompatActivity+" and the new :"+receiver.getContext());
		}

		if(!appCompatActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Log.i(TAG,"no camera, sorry...");
			return;
		}
		// A live provider means a scan is already bound, so a second request is logged and dropped
		// rather than binding twice.
		if(cameraProvider != null){
			Log.wtf(TAG,"doScan called when cameraProvider not null...");
			return;
		}

		// startCamera runs only once the permission manager has the camera permission granted.
		PermissionManager.getInstance().requestPermissionsAndRun((Activity)receiver.getContext(), Collections.singleton(Permission.CAMERA),
			() -> startCamera(receiver,scannerProfile));

	}

	/**
	 * Only a move to the background stops the camera; a cancel while in the foreground leaves the
	 * scan running.
	 */
	@Override
	public void cancelScan(boolean appInBackground)
	{
		if(appInBackground){
			stopCamera();
		}
	}

	@Override
	public void release()
	{
		stopCamera();
	}

	/**
	 * Hides both views, unbinds every use case and clears cameraProvider so doScan may start
	 * again. The work is posted to the UI thread because it is also reached from analyzer result
	 * callbacks; nothing happens if no scan ever pinned an activity.
	 */
	private void stopCamera() {
		if(appCompatActivity == null)
			return;
		appCompatActivity.runOnUiThread(() -> {
			// Checked inside the posted task, so a second queued stop, for example from the
			// preview's detach, finds null and does nothing.
			if(cameraProvider != null) {
				View view = appCompatActivity.findViewById(R.id.camerax_scanner_view);
				if(view != null)
					view.setVisibility(View.INVISIBLE);
				View decoration = appCompatActivity.findViewById(R.id.camerax_decoration_view);
				if(decoration != null)
					decoration.setVisibility(View.INVISIBLE);
				cameraProvider.unbindAll();
				cameraProvider = null;
			}
		});
	}

	/**
	 * Reuses the preview and decoration views when they are already in the layout, otherwise
	 * builds them once and adds both to the root engine view. They stay invisible until the camera
	 * provider is ready.
	 */
	private void startCamera(ScannerResultReceiver scannerResultReceiver, ScannerProfile scannerProfile)
	{
		PreviewView view = (PreviewView)appCompatActivity.findViewById(R.id.camerax_scanner_view);
		RelativeLayout decoration = (RelativeLayout)appCompatActivity.findViewById(R.id.camerax_decoration_view);
		if(view == null) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2);
			Paint paint2 = new Paint();
			paint2.setColor(Color.WHITE);
			paint2.setStrokeWidth(4);
			// Detaching the preview from the window, such as when the activity is torn down, also
			// stops the camera.
			view = new PreviewView(appCompatActivity) {
				@Override
				protected void onDetachedFromWindow()
				{
					super.onDetachedFromWindow();
					stopCamera();
				}
			};
			view.setId(R.id.camerax_scanner_view);
			// The preview covers 80% by 50% of the device, centred by 10% and 25% margins; on a
			// 1080x1920 screen that is 864x960 at left 108, top 480.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(AppDimension.deviceWidth * 80 / 100, AppDimension.deviceHeight * 50 / 100);
			layoutParam.leftMargin = AppDimension.deviceWidth * 10 / 100;
			layoutParam.topMargin = AppDimension.deviceHeight * 25 / 100;
			view.setLayoutParams(layoutParam);
			view.setVisibility(View.INVISIBLE);

			// Overlay drawn over the preview: a crosshair whose line width pulses, plus four fixed
			// corner brackets.
			decoration = new RelativeLayout(appCompatActivity) {
				private Handler handler;
				{
					handler = new Handler(Looper.getMainLooper());
				}
				private int floatWidth = 2;
				private boolean up = true;
				private Runnable paintChanger = new Runnable() {

					@Override
					public void run()
					{
						// The width walks 2, 3, up to 7, turns down once it passes 6, walks back
						// to 1, turns up, and steps every 150 ms.
						floatWidth = up ? floatWidth + 1 : floatWidth - 1;
						if (floatWidth > 6) {
							up = false;
						}
						if (floatWidth == 1) {
							up = true;
						}
						paint.setStrokeWidth(floatWidth);
						invalidate();
						// Reposts itself, so the loop lasts until onDetachedFromWindow clears the
						// handler.
						handler.postDelayed(this, 150);
					}
				};
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// Crosshair spans the middle 40% to 60% in each direction with the pulsing
					// paint; the remaining lines draw an L-shaped bracket at each corner, running
					// from 10% to 30% in from the edges.
					canvas.drawLine(canvas.getWidth()/2,canvas.getHeight()*0.4f,canvas.getWidth()/2,canvas.getHeight()*0.6f,paint);
					canvas.drawLine(canvas.getWidth()*0.4f,canvas.getHeight()/2,canvas.getWidth()*0.6f,canvas.getHeight()/2,paint);
					canvas.drawLine(canvas.getWidth()*0.1f,canvas.getHeight()*0.1f,canvas.getWidth()*0.1f,canvas.getHeight()*0.3f,paint2);
					canvas.drawLine(canvas.getWidth()*0.1f,canvas.getHeight()*0.1f,canvas.getWidth()*0.3f,canvas.getHeight()*0.1f,paint2);
					canvas.drawLine(canvas.getWidth()*0.1f,canvas.getHeight()*0.9f,canvas.getWidth()*0.1f,canvas.getHeight()*0.7f,paint2);
					canvas.drawLine(canvas.getWidth()*0.1f,canvas.getHeight()*0.9f,canvas.getWidth()*0.3f,canvas.getHeight()*0.9f,paint2);
					canvas.drawLine(canvas.getWidth()*0.9f,canvas.getHeight()*0.1f,canvas.getWidth()*0.9f,canvas.getHeight()*0.3f,paint2);
					canvas.drawLine(canvas.getWidth()*0.9f,canvas.getHeight()*0.1f,canvas.getWidth()*0.7f,canvas.getHeight()*0.1f,paint2);
					canvas.drawLine(canvas.getWidth()*0.9f,canvas.getHeight()*0.9f,canvas.getWidth()*0.9f,canvas.getHeight()*0.7f,paint2);
					canvas.drawLine(canvas.getWidth()*0.9f,canvas.getHeight()*0.9f,canvas.getWidth()*0.7f,canvas.getHeight()*0.9f,paint2);
				}

				@Override
				protected void onAttachedToWindow()
				{
					super.onAttachedToWindow();
					// The animation starts 250 ms after the overlay is attached.
					handler.postDelayed(paintChanger,250);
				}

				@Override
				protected void onDetachedFromWindow()
				{
					super.onDetachedFromWindow();
					handler.removeCallbacksAndMessages(null);
				}
			};
			// A RelativeLayout skips onDraw by default; without this the overlay would draw
			// nothing.
			decoration.setWillNotDraw(false);
			decoration.setId(R.id.camerax_decoration_view);
			// Shares the preview's layout params, so the overlay sits exactly over the preview.
			decoration.setLayoutParams(layoutParam);
			decoration.setVisibility(View.INVISIBLE);

			((RelativeLayout)appCompatActivity.findViewById(R.id.root_engine_view)).addView(view);
			((RelativeLayout)appCompatActivity.findViewById(R.id.root_engine_view)).addView(decoration);
		}
		final PreviewView previewView = view;
		final RelativeLayout finalDecoration = decoration;
		final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(appCompatActivity);
		// Runs on the main executor, so the visibility changes and the camera binding happen on
		// the UI thread.
		cameraProviderFuture.addListener(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					previewView.setVisibility(View.VISIBLE);
					finalDecoration.setVisibility(View.VISIBLE);
					// Setting the field here is what makes doScan refuse a second start and isOpen
					// return true.
					cameraProvider = cameraProviderFuture.get();
					bindPreview(cameraProvider, previewView,scannerResultReceiver,scannerProfile);
				}
				catch (ExecutionException | InterruptedException e)
				{
					// ignored
				}
			}
		}, ContextCompat.getMainExecutor(appCompatActivity));
	}

	/**
	 * Binds a preview and a keep-only-latest image analysis to the back camera for the activity's
	 * lifecycle. Two analyzers are built, but only one is attached, picked by the
	 * scanner.camera.SDK parameter.
	 */
	void bindPreview(ProcessCameraProvider cameraProvider,PreviewView previewView,ScannerResultReceiver scannerResultReceiver,ScannerProfile scannerProfile)
	{
		Preview preview = new Preview.Builder()
				.build();

		CameraSelector cameraSelector = new CameraSelector.Builder()
				.requireLensFacing(CameraSelector.LENS_FACING_BACK)
				.build();



		ImageAnalysis.Analyzer analyzer = new ImageAnalysis.Analyzer()
		{
			// Flips after every failed frame, so frames alternate between the raw and the
			// 90-degree-rotated image and a barcode in either orientation can be found.
			boolean rotate =false;
			@Override
			public void analyze(@NonNull ImageProxy image)
			{
				System.out.println(image.getFormat());
				// Copies only the first plane, the luma, which is all the ZXing luminance source
				// reads.
				byte[] bb = new byte[image.getPlanes()[0].getBuffer().remaining()];
				image.getPlanes()[0].getBuffer().get(bb);
				Result result;
				if(rotate) {
					// The rotated buffer is height wide and width tall, so the two dimensions are
					// swapped.
					result = decode(rotateYUV420Degree90(bb, image.getWidth(), image.getHeight()), image.getHeight(), image.getWidth(),scannerProfile);
				}else {
					result = decode(bb, image.getWidth(), image.getHeight(),scannerProfile);
				}
				// On a hit the frame is left open, so CameraX delivers no further frames before
				// stopCamera unbinds; on a miss it is closed to let the next frame through.
				if(result!= null) {
					// only one shot, remove camera asap !
					appCompatActivity.runOnUiThread(() -> {
						scannerResultReceiver.scanComplete(result.getText(), getSymbologyFromFormat(result.getBarcodeFormat().name()),null);
						stopCamera();
					});
				}else {
					rotate = !rotate;
					image.close();
				}
			}
		};



		final BarcodeScannerOptions options = setupOptions(scannerProfile);
		BarcodeScanner scanner;
		// getClient throws IllegalStateException when ML Kit has not been initialized; ML Kit is
		// then initialized with the receiver's context and the call retried once.
		try {
			scanner = BarcodeScanning.getClient(options);
		}
		catch(IllegalStateException e)
		{
			MlKit.initialize(scannerResultReceiver.getContext());

			scanner = BarcodeScanning.getClient(options);

		}
		final BarcodeScanner finalScanner = scanner;
		ImageAnalysis.Analyzer analyzerMLKit = new ImageAnalysis.Analyzer()
		{
			@Override
			public void analyze(ImageProxy imageProxy)
			{


				final Image mediaImage = imageProxy.getImage();

				if (mediaImage != null)
				{

					// Passes the camera's rotation so ML Kit reads the frame upright.
					InputImage image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());


					finalScanner.process(image)
							.addOnSuccessListener(new OnSuccessListener<List<Barcode>>()
							{
								@Override
								public void onSuccess(List<Barcode> barcodes)
								{
									// Only the first barcode found is reported, with its raw
									// value; an empty result or a failure closes the frame so the
									// next one is analysed.
									if (barcodes.size() > 0)
									{
										scannerResultReceiver.scanComplete(barcodes.get(0).getRawValue(), getSymbologyFromFormatMLKit(barcodes.get(0).getFormat()), null);
										stopCamera();
									}
									else
									{
										imageProxy.close();
									}
								}
							})
							.addOnFailureListener(new OnFailureListener()
							{
								@Override
								public void onFailure(@NonNull Exception e)
								{
									imageProxy.close();
								}
							});
				}
			}
		};
		// Keep-only-latest drops frames that arrive while one is still being analysed instead of
		// queueing them.
		ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
				.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
				.build();

		// Defaults to ML Kit; only a value equal to zxing, ignoring case, selects the ZXing
		// analyzer.
		String sdk = MclEngineProxy.GetParameterService().Get("scanner.camera.SDK","mlkit");

		imageAnalysis.setAnalyzer(executor,"zxing".equalsIgnoreCase(sdk)? analyzer: analyzerMLKit);

		preview.setSurfaceProvider(previewView.createSurfaceProvider());

		cameraProvider.bindToLifecycle(appCompatActivity, cameraSelector, preview, imageAnalysis);



	}

	/**
	 * Decodes one grayscale frame with the profile's reader, over the whole frame with no cropping
	 * or flipping. Returns null when no barcode is found, after logging the ReaderException at
	 * verbose level. The reader is reset in the finally block so it can decode the next frame.
	 */
	public static Result decode(byte[] data, int width, int height,ScannerProfile scannerProfile)
	{
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		MultiFormatReader reader = getMultiFormatReader(scannerProfile);
		try {
			return reader.decodeWithState(bitmap1);
		} catch (ReaderException e) {
			Log.v("MclDroidJava", "ReaderException", e);
		}
		finally {
			// make it possible to decode again
			reader.reset();
		}

		return null;
	}

	/**
	 * Rotates the luma plane 90 degrees clockwise into a width*height buffer. Each source column
	 * x, read bottom to top, becomes output row x; for a 4x3 image the first output row is
	 * data[8], data[4], data[0].
	 */
	private byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
		byte[] yuv = new byte[imageWidth * imageHeight * 2 / 2];
		// Rotate the Y luma
		int i = 0;
		for (int x = 0; x < imageWidth; x++) {
			for (int y = imageHeight - 1; y >= 0; y--) {
				yuv[i] = data[y * imageWidth + x];
				i++;
			}
		}
		return yuv;

	}

	/**
	 * Returns the profile's cached reader or builds a new one whose POSSIBLE_FORMATS hint lists
	 * the profile's ZXing formats. When the profile maps to no format, no hints are set and the
	 * reader tries its default formats.
	 */
	private static MultiFormatReader getMultiFormatReader(ScannerProfile profile)
	{
		MultiFormatReader reader=  cachedReaders.get(profile);
		if(reader == null)
		{
			reader = new MultiFormatReader();
			Map<DecodeHintType,Object> tmpHintsMap = new EnumMap<DecodeHintType,Object>(DecodeHintType.class);
			List<BarcodeFormat> formats = new ArrayList<>();
			for(BarcodeFormat format: getAvailableFormat(profile)) {
				formats.add(format);
			}
			if(formats.size() > 0) {
				tmpHintsMap.put(DecodeHintType.POSSIBLE_FORMATS, formats);
				reader.setHints(tmpHintsMap);
			}
		}
		return reader;
	}
	/**
	 * Maps ZXing format names back to symbologies; UPC_E is reported as UPC_E0, and any unlisted
	 * name gives null.
	 */
	private ScannerSymbology getSymbologyFromFormat(String format)
	{
		if("UPC_A".equals(format))
			return ScannerSymbology.UPC_A;
		else if("UPC_E".equals(format))
			return ScannerSymbology.UPC_E0;
		else if("EAN_8".equals(format))
			return ScannerSymbology.EAN_8;
		else if("EAN_13".equals(format))
			return ScannerSymbology.EAN_13;
		else if("RSS_14".equals(format))
			return ScannerSymbology.RSS14;
		else if("CODE_39".equals(format))
			return ScannerSymbology.Code39;
		else if("RSS_EXPANDED".equals(format))
			return ScannerSymbology.RSSExpanded;
		else if("CODE_93".equals(format))
			return ScannerSymbology.Code93;
		else if("CODE_128".equals(format))
			return ScannerSymbology.Code128;
		else if("CODABAR".equals(format))
			return ScannerSymbology.Codabar;
		else if("ITF".equals(format))
			return ScannerSymbology.Interleaved2Of5;
		else if("QR_CODE".equals(format))
			return ScannerSymbology.QRCode;
		else if("DATA_MATRIX".equals(format))
			return ScannerSymbology.Datamatrix;
		else if("MAXICODE".equals(format))
			return ScannerSymbology.Maxicode;
		else if("PDF_417".equals(format))
			return ScannerSymbology.PDF417;
		else if("AZTEC".equals(format))
			return ScannerSymbology.Aztec;
		else
			return null;
	}
	/**
	 * Maps ML Kit's integer format codes to symbologies; any code not listed gives null.
	 */
	private ScannerSymbology getSymbologyFromFormatMLKit(int format)
	{
		if(512 == format)
			return ScannerSymbology.UPC_A;
		else if(1024 == format)
			return ScannerSymbology.UPC_E0;
		else if(64 == format)
			return ScannerSymbology.EAN_8;
		else if(32 == format)
			return ScannerSymbology.EAN_13;
		else if(2 == format)
			return ScannerSymbology.Code39;
		else if(4 == format)
			return ScannerSymbology.Code93;
		else if(1 == format)
			return ScannerSymbology.Code128;
		else if(8 == format)
			return ScannerSymbology.Codabar;
		else if(128 == format)
			return ScannerSymbology.Interleaved2Of5;
		else if(256 == format)
			return ScannerSymbology.QRCode;
		else if(16 == format)
			return ScannerSymbology.Datamatrix;
		else if(2048 == format)
			return ScannerSymbology.PDF417;
		else if(4096 == format)
			return ScannerSymbology.Aztec;
		else
			return null;
	}


	/**
	 * Collected in a set, so symbologies sharing a format, such as UPC_E0 and UPC_E1, add it once;
	 * a null profile yields an empty set.
	 */
	private static Collection<BarcodeFormat> getAvailableFormat(ScannerProfile profile)
	{
		Set<BarcodeFormat> availableFormat = new HashSet<>();
		if(profile != null) {
			for (ScannerSymbology symbol : profile.getEnabledSymbologies()) {
				BarcodeFormat element = getFormatStringForSymbology(symbol);
				if (element != null) {
					availableFormat.add(element);
				}
			}
		}
		return availableFormat;
	}

	/**
	 * Builds ML Kit options from the profile, with the first format in initial and the rest in
	 * flags. With EAN_13 and QRCode enabled, initial holds the EAN-13 code and flags[0] the QR
	 * code; with no mapped symbology every format is scanned.
	 */
	private static BarcodeScannerOptions setupOptions(ScannerProfile profile)
	{
		final ArrayList<Integer> elements = new ArrayList<>();
		if(profile != null) {
			for (ScannerSymbology symbol : profile.getEnabledSymbologies()) {
				int element = getFormatForSymbology(symbol);
				// getFormatForSymbology returns -1 for symbologies that have no ML Kit format
				// here, such as RSS14, so they are skipped.
				if (element >= 0) {
					elements.add(element);
				}
			}
		}
		final int[] flags = new int[elements.size()];
		int initial = -1;
		int iterator = 0;
		for(Integer flag: elements)
		{
			if(iterator == 0)
				initial = flag;
			else
				flags[iterator-1] = flag;
			iterator++;
		}
		BarcodeScannerOptions barcodeScannerOptions;
		if(iterator == 0) {
			 barcodeScannerOptions = new BarcodeScannerOptions.Builder()
					.setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
					.build();
		}else if(iterator == 1) {
			barcodeScannerOptions = new BarcodeScannerOptions.Builder()
					.setBarcodeFormats(initial)
					.build();
		}
		else {
			barcodeScannerOptions = new BarcodeScannerOptions.Builder()
					.setBarcodeFormats(initial, flags)
					.build();
		}
		return barcodeScannerOptions;
	}

	/**
	 * Maps a symbology to ML Kit's format constant, or -1 when there is none.
	 */
	private static int getFormatForSymbology(ScannerSymbology symbol) {
		switch (symbol)
		{
			case UPC_E0:
			case UPC_E1:
				return Barcode.FORMAT_UPC_E;
			case EAN_8:
				return Barcode.FORMAT_EAN_8;
			case EAN_13:
				return Barcode.FORMAT_EAN_13;
			case UPC_A:
				return Barcode.FORMAT_UPC_A;
			case Codabar:
				return Barcode.FORMAT_CODABAR;
			case Code128:
				return Barcode.FORMAT_CODE_128;
			case Code39:
				return Barcode.FORMAT_CODE_39;
			case Code93:
				return Barcode.FORMAT_CODE_93;
			case Datamatrix:
				return Barcode.FORMAT_DATA_MATRIX;
			case Interleaved2Of5:
				return Barcode.FORMAT_ITF;
			case PDF417:
				return Barcode.FORMAT_PDF417;
			case Aztec:
				return Barcode.FORMAT_AZTEC;
			case QRCode:
				return Barcode.FORMAT_QR_CODE;
		}
		return -1;
	}


	/**
	 * ZXing counterpart of getFormatForSymbology; unlike it, this one maps RSS14 and RSSExpanded,
	 * and it returns null when there is no format.
	 */
	private static BarcodeFormat getFormatStringForSymbology(ScannerSymbology symbol) {
 		switch (symbol)
		{
			case RSS14:
				return BarcodeFormat.RSS_14;
			case RSSExpanded:
				return BarcodeFormat.RSS_EXPANDED;
			case UPC_E0:
			case UPC_E1:
				return BarcodeFormat.UPC_E;
			case EAN_8:
				return BarcodeFormat.EAN_8;
			case EAN_13:
				return BarcodeFormat.EAN_13;
			case UPC_A:
				return BarcodeFormat.UPC_A;
			case Codabar:
				return BarcodeFormat.CODABAR;
			case Code128:
				return BarcodeFormat.CODE_128;
			case Code39:
				return BarcodeFormat.CODE_39;
			case Code93:
				return BarcodeFormat.CODE_93;
			case Datamatrix:
				return BarcodeFormat.DATA_MATRIX;
			case Interleaved2Of5:
				return BarcodeFormat.ITF;
			case PDF417:
				return BarcodeFormat.PDF_417;
			case Aztec:
				return BarcodeFormat.AZTEC;
			case QRCode:
				return BarcodeFormat.QR_CODE;
		}
		return null;
	}

	/**
	 * True while a camera provider is held, from binding until stopCamera has run on the UI
	 * thread.
	 */
	public boolean isOpen()
	{
		return cameraProvider != null;
	}



}
