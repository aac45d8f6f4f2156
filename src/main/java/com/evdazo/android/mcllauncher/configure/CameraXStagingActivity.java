/*
 * Runs a full-screen, swipeable staging screen through which a device gets its configuration. The
 * configuration can arrive as a scanned QR code, as an NFC NDEF message, or from a manual pairing
 * code that is typed in. `initPageModel` decides which pages exist from camera and NFC support,
 * agent context and pairing state. `MyAdapter` inflates those pages, and page changes start or
 * release the camera. Scanned or received text goes through `handleConfigBytesReceived`, which
 * checks the header, checks expiry and may ask for a PIN, then decrypts and hands the result to
 * the shared progress dialog. The clone page fetches configuration bytes from the server on a
 * worker thread and shows them as a QR code and an NFC push message.
 */
package com.evdazo.android.mcllauncher.configure;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.extensions.HdrImageCaptureExtender;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.evdazo.IMclAudioService;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.common.util.device.permission.Permission;
import com.evdazo.android.common.util.device.permission.PermissionManager;
import com.evdazo.android.mcllauncher.AppLauncherActivityWithMenu;
import com.evdazo.android.mcllauncher.AppLauncherConfig;
import com.evdazo.android.mcllauncher.AskAdminPrivilegeWrapperActivity;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationHeader;
import com.evdazo.android.mcllauncher.configure.model.DecryptException;
import com.evdazo.android.mcllauncher.pairing.DotsLayout;
import com.evdazo.android.mcllauncher.pairing.UnpairDialog;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.FontLibrary;
import com.evdazo.gui.UIUtil;
import com.evdazo.intent.Const;
import com.evdazo.remotescreen.ScreenshotUtils;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Acts as its own `ViewPager` page listener, so swiping between pages drives camera start and
 * release, keyboard focus and popup cleanup. The pairing-page views are fields that stay null
 * until that page is inflated, so code that touches them runs only once the pairing page exists.
 */
public class CameraXStagingActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
	private static final String TAG = CameraXStagingActivity.class.getSimpleName();
	/**
	 * Maps each pager position to the page shown there; `MyAdapter.getCount` and `instantiateItem`
	 * read it, and `initPageModel` rebuilds it.
	 */
	private Map<Integer, PAGE> pageModel = new HashMap<>();
	/**
	 * Last selected pager position; `isStagingCopyPage` compares it with 1.
	 */
	int currentPosition = 0;
	/**
	 * Runs the image analyzer one frame at a time, off the main thread.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * Preview size from the first layout that measured to a non-zero size; once set,
	 * `setupSurfacePosition` reuses the stored size and margins instead of measuring again.
	 */
	private Size cacheCameraSize = null;

	private PreviewView surfaceView;
	/**
	 * Preview geometry starts at these defaults and is replaced by `setupSurfacePosition`;
	 * `startConfiguration` passes the values to the progress dialog.
	 */
	int surfaceViewWidth = 400;
	int surfaceViewHeight = 250;
	int marginLeft = 50;
	int marginTop = 50;

	/**
	 * Main-thread target for analyzer results, so the decoded text reaches UI code on the UI
	 * thread. A success starts configuration, a failed decode is ignored, and an invalid-QR
	 * message shows a toast and closes the activity.
	 */
	private Handler successHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.configuration_decode_success) {
				String qrData = msg.obj.toString();
				handleConfigBytesReceived(qrData, true);
			} else if (msg.what == R.id.configuration_decode_failed) {
				// continue taking images
			} else if (msg.what == R.id.configuration_decode_invalidqr) {
				Toast.makeText(CameraXStagingActivity.this, "QR code is not valid", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};

	/**
	 * Shared by QR or NFC configuration, manual pairing and the unpair dialog; each caller
	 * replaces its arguments before showing it.
	 */
	public ConfigurationProgressDialog configurationProgressDialog = new ConfigurationProgressDialog();

	ViewPager mPager;
	MyAdapter mAdapter;
	ObjectMapper objectMapper = new ObjectMapper(); //TODO singleton

	private Camera camera;
	ProcessCameraProvider cameraProvider;

	private NfcAdapter mNfcAdapter;
	PendingIntent pendingIntent;
	IntentFilter ndef;
	IntentFilter[] intentFiltersArray;
	String[][] techListsArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the adapter is attached, because `getCount` returns the size of
		// `pageModel`.
		initPageModel();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fragment_pager);

		mAdapter = new MyAdapter(this);


		// Null when the device has no NFC hardware; every NFC step below is guarded by that check.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);


		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		dotsLayout = (DotsLayout) findViewById(R.id.dotslayout);

		mPager.addOnPageChangeListener(this);


		UIUtil.enterImmersiveMode(getWindow().getDecorView());

		if (savedInstanceState != null && !CloudUtils.isPaired()) {
			pinCode = savedInstanceState.getString("pinCode");
			pinCode = null;
		}

		// The pending intent reopens this activity as single-top, so a tag found while it is in
		// front arrives through `onNewIntent` instead of a new instance.
		if(mNfcAdapter!=null) {
			pendingIntent = PendingIntent.getActivity(
					this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0
			);
			ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			try {
				ndef.addDataType("application/vnd.com.evdazo.config");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new RuntimeException("fail", e);
			}
			IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			// The array kept for foreground dispatch holds only the NDEF filter for the config
			// MIME type; the tech lists cover NfcF, NfcB, NfcA and NfcV tags.
			intentFiltersArray = new IntentFilter[] { ndef, tech }; intentFiltersArray = new IntentFilter[]{ndef};
			techListsArray = new String[][]{new String[]{NfcF.class.getName()}, new String[]{NfcB.class.getName()},
					new String[]{NfcA.class.getName()}, new String[]{NfcV.class.getName()}};
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode is entered again on each focus gain, because dialogs and the keyboard can
		// bring the system bars back.
		if (hasFocus) UIUtil.enterImmersiveMode(getWindow().getDecorView());
	}

	/**
	 * With neither camera nor NFC, only a manual pairing or unpairing page can exist, and only in
	 * agent context with pairing enabled; otherwise the model stays empty. With camera or NFC,
	 * position 0 is always CONFIGURE, and agent context adds pairing pages after it.
	 */
	private void initPageModel() {
		pageModel.clear();
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
				&& NfcAdapter.getDefaultAdapter(this) == null) {
			// if no camera (and no NFC) on the device :
			// manual pairing
			if (Const.isAgentContext() && CloudUtils.isPairingEnabled()) {
				if (!CloudUtils.isPaired()) {
					pageModel.put(0, PAGE.MANUAL_PAIRING);
				} else {
					pageModel.put(0, PAGE.UNPAIRING);
				}
			}
		} else {
			pageModel.put(0, PAGE.CONFIGURE);
			int position = 1;
			if (Const.isAgentContext()) {
				// position 1 : manual pairing
				if (!CloudUtils.isPaired() || !CloudUtils.isPairingEnabled()) {
					pageModel.put(position, PAGE.MANUAL_PAIRING);

				} else {
					// clone page depends on the EMP version and the device state
					if (!"1.3".equals(MclEngineProxy.GetNamedVariable("ADM_EMP_VERSION"))) {
						// The clone page appears only when the EMP version is not "1.3" and the
						// device state is none of "0", "3", "4" or "5". In that case UNPAIRING
						// moves from position 1 to position 2.
						String deviceState = MclEngineProxy.GetNamedVariable("ADM_DEVICE_STATE");
						if (!"0".equals(deviceState)
								&& !"3".equals(deviceState)
								&& !"4".equals(deviceState)
								&& !"5".equals(deviceState)) {
							pageModel.put(1, PAGE.CLONE);
							position = 2;
						}
					}
					pageModel.put(position, PAGE.UNPAIRING);

				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Moving away from the manual pairing page gives the account field focus; on any other
		// page the keyboard is hidden. When the pairing page has not been inflated, the field is
		// null and the keyboard branch is skipped.
		if (pageModel.get(position) == PAGE.MANUAL_PAIRING && positionOffset != 0) {
			accountCodeText.requestFocus();
		} else if (accountCodeText != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(accountCodeText.getWindowToken(),
					0);
		}
		// Any clone-page server error popup is removed while swiping, so the clone button returns
		// when the page comes back.
		serverErrorOk(null);
	}

	@Override
	public void onPageSelected(int position) {
		dotsLayout.refresh(position);
		currentPosition = position;
		// The camera starts only when no provider is held; leaving for UNPAIRING clears the
		// provider, so returning here starts the camera again.
		if (pageModel.get(position) == PAGE.CONFIGURE) {
			//TODO stop and start camera ?
			if (cameraProvider == null) {
				startCamera();
			}
		} else if (pageModel.get(position) == PAGE.MANUAL_PAIRING) {
			resumeManualPairing();

		} else if (pageModel.get(position) == PAGE.UNPAIRING) {
			// no camera here, unless already setup
			if (cameraProvider != null) {
				// Unbinding releases the camera while the unpairing page is shown.
				cameraProvider.unbindAll();
				cameraProvider = null;
			}

		}
	}

	private void resumeManualPairing() {
		// `errorMessage` is set only by `setupPairingLayout`, so this returns until the pairing
		// views exist.
		if (errorMessage == null) return;
		SharedPreferences prefs = getSharedPreferences("PIN", MODE_PRIVATE);
		pinCode = prefs.getString("pinCode", null);

		if (pinCode == null) {
			accountCodeText.requestFocus();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
					InputMethodManager.SHOW_IMPLICIT, 0);
		}

	}

	boolean isStagingCopyPage() {
		// Clone results are applied only while paired and on position 1, where `initPageModel`
		// places the clone page.
		return CloudUtils.isPaired() && currentPosition == 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops this activity from being the screenshot source while it is not in the foreground;
		// `onResume` registers it again.
		ScreenshotUtils.setActivity(null);

	}

	/**
	 * Sizes follow the configured title font size. For example, size 20 gives a menu button 20
	 * units wide and high, with right and top margins of 20/4 = 5 units, all converted to pixels
	 * by `AppDimension`.
	 */
	static void setupTitleAppearence(ViewGroup layout, String activityTitle) {
		TextView titleTextView = (TextView) layout.findViewById(R.id.title);
		RelativeLayout titleLayout = (RelativeLayout) layout.findViewById(R.id.titleBar);
		AppLauncherConfig config = AppLauncherConfig.getConfig();

		titleTextView.setTextColor(config.getTitleColor());
		titleTextView.setTypeface(config.getTitleFont());
		titleTextView.setText(activityTitle);
		int titleFontSize = config.getTitleFontSize();
		AppDimension.DEFAULT.applyMclTextSize(titleFontSize, titleTextView);
		titleLayout.getLayoutParams().height = AppDimension.DEFAULT.getPixelSize(
				config.getTitleBarHeight());

		Button button = (Button) layout.findViewById(R.id.menubutton);
		if (button != null) {
			button.getLayoutParams().width = AppDimension.DEFAULT.getPixelSize(titleFontSize);
			button.getLayoutParams().height = AppDimension.DEFAULT.getPixelSize(titleFontSize);
			((RelativeLayout.LayoutParams) button.getLayoutParams()).rightMargin =
					AppDimension.DEFAULT.getPixelSize(titleFontSize / 4);
			((RelativeLayout.LayoutParams) button.getLayoutParams()).topMargin =
					AppDimension.DEFAULT.getPixelSize(titleFontSize / 4);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIUtil.enterImmersiveMode(getWindow().getDecorView());

		// NFC is handled only on the first page. An intent that already carries an NDEF message is
		// processed. Otherwise foreground dispatch is enabled, so the next tag comes back through
		// `onNewIntent` and is processed on the following resume.
		if (mPager.getCurrentItem() == 0) {
			Intent intent = getIntent();
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
				processIntent(intent);
			} else {
				if(mNfcAdapter!=null) {
					// for onNewIntent case
					mNfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray);
				}
			}
		}

		ScreenshotUtils.setActivity(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets `onResume`, which runs after this call, see the new
		// NDEF action through `getIntent`.
		setIntent(intent);
	}

	void processIntent(Intent intent) {
		// Only the first record of the first NDEF message is read. Foreground dispatch is turned
		// off before the payload is handled, so more taps do not deliver it again.
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
				NfcAdapter.EXTRA_NDEF_MESSAGES);
		// only one message sent during the beam
		NdefMessage msg = (NdefMessage) rawMsgs[0];

			byte[] bytedata = msg.getRecords()[0].getPayload();
			mNfcAdapter.disableForegroundDispatch(this);
			// The payload bytes become a string in the platform default charset and follow the
			// same path as scanned QR text.
			String data = new String(bytedata);
			handleConfigBytesReceived(data, false);
	}

	public void backButtonPressed(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {

		finish();

	}

	public void updateTabCount() {
		if (mAdapter != null) {
			mAdapter.updateTabCount();
		}
	}

	/**
	 * Builds one page view for each `pageModel` entry. It keeps no state of its own, so pages
	 * rebuilt after `initPageModel` follow the new model.
	 */
	public class MyAdapter extends PagerAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Page count always equals the number of `pageModel` entries.
			return pageModel.size();
		}

		/**
		 * Rebuilds the model and refreshes the pager on the UI thread, so it can be called from
		 * any thread.
		 */
		public void updateTabCount() {
			runOnUiThread(() ->  {
				initPageModel();
				notifyDataSetChanged();
			} );

		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// Position is mapped to its PAGE through `pageModel`, so the same kind of page can sit
			// at different positions depending on device and pairing state.
			PAGE curPage = pageModel.get(position);
			return instanciatePage(collection, curPage);
		}

		private View instanciatePage(ViewGroup collection, PAGE page) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View layout;
			switch (page) {
				case UNPAIRING:
					layout = inflater.inflate(R.layout.fragment_unpairing, collection, false);
					collection.addView(layout);
					setupTitleAppearence((ViewGroup) layout,
							mContext.getResources().getString(R.string.unpairing));
					setupInfoText((ViewGroup) layout);
					setupShowUnpairDialogButton((ViewGroup) layout);
					return layout;
				case CONFIGURE:
					// Keeps a reference to the preview view in `surfaceView`; `bindPreview` and
					// `setupSurfacePosition` depend on it.
					layout = inflater.inflate(R.layout.fragment_configure_camerax, collection, false);
					collection.addView(layout);
					surfaceView = (PreviewView) layout.findViewById(R.id.preview);
					setupTitleAppearence((ViewGroup) layout, mContext.getResources().getString(
							Const.isClientContext() ? R.string.activation : R.string.staging));
					TextView infoTextView = (TextView) layout.findViewById(R.id.infoText);
					infoTextView.setTypeface(FontLibrary.getTypeface(
							FontLibrary.TAHOMA));
					int infoTextSize = getResources().getInteger(
							R.integer.staging_activity_info_text_size);
					AppDimension.DEFAULT.applyMclTextSize(infoTextSize, infoTextView);
					ImageView iconView = (ImageView) layout.findViewById(R.id.staging_qr_icon);
					// The icon shows QR only, or QR plus NFC, depending on whether an NFC adapter
					// exists.
					if (NfcAdapter.getDefaultAdapter(CameraXStagingActivity.this) == null) {
						iconView.setImageResource(R.drawable.staging_qr);
					} else {
						iconView.setImageResource(R.drawable.staging_qr_nfc);
					}
					// Camera setup waits for the camera permission. The camera starts only after
					// the next global layout, so `setupSurfacePosition` can read measured sizes
					// first.
					if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
						final View configureLayout = layout;
						// no monitoring of cancel here, but at least we can take
						// advantage of our single method for requesting a permission
						PermissionManager.getInstance().requestPermissionsAndRun(
								CameraXStagingActivity.this,
								Collections.singleton(Permission.CAMERA), () -> {
									ViewTreeObserver vto = configureLayout.getViewTreeObserver();
									if (vto.isAlive()) {
										// The listener removes itself after its first call, so the
										// camera is started and the preview placed once for each
										// grant.
										vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

											@Override
											public void onGlobalLayout() {
												setupSurfacePosition();
												startCamera();
												vto.removeOnGlobalLayoutListener(this);
											}

										});
									}
									// This immediate call can see unmeasured zero sizes; such
									// results are not cached, because caching needs a non-zero
									// width and height.
									setupSurfacePosition();

								});
					} else {
						// no camera, use NFC
						layout.findViewById(R.id.preview).setVisibility(View.INVISIBLE);
						iconView.setImageResource(R.drawable.staging_nfc);
					}

					return layout;

				case MANUAL_PAIRING:
					layout = inflater.inflate(R.layout.fragment_pairing, collection, false);
					collection.addView(layout);
					setupTitleAppearence((ViewGroup) layout,
							mContext.getResources().getString(R.string.pairing));
					setupPairingLayout((ViewGroup) layout);
					return layout;

				case CLONE: {
					// The clone page text and button image depend on NFC support: QR only, or QR
					// plus NFC.
					layout = inflater.inflate(R.layout.fragment_clone, collection, false);
					TextView cloneTextView = (TextView) layout.findViewById(R.id.cloneText);
					ImageView cloneButton =  (ImageView) layout.findViewById(
							R.id.clone_button);
					if (NfcAdapter.getDefaultAdapter(CameraXStagingActivity.this) == null) {
						cloneTextView.setText(
								layout.getResources().getString(R.string.clone_qr_only));
						cloneButton.setImageResource(R.drawable.clone_device);
					} else {
						cloneTextView.setText(
								layout.getResources().getString(R.string.clone_nfc));
						cloneButton.setImageResource(R.drawable.clone_device_qr_nfc);
					}
					cloneTextView.setTypeface(FontLibrary.getTypeface(
							FontLibrary.TAHOMA));
					int cloneTextSize = getResources().getInteger(
							R.integer.staging_activity_clone_text_size);
					AppDimension.DEFAULT.applyMclTextSize(cloneTextSize, cloneTextView);
					collection.addView(layout);
					setupTitleAppearence((ViewGroup) layout,
							mContext.getResources().getString(R.string.staging_copy));
					return layout;
				}
			}
			return null;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			// Views are added directly to the pager container in `instanciatePage`, so removing
			// the same object undoes that.
			collection.removeView((View) view);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "Hi";
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private void startCamera() {

		// The provider arrives asynchronously; the listener runs on the main executor, stores
		// `cameraProvider` and binds the preview.
		final ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(this);
		cameraProviderFuture.addListener(new Runnable() {
			@Override
			public void run() {
				try {
					cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();

					// use back by default
					CameraSelector cameraSelector = new CameraSelector.Builder()
							.requireLensFacing(CameraSelector.LENS_FACING_BACK)
							.build();
					CameraSelector frontSelector = new CameraSelector.Builder()
							.requireLensFacing(CameraSelector.LENS_FACING_FRONT)
							.build();
					boolean hasCamera = false;
					try {
						// If the back lens is missing, or the lookup throws, `hasCamera` stays
						// false and the front lens is used instead.
						hasCamera = cameraProvider.hasCamera(cameraSelector);
					} catch (CameraInfoUnavailableException e) {
						e.printStackTrace();
					}
					bindPreview(cameraProvider, !hasCamera ? frontSelector : cameraSelector);


				} catch (ExecutionException e) {
					// No errors need to be handled for this Future.
					// This should never be reached.
				} catch (InterruptedException e) {
				} catch (IllegalArgumentException e) {
					// Binding errors are logged and swallowed, so a device with no usable camera
					// keeps the page without a preview.
					Log.e(TAG, "no camera on this device ?", e);
				} catch (IllegalStateException e) {
					Log.e(TAG, "Camera already in use (or not called from Main thread ????)", e);
				}
			}
		}, ContextCompat.getMainExecutor(this));

	}

	/**
	 * Binds a preview and a QR analyzer to this activity's lifecycle with the given lens.
	 * `surfaceView` must already be set by the CONFIGURE page.
	 */
	void bindPreview(@NonNull ProcessCameraProvider cameraProvider, CameraSelector cameraSelector) {
		Preview preview = new Preview.Builder()
				.build();

		// Only the newest frame is kept while the analyzer is busy, so a slow decode drops frames
		// rather than queueing them.
		ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
				.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
				.build();
		// The scanner parameter chooses ZXing or ML Kit; any value other than "zxing", ignoring
		// case, gives ML Kit, which is also the default.
		boolean useZxing = "zxing".equalsIgnoreCase(MclEngineProxy.GetParameterService().Get("scanner.camera.SDK", "mlkit"));
		ImageAnalysis.Analyzer analyzer = useZxing ? new ImageAnalysis.Analyzer() {
			@Override
			public void analyze(@NonNull ImageProxy imageProxy) {
				System.out.println(imageProxy.getFormat());
				// Only plane 0 is copied, the luminance plane for YUV frames, and decoded at the
				// frame's width and height.
				byte[] byteArray = new byte[imageProxy.getPlanes()[0].getBuffer().remaining()];
				imageProxy.getPlanes()[0].getBuffer().get(byteArray);
				Result result = ConfigureDecodeHandler.decode(byteArray, imageProxy.getWidth(),
						imageProxy.getHeight());
				// A decoded frame is left open, so CameraX delivers no more frames to the analyzer
				// after a hit; only misses close the proxy and let scanning continue.
				if (result != null) {
					Message message = successHandler.obtainMessage(R.id.configuration_decode_success, result.getText());
					message.sendToTarget();
				} else {
					imageProxy.close();
				}
			}
		} : new ImageAnalysis.Analyzer() {
			@Override
			public void analyze(@NonNull ImageProxy imageProxy) {
				Image mediaImage = imageProxy.getImage();
				if (mediaImage != null) {
					// The rotation from the image info is passed on, so ML Kit reads the frame
					// upright; the scanner is restricted to QR codes.
					InputImage image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
					BarcodeScannerOptions options =
							new BarcodeScannerOptions.Builder()
									.setBarcodeFormats(Barcode.FORMAT_QR_CODE)
									.build();

					BarcodeScanner scanner = BarcodeScanning.getClient(options);
					scanner.process(image)
							.addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
								@Override
								public void onSuccess(List<Barcode> barcodes) {
									// Only the first barcode found is used; an empty result or a
									// failure closes the frame so the next one is analyzed.
									if (barcodes.size() > 0) {
										Message message = successHandler.obtainMessage(R.id.configuration_decode_success,
												barcodes.get(0).getRawValue());
										message.sendToTarget();
									} else {
										imageProxy.close();
									}
								}
							})
							.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(@NonNull Exception e) {
									imageProxy.close();
								}
							});
				}
			}
		};
		// The analyzer runs on the single-thread executor, never on the UI thread.
		imageAnalysis.setAnalyzer(executor, analyzer);

		ImageCapture.Builder builder = new ImageCapture.Builder();

		//Vendor-Extensions (The CameraX extensions dependency in build.gradle)
		HdrImageCaptureExtender hdrImageCaptureExtender = HdrImageCaptureExtender.create(builder);

		// Query if extension is available (optional).
		if (hdrImageCaptureExtender.isExtensionAvailable(cameraSelector)) {
			// Enable the extension if available.
			hdrImageCaptureExtender.enableExtension(cameraSelector);
		}

		// The preview renders into the CONFIGURE page's view.
		preview.setSurfaceProvider(surfaceView.createSurfaceProvider());

		// Preview and analysis stop and start with this activity's lifecycle.
		camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview,
				imageAnalysis);
	}

	/**
	 * Centres the preview below the icon and info text, at 90% of the free space, and stores
	 * width, height and margins in fields for `startConfiguration`.
	 */
	private Size setupSurfacePosition() {
		// Once a non-zero size is cached, the stored width, height and margins are applied again
		// without measuring.
		if (cacheCameraSize != null) {
			android.widget.RelativeLayout.LayoutParams cameraPreviewLayout = new android.widget.RelativeLayout.LayoutParams(
					surfaceViewWidth, surfaceViewHeight);
			cameraPreviewLayout.leftMargin = marginLeft;
			cameraPreviewLayout.topMargin = marginTop;
			surfaceView.setLayoutParams(cameraPreviewLayout);
			return cacheCameraSize;
		}
		// also setup the preview
		int containerHeight = findViewById(R.id.sub_container).getMeasuredHeight();
		int containerWidth = findViewById(R.id.sub_container).getMeasuredWidth();
		int topAreaHeight =findViewById(R.id.staging_qr_icon).getMeasuredHeight() + findViewById(R.id.infoText).getMeasuredHeight();
		android.widget.RelativeLayout.LayoutParams cameraPreviewLayout;

		// Portrait example: a 1000×1600 container with a top area of 400 gives a width of 900 and
		// a height of (1600−400)×9/10 = 1080. The left margin is (1000−900)/2 = 50 and the top
		// margin is 400+(1600−1080−400)/2 = 460.
		if (containerHeight > containerWidth) {
			int surfaceWidth = containerWidth * 9 / 10;
			int surfaceHeight = (containerHeight - topAreaHeight) * 9 / 10;
			surfaceViewWidth = surfaceWidth;
			surfaceViewHeight = surfaceHeight;
			cameraPreviewLayout = new android.widget.RelativeLayout.LayoutParams(
					surfaceViewWidth, surfaceViewHeight);
			cameraPreviewLayout.leftMargin = (containerWidth - surfaceViewWidth) / 2;
			cameraPreviewLayout.topMargin = topAreaHeight
					+ (containerHeight - surfaceViewHeight -  topAreaHeight) / 2;
			surfaceView.setLayoutParams(cameraPreviewLayout);
			marginLeft = cameraPreviewLayout.leftMargin;
			marginTop = cameraPreviewLayout.topMargin;
			// Only a non-zero size is cached, so an early call made before measurement does not
			// lock in a zero preview.
			if (surfaceWidth != 0 && surfaceHeight != 0) {
				cacheCameraSize = new Size(surfaceWidth, surfaceHeight);
			}
			return new Size(surfaceWidth, surfaceHeight);
		}

		// Landscape example: a 1600×1000 container with a top area of 200 gives a height of 720
		// and a width of 1440, capped at 720×4/3 = 960. The left margin is (1600−960)/2 = 320 and
		// the top margin is 200+(1000−720−200)/2 = 240.
		int surfaceWidth = containerWidth * 9 / 10;
		int surfaceHeight = (containerHeight - topAreaHeight) * 9 / 10;

		// max 4 /3
		int reducedWidth = surfaceHeight * 4 / 3;
		// The width is capped at 4/3 of the height, so a wide landscape preview is not stretched.
		if (surfaceWidth > reducedWidth)
			surfaceWidth = reducedWidth;

		surfaceViewWidth = surfaceWidth;
		surfaceViewHeight = surfaceHeight;

		cameraPreviewLayout = new android.widget.RelativeLayout.LayoutParams(surfaceViewWidth,
				surfaceViewHeight);
		cameraPreviewLayout.leftMargin = (containerWidth - surfaceViewWidth) / 2;
		cameraPreviewLayout.topMargin = topAreaHeight + (containerHeight - surfaceViewHeight -  topAreaHeight) / 2;
		surfaceView.setLayoutParams(cameraPreviewLayout);
		marginLeft = cameraPreviewLayout.leftMargin;
		marginTop = cameraPreviewLayout.topMargin;

		if (surfaceWidth != 0 && surfaceHeight != 0) {
			cacheCameraSize = new Size(surfaceWidth, surfaceHeight);
		}
		return new Size(surfaceWidth, surfaceHeight);
	}

	/**
	 * Shared entry point for QR text and NFC payloads; `inQrCode` only changes the wording of the
	 * error toasts. Every rejection shows a toast and closes the activity.
	 */
	public void handleConfigBytesReceived(String data, boolean inQrCode) {

		final int freq = 2000;
		final int duration = 150;
		final int repeat = 1;

		try {
			// The beep confirms receipt. A missing native audio library raises
			// `UnsatisfiedLinkError`, which is ignored so configuration still goes on.
			MclEngineProxy.GetAudioService().Beep(freq, duration, repeat, IMclAudioService.PlayBeepMode.pbmBackground);
		}
		catch (UnsatisfiedLinkError ule) {
		}


		// Valid data must contain a carriage return; the text before the first one is parsed as a
		// plain header.
		if (!StringUtil.isEmpty(data) && data.indexOf("\r") != -1) {
			// header not crypted, at least
			ConfigurationHeader header;
			try {
				header = new ConfigurationHeader(data.substring(0, data.indexOf("\r")));
			} catch (RuntimeException re) {
				Log.d("MclDroidJava", re.getMessage(), re);
				if (inQrCode) {
					Toast.makeText(this, "QR code header is not valid", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "NFC data header is not valid", Toast.LENGTH_LONG).show();
				}
				finish();
				return;
			}

			// expiration date is a hex count of days since 2017-01-01
			if (!StringUtil.isEmpty(header.getExpirationDate())) {
				// The header's expiration field is hexadecimal. For example, "1E" parses to 30
				// days added to the base date, and data is rejected once the current time is after
				// that day.
				Integer daysCount = Integer.parseInt(header.getExpirationDate(), 16);
				Calendar expirationDate = new GregorianCalendar(2017, 0, 1);
				expirationDate.add(Calendar.DATE, daysCount);
				if (Calendar.getInstance().after(expirationDate)) { // data expired
					if (inQrCode) {
						Toast.makeText(this, "QR code is expired", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, "NFC data is expired", Toast.LENGTH_LONG).show();
					}
					finish();
					return;
				}
			}

			// A PIN header defers decryption to the keypad dialog; otherwise decryption runs at
			// once with a null PIN.
			if (header.isPinRequired()) {
				Dialog pinDialog = buildPinDialog(data);
				pinDialog.setOnShowListener(dialog -> ScreenshotUtils.addView(dialog, ((Dialog)dialog).getWindow().getDecorView() ));
				pinDialog.setOnDismissListener(dialog -> ScreenshotUtils.removeView(dialog, ((Dialog)dialog).getWindow().getDecorView() ));
				pinDialog.show();
			} else {
				doDecryptAndConfigure(null, data, null);
			}
		} else {
			if (inQrCode) {
				Toast.makeText(this, "QR code is not valid", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "NFC data is not valid", Toast.LENGTH_LONG).show();
			}
			finish();
		}

	}


	/**
	 * The PIN field cannot take focus, so no soft keyboard appears. Digits come only from the
	 * on-screen buttons or from the key listener, which presses those buttons.
	 */
	public Dialog buildPinDialog(String data) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pin_dialog);
		EditText pinInputText = (EditText) dialog.findViewById(R.id.editText2);
		// One platform value gets its own padding on the dialog grid; all others keep the layout
		// as it is.
		if (NamedVariableProvider.buildMCL_PLATFORM(MclAndroidApplication.getAppContext()).equals("ZBR_TC8000_AD5")) {
			View mainLayout = dialog.findViewById(R.id.gridlayout);
			if(mainLayout != null){
				mainLayout.setPadding(10,5,10,20);
			}
		}

		pinInputText.setFocusable(false);

		dialog.findViewById(R.id.btnX).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK decrypts with the digits entered so far; `doDecryptAndConfigure` closes the
				// dialog whether or not it succeeds.
				doDecryptAndConfigure(dialog, data, pinInputText.getText().toString());
			}
		});
		View.OnClickListener buttonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each digit button appends its own label and moves the cursor to the end.
				pinInputText.setText(
						pinInputText.getText() == null ? "" : pinInputText.getText().toString() + ((Button) view).getText());
				pinInputText.setSelection(pinInputText.getText().length());
			}
		};
		dialog.findViewById(R.id.btn0).setOnClickListener(buttonClickListener);
		dialog.findViewById(R.id.btn1).setOnClickListener(buttonClickListener);
		dialog.findViewById(R.id.btn2).setOnClickListener(buttonClickListener);
		dialog.findViewById(R.id.btn3).setOnClickListener(buttonClickListener);
		dialog.findViewById(R.id.btn4).setOnClickListener(buttonClickListener);
		dialog.findViewById(R.id.btn5).setOnClickListener(buttonClickListener);
		dialog.findViewById(R.id.btn6).setOnClickListener(buttonClickListener);
		dialog.findViewById(R.id.btn7).setOnClickListener(buttonClickListener);
		dialog.findViewById(R.id.btn8).setOnClickListener(buttonClickListener);
		dialog.findViewById(R.id.btn9).setOnClickListener(buttonClickListener);

		// The clear button empties the field; the delete key is mapped to it below.
		dialog.findViewById(R.id.btnC).setOnClickListener(v-> pinInputText.setText(""));
		dialog.setOnShowListener(dielog -> ScreenshotUtils.addView(dielog,((Dialog)dielog).getWindow().getDecorView() ));
		dialog.setOnDismissListener(dielog -> ScreenshotUtils.removeView(dielog,((Dialog)dielog).getWindow().getDecorView() ));
		// Only key-down events are handled. Both the top-row digit codes and the numeric-keypad
		// codes press the matching digit button, Enter, D-pad centre and numpad Enter press OK,
		// Escape dismisses, and Delete clears. Any other key returns false so the dialog handles
		// it normally.
		dialog.setOnKeyListener((view,keyCode,event)-> {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_0 || keyCode == 144) {
					dialog.findViewById(R.id.btn0).performClick();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_1 || keyCode == 145) {
					dialog.findViewById(R.id.btn1).performClick();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_2 || keyCode == 146) {
					dialog.findViewById(R.id.btn2).performClick();
					return true;
				} else if (keyCode == 10 || keyCode == 147) {
					dialog.findViewById(R.id.btn3).performClick();
					return true;
				} else if (keyCode == 11 || keyCode == 148) {
					dialog.findViewById(R.id.btn4).performClick();
					return true;
				} else if (keyCode == 12 || keyCode == 149) {
					dialog.findViewById(R.id.btn5).performClick();
					return true;
				} else if (keyCode == 13 || keyCode == 150) {
					dialog.findViewById(R.id.btn6).performClick();
					return true;
				} else if (keyCode == 14 || keyCode == 151) {
					dialog.findViewById(R.id.btn7).performClick();
					return true;
				} else if (keyCode == 15 || keyCode == 152) {
					dialog.findViewById(R.id.btn8).performClick();
					return true;
				} else if (keyCode == 16 || keyCode == 153) {
					dialog.findViewById(R.id.btn9).performClick();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
					dialog.findViewById(R.id.btnOK).performClick();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					dialog.findViewById(R.id.btnOK).performClick();
					return true;
				}  else if (keyCode == 160) {//KEYCODE_NUMPAD_ENTER = 160:
					dialog.findViewById(R.id.btnOK).performClick();
					return true;
				}   else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
					dialog.dismiss();
					return true;
				}  else if (keyCode == KeyEvent.KEYCODE_DEL) {
					dialog.findViewById(R.id.btnC).performClick();
					return true;
				}
			}
			return false;
		});
		return dialog;
	}


	/**
	 * The dialog is dismissed on success and on failure. A `DecryptException` message, for example
	 * a wrong PIN, is shown as a toast and the activity closes.
	 */
	private void doDecryptAndConfigure(Dialog dialog, String data, String pinCode) {
		try {
			byte[] decrypted = ConfigurationUtils.decodeQRData(data, pinCode);
			if (dialog != null)
				dialog.dismiss();
			startConfiguration(new String(decrypted));
		} catch (DecryptException de) {
			if (dialog != null)
				dialog.dismiss();
			Toast.makeText(this, de.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}

	}

	/**
	 * Hands decrypted text to the progress dialog together with the current preview size and
	 * margins from `setupSurfacePosition`.
	 */
	public void startConfiguration(String data) {
		if (surfaceView != null) {
			// The camera preview is hidden so the dialog is not drawn over live video.
			surfaceView.setVisibility(View.INVISIBLE);
		}
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		bundle.putInt("minimumWidth", surfaceViewWidth);
		bundle.putInt("minimumHeight", surfaceViewHeight);
		bundle.putInt("marginLeft", marginLeft);
		bundle.putInt("marginTop", marginTop);
		configurationProgressDialog.setArguments(bundle);

		configurationProgressDialog.show(getFragmentManager(), "Config");

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[]
					grantResults) {
		// Forwards results to the `PermissionManager` singleton, which runs the action queued by
		// `requestPermissionsAndRun`.
		PermissionManager.getInstance().onRequestPermissionResults(requestCode, permissions,
				grantResults);
	}

	/**
	 * Clicking the clone button hides it, shows the progress bar and starts the server fetch. When
	 * that desktop task is PIN protected, this runs only after a PIN is accepted.
	 */
	public void requestCloneData(View v) {

		Runnable runnable = () ->  {

			new FetchConfigByteThread().start();
			findViewById(R.id.clone_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		};
		if (AppLauncherActivityWithMenu.desktopTaskIsPinProtected(10013)) {
			AppLauncherActivityWithMenu.askPinAndRun(runnable, CameraXStagingActivity.this);

		} else {
			runnable.run();
		}
	}

	/**
	 * Fetches clone configuration over HTTP off the UI thread. Every outcome goes back to the UI
	 * thread: bytes to `configBytesReady`, or a message to `configBytesNotReady`.
	 */
	private class FetchConfigByteThread extends Thread {


		@Override
		public void run() {
			CloseableHttpClient client = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());

			String empUrl = MclEngineProxy.GetNamedVariable("ADM_URL_EMP");
			// The clone endpoint path is appended to the EMP base URL taken from the engine's
			// named variables.
			empUrl += "/srv-staging/1/clone";
			// This default message remains for a null response and for a status outside 2xx; the
			// other branches replace it.
			String errorMessage = "Server didn't respond";

			HttpRequest request = new HttpGet(empUrl);


			Map<String, String> startHeaders = new HashMap<>();
			// Custom headers parsed from the ADM API header variable are set on the request.
			applyAdmApiHeaders(startHeaders, MclEngineProxy.GetNamedVariable("ADM_API_HEADER"));
			applyHeaders(request, startHeaders);


			CloseableHttpResponse response = null;
			try {
				response = client.execute((HttpGet) request);
				if (response != null) {
					if (response.getStatusLine().getStatusCode() >= 200
							&& response.getStatusLine().getStatusCode() < 300) {
						if (response.getEntity() != null) {
							// The `\A` delimiter makes the scanner return the whole body as one
							// token; an empty body becomes "".
							Scanner s = new Scanner(response.getEntity().getContent()).useDelimiter("\\A");
							String responseBody = s.hasNext() ? s.next() : "";

							Map<String, Object> serverAnswer = objectMapper.readValue(responseBody, Map.class);

							Map<String, String> responseReturn = (Map<String, String>) serverAnswer.get("return");
							String returnCode = null;
							if (responseReturn == null) {
								Log.e(TAG, "Clone byte request :no return section in 200 response ???");
								errorMessage = "Invalid server response (1)";
							} else {
								returnCode = responseReturn.get("code");
								// A return code of "0" means success; its base64 "data" field is
								// decoded with default flags and shown on the UI thread.
								if ("0".equals(returnCode)) {
									String base64Bytes = (String) serverAnswer.get("data");
									if (base64Bytes != null && base64Bytes.length()>0) {
										byte[] confBytes = Base64.decode(base64Bytes, 0);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												configBytesReady(confBytes);
											}
										});
									}
									// This return skips the error path even when "data" is missing
									// or empty, in which case the progress bar stays visible.
									return;
								} else {
									Log.e(TAG,
											"\"no 0 return code :" + returnCode + "(" + responseReturn.get("text") + ")");

									errorMessage = "Server error : " + responseReturn.get("text");
								}

							}


						} else {
							Log.e(TAG, "Clone byte request :Invalid server response : no body (i.e. response entity is null ???");
							errorMessage = "Invalid server response (2)";
						}

					} else {
						Log.e(TAG,
								"Clone byte request :Invalid server response. status code=" + response.getStatusLine().getStatusCode());
					}
				} else {
					Log.e(TAG, "Clone byte request :server didn't respond (i.e. response==null)");
				}
			} catch (IOException e) {
				Log.e(TAG, "Clone byte request : communication error:" + e.getMessage(), e);
				errorMessage = "Network error";
			}
			// Copied into a final variable so the UI-thread runnable can capture it.
			final String message = errorMessage;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					configBytesNotReady(message);
				}
			});

		}
	}

	/**
	 * Shows the clone data as a QR code and offers it as an NDEF push, but only if the user is
	 * still on the clone page.
	 */
	void configBytesReady(byte[] configBytes) {
		// The fetch may finish after the user has swiped away, so results for another page are
		// dropped.
		if (!isStagingCopyPage()) return;
		findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		WindowManager wm = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(dm);
		// The QR side is 4/5 of the shorter screen edge; for example, a 1080×1920 display gives
		// 864 pixels.
		int scanHeight = Math.min(dm.widthPixels, dm.heightPixels) * 4 / 5;
		try {

			Bitmap qrBitmap = generateQRCode(new String(configBytes), scanHeight);
			((ImageView) findViewById(R.id.qrbitmap)).setImageBitmap(qrBitmap);
			findViewById(R.id.qrbitmap).setVisibility(View.VISIBLE);
		} catch (WriterException wre) {
		}
		//Obtain an instance of the NFC adapter
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter != null) {
			// The NDEF push uses the same MIME type the NFC intent filter accepts, so another
			// device running this screen can receive it.
			nfcAdapter.setNdefPushMessage(new NdefMessage(
					new NdefRecord[]{NdefRecord.createMime("application/vnd.com.evdazo.config",
							configBytes)}
			), this);
		}
	}

	/**
	 * Replaces the spinner and clone text with a server error popup. `serverErrorOk` undoes this,
	 * either on click or during a swipe.
	 */
	void configBytesNotReady(String errorMessage) {
		if (!isStagingCopyPage()) return;
		findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		ViewGroup parent = (ViewGroup) findViewById(R.id.progressBar).getParent();
		parent.findViewById(R.id.cloneText).setVisibility(View.INVISIBLE);
		// The popup is inflated straight into the progress bar's parent, which `serverErrorOk`
		// later finds again through the popup root id.
		getLayoutInflater().inflate(R.layout.server_error_popup, parent);


	}

	/**
	 * Does nothing when no popup is present, which lets `onPageScrolled` call it on every scroll.
	 */
	public void serverErrorOk(View v) {
		View popup = findViewById(R.id.server_error_popup_root);
		if (popup != null) {
			// remove from parent
			ViewGroup parent = (ViewGroup) popup.getParent();
			parent.removeView(popup);
			parent.findViewById(R.id.clone_button).setVisibility(View.VISIBLE);
			parent.findViewById(R.id.cloneText).setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Merges headers parsed from a JSON string into the given map, which is also returned; a null
	 * parse result leaves the map unchanged.
	 */
	public static Map<String, String> applyAdmApiHeaders(Map<String, String> headers,
			String jsonHeaders) {

		Map<String, String> customHeaders = CNHInstruction.headersFromString(jsonHeaders);

		if (customHeaders != null) {
			headers.putAll(customHeaders);
		}
		return headers;
	}

	/**
	 * `setHeader` replaces any existing header of the same name; a null or empty map leaves the
	 * request as it was.
	 */
	public static HttpRequest applyHeaders(HttpRequest req, Map<String, String> headers) {

		if (headers != null && headers.size() > 0) {
			for (String h : headers.keySet()) {
				req.setHeader(h, headers.get(h));
			}
		}
		return req;

	}

	/**
	 * Encodes the text as a QR code of the requested square size, with default hints, and paints
	 * it into a black-and-white ARGB bitmap.
	 */
	public Bitmap generateQRCode(String myCode, int height) throws WriterException {

		BitMatrix bitMatrix = new MultiFormatWriter().encode(
				myCode,
				BarcodeFormat.QR_CODE,
				height,
				height,
				null
		);

		// The size is read back from the matrix instead of reusing the requested value.
		int width = bitMatrix.getWidth();
		int height2 = bitMatrix.getHeight();
		int[] pixels = new int[width * height2];
		for (int y = 0; y < height2; y++) {
			// Pixels are filled row by row to match the stride given to `setPixels`.
			int offset = y * width;
			for (int x = 0; x < width; x++)
				pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height2, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height2);
		return bitmap;
	}

	private DotsLayout dotsLayout;

	/**
	 * Screens above 240 dpi get a fixed smaller text size of 8; others keep the layout size.
	 */
	private void setupInfoText(ViewGroup layout) {
		TextView infoText = (TextView) layout.findViewById(R.id.infoText);
		infoText.setText(Html.fromHtml(getResources().getString(R.string.unpairing_text)));
		infoText.setTypeface(
				FontLibrary.getTypeface(FontLibrary.TAHOMA));
		if (AppDimension.deviceDpi > 240) {
			int infoTextSize = 8;
			AppDimension.DEFAULT.applyMclTextSize(infoTextSize, infoText);
		}
	}

	/**
	 * Opens the unpair dialog with the shared progress dialog, after a PIN check when that task is
	 * protected.
	 */
	public void onUnpairClick(final View v) {
		Runnable unpairClick = () -> {
			UnpairDialog unpair = new UnpairDialog(CameraXStagingActivity.this,
					configurationProgressDialog);
			unpair.show();
		};
		if (AppLauncherActivityWithMenu.desktopTaskIsPinProtected(10001)) {
			AppLauncherActivityWithMenu.askPinAndRun(unpairClick, this);

		} else {
			unpairClick.run();
		}
	}

	/**
	 * `findViewById` searches the activity, so the unpairing layout must already be attached;
	 * `instanciatePage` adds it before calling here.
	 */
	private void setupShowUnpairDialogButton(ViewGroup layout) {
		int icon = itemIcon(AppLauncherActivityWithMenu.desktopTaskIsPinProtected(10001));
		Button unpairButton = (Button) findViewById(R.id.show_unpair_dialog_button);
		unpairButton.setText(
				(icon > 0 ? "   " : "") + getResources().getString(R.string.dounpairing));
		unpairButton.setTypeface(FontLibrary.getTypeface(
				FontLibrary.TAHOMA));
		if (icon > 0) {
			// The icon is scaled to 1.5 times the text size; for example, 20 px text gives a 30 px
			// square icon.
			unpairButton.setCompoundDrawablesWithIntrinsicBounds(
					iconDrawable(icon, (int) (3 * unpairButton.getTextSize() / 2)), null, null,
					null);
		}
	}

	/**
	 * Decodes the resource and scales it to a square of the given height without filtering.
	 */
	private Drawable iconDrawable(int icon, int height) {
		return new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(getResources(), icon), height, height, false));
	}


	/**
	 * @param isProtected whether the item is pin protected
	 * @return the lock icon resource, or -1 when no icon is needed
	 */
	private int itemIcon(boolean isProtected) {
		// An empty PIN counts as unprotected, so no icon is shown; otherwise the open lock shows
		// while the last PIN entry is still valid.
		return (!isProtected || AppLauncherActivityWithMenu.isPinCodeEmpty()) ? -1 :
				(MclAndroidApplication.isLastPinSuccessStillValid() ? R.drawable.unlocked_black : R.drawable.locked_black
		);

	}


	/**
	 * called from unpairing Activity to return to pairing page once unpaired
	 */
	public void unpairingFinish() {
		// go to pairing page
		updateTabCount();

		// The page model is rebuilt first, then the unpairing view is replaced by a confirmation
		// popup whose OK button closes the activity.
		ViewGroup layout = (ViewGroup) findViewById(R.id.unpairingUi);
		layout.removeAllViews();
		View popup = getLayoutInflater().inflate(R.layout.device_unpaired_popup, layout);

		popup.findViewById(R.id.ok_button).setOnClickListener(v -> finish());

	}

	/**
	 * Stores the pairing views in fields and styles them; the other pairing methods and
	 * `onPageScrolled` use these fields.
	 */
	protected void setupPairingLayout(ViewGroup layout) {
		int infoTextSize = getResources().getInteger(
				R.integer.staging_activity_info_text_size);

		infoText = (TextView) layout.findViewById(R.id.infoText);
		infoText.setText(Html.fromHtml(getResources().getString(R.string.pairing48_info)));
		AppDimension.DEFAULT.applyMclTextSize(infoTextSize, infoText);

		pinCodeText = (TextView) layout.findViewById(R.id.pinCodeText);
		AppDimension.DEFAULT.applyMclTextSize(16, pinCodeText);

		errorMessage = (TextView) layout.findViewById(R.id.errorMessage);
		AppDimension.DEFAULT.applyMclTextSize(10, errorMessage);

		manualPairing = (Button) layout.findViewById(R.id.manualPairing);
		AppDimension.DEFAULT.applyMclTextSize(infoTextSize, manualPairing);

		remainingTime = (TextView) layout.findViewById(R.id.remaingTime);
		AppDimension.DEFAULT.applyMclTextSize(6, remainingTime);

		cancelPairingButton = (Button) layout.findViewById(R.id.cancelButton);
		AppDimension.DEFAULT.applyMclTextSize(8, cancelPairingButton);

		// view domain first to add hint
		accountDomainText = (EditText) layout.findViewById(R.id.account_domain);
		// The domain field gets its hint before the code field is wired up.
		accountDomainText.setHint("optional domain name");

		accountCodeText = (EditText) layout.findViewById(R.id.account_code);
		// Reformats the account code into pairs of digits as it is typed. It tells deletions apart
		// so that removing a separator space also removes the digit before it.
		accountCodeText.addTextChangedListener(new TextWatcher() {
			int l_before = -1;

			int non_digits_count = -1;

			public void afterTextChanged(Editable s) {
				if (accountCodeText.getText() != null && accountCodeText.getText().length() > 0) {
					int l_after =
							accountCodeText.getText() == null ? 0 : accountCodeText.getText().length();
					int non_digits_count2 =
							accountCodeText.getText() == null ? 0 : stripNonDigits(accountCodeText.getText()).length();
					// deleting when l_after < l_before && same non digit length
					boolean isDeleting = l_after < l_before && non_digits_count == non_digits_count2;

					l_before = -1;
					non_digits_count = -1;
					// The listener is removed while the text is rewritten so `setText` does not
					// call it again. Example: "12 34 " loses its trailing space through backspace,
					// the length falls while the digit count stays at 4, and the text is rewritten
					// to "12 3".
					accountCodeText.removeTextChangedListener(this);
					accountCodeText.setText(
							format(stripNonDigits(accountCodeText.getText()), isDeleting));
					accountCodeText.setSelection(accountCodeText.getText().length());
					accountCodeText.addTextChangedListener(this);
					// Fourteen characters means ten digits in five pairs, for example "12 34 56 78
					// 90"; only then is pairing enabled and the keyboard hidden.
					if (accountCodeText.getText().length() == 14) {
						manualPairing.setEnabled(true);
						manualPairing.setTextColor(Color.BLACK);
						((InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(accountCodeText.getWindowToken(),
								0);

					}

				} else {
					// An empty field disables the pairing button and greys its text.
					manualPairing.setEnabled(false);
					manualPairing.setTextColor(Color.LTGRAY);
				}
			}

			// Records the length and digit count before the edit, which `afterTextChanged`
			// compares against.
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				l_before =
						accountCodeText.getText() == null ? 0 : accountCodeText.getText().length();
				non_digits_count = accountCodeText.getText() == null ? 0 :
						stripNonDigits(
								accountCodeText.getText()).length();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});


		pinCodeText.setTypeface(
				FontLibrary.getTypeface(FontLibrary.TAHOMA));
		infoText.setTypeface(FontLibrary.getTypeface(
				FontLibrary.TAHOMA));
		errorMessage.setTypeface(FontLibrary.getTypeface(
				FontLibrary.TAHOMA));
		errorMessage.setTextColor(Color.rgb(64, 255, 255));
		errorMessage.setBackgroundColor(Color.rgb(114, 85, 64));
		remainingTime.setTypeface(FontLibrary.getTypeface(
				FontLibrary.TAHOMA));
		cancelPairingButton.setTypeface(FontLibrary.getTypeface(
				FontLibrary.TAHOMA));
		manualPairing.setTypeface(FontLibrary.getTypeface(
				FontLibrary.TAHOMA));
		manualPairing.setTextColor(Color.LTGRAY);
		manualPairing.setBackgroundColor(Color.WHITE);
		cancelPairingButton.setTextColor(Color.BLACK);
		cancelPairingButton.setBackgroundColor(Color.WHITE);
		// The progress bar is built in code and added to the pairing layout, positioned below the
		// PIN text.
		setupProgressBar();
		((RelativeLayout) findViewById(R.id.pairingUi)).addView(progressBar);


	}


	/**
	 * Keeps only the characters '0' to '9' (the range between '/' and ':'), in order; other
	 * characters are dropped.
	 */
	public static String stripNonDigits(CharSequence input) {
		final StringBuilder sb = new StringBuilder(
				input.length());
		for (int i = 0; i < input.length(); i++) {
			final char c = input.charAt(i);
			if (c > '/' && c < ':') { // 0 to 9
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Adds a space after the 2nd, 4th, 6th and 8th digit. For example, "1234567890" becomes "12 34
	 * 56 78 90" and "12345" becomes "12 34 5"; when deleting, the last digit is left out first.
	 */
	public static String format(CharSequence input, boolean isDeleting) {
		final StringBuilder sb = new StringBuilder(
				input.length());
		// groups the digits by two, drops the last one while deleting
		for (int i = 0; i < input.length() - (isDeleting ? 1 : 0); i++) {
			final char c = input.charAt(i);
			sb.append(c);
			if (i == 1 || i == 3 || i == 5 || i == 7) {
				sb.append(" ");
			}
		}
		return sb.toString();
	}

	/**
	 * Pairing PIN read from the "PIN" preferences; while it is null the progress bar starts
	 * hidden.
	 */
	private String pinCode = null;


	private TextView infoText = null;
	private TextView errorMessage = null;
	private TextView remainingTime = null;
	private TextView pinCodeText = null;

	private ProgressBar progressBar = null;
	private Button manualPairing;
	private Button cancelPairingButton;
	private EditText accountDomainText, accountCodeText;

	/**
	 * Safe to call from any thread, since all changes run on the UI thread. The cancel button is
	 * relabelled with the terminate text, which `cancelButtonAction` checks to decide whether to
	 * close.
	 */
	public void onPairingSuccesfull() {
		runOnUiThread(() -> {
			infoText.setVisibility(View.INVISIBLE);
			pinCodeText.setVisibility(View.VISIBLE);
			pinCodeText.setText(getResources().getString(R.string.pairing_success));
			progressBar.setVisibility(View.INVISIBLE);
			remainingTime.setVisibility(View.INVISIBLE);
			manualPairing.setVisibility(View.INVISIBLE);
			accountDomainText.setVisibility(View.INVISIBLE);
			accountCodeText.setVisibility(View.INVISIBLE);
			findViewById(R.id.hide_advanced_link).setVisibility(View.GONE);
			findViewById(R.id.show_advanced_link).setVisibility(View.INVISIBLE);
			cancelPairingButton.setVisibility(View.VISIBLE);
			cancelPairingButton.setEnabled(true);
			cancelPairingButton.setText(
					getResources().getString(R.string.terminate_pairing));
			errorMessage.setText(null);
			errorMessage.setVisibility(View.INVISIBLE);

			progressBar.setVisibility(View.INVISIBLE);

			// Admin rights are requested only when the admin role is mandatory.
			if(DeviceAdminUtil.isAdminRoleMandatory()){
				enableAdmin();
			}
		});
	}

	/**
	 * Starts the admin-privilege request screen when admin rights are needed; otherwise it asks
	 * the app manager for extra privileges, and only when it reports they need activating.
	 */
	public void enableAdmin(){
		if (DeviceAdminUtil.needToAskAdminRights(this)) {
			Intent intent = AskAdminPrivilegeWrapperActivity.getIntentForAdminPriviligeRequest(
					this);

			startActivity(intent);
		} else {
			if (AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded()) {
				AbstractAppManager.getManager().requestExtraPrivileges(
								this);

			}
		}
	}

	/**
	 * Builds the pairing progress bar in code. Its layout rules align it with the remaining-time
	 * view below the PIN text, and it is half the device width wide.
	 */
	private void setupProgressBar() {

		final Paint paint = new Paint();
		paint.setColor(Color.RED);
		progressBar = new ProgressBar(this, null, android.R.style.Widget_ProgressBar) {
			@Override
			protected synchronized void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				// A red bar is drawn from y=30 down, matching the top padding, with a width
				// proportional to progress; for example, a 500 px canvas at 40% gives a 200 px
				// bar.
				canvas.drawRect(0, 30, canvas.getWidth() * CameraXStagingActivity.this.progressBar.getProgress() / 100,
						canvas.getHeight(), paint);
			}
		};
		progressBar.setId(R.id.progressBar);

		progressBar.setProgressDrawable(new ColorDrawable(Color.GREEN));

		progressBar.setProgress(0);

		progressBar.setPadding(0, 30, 0, 0);

		android.widget.RelativeLayout.LayoutParams progressBarLayout =
				new android.widget.RelativeLayout.LayoutParams(
						AppDimension.deviceWidth / 2, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarLayout.addRule(RelativeLayout.BELOW, R.id.pinCodeText);
		progressBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressBarLayout.addRule(RelativeLayout.ALIGN_LEFT, R.id.remaingTime);
		progressBarLayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.remaingTime);
		progressBar.setLayoutParams(progressBarLayout);

		// The bar is visible only when a stored PIN was loaded.
		progressBar.setVisibility(pinCode == null ? View.INVISIBLE : View.VISIBLE);


	}


	/**
	 * The button's current text decides the action: after success it closes the activity,
	 * otherwise it resets the pairing form with a cancel message.
	 */
	public void cancelButtonAction(View v) {
		if (getResources().getString(R.string.terminate_pairing).equals(
				cancelPairingButton.getText())) {
			finish(); // we're already paired
		} else {
			resetScreenWithErrorMessage("Pairing procedure canceled by user");

		}

	}

	/**
	 * Restores the code entry form. The domain field and its show or hide link depend on whether a
	 * domain was already typed, and an empty message keeps the error view hidden.
	 */
	private void resetScreenWithErrorMessage(String message) {
		accountCodeText.setVisibility(View.VISIBLE);
		accountCodeText.requestFocus();
		if (StringUtil.isEmpty(accountDomainText.getText().toString())) {
			findViewById(R.id.show_advanced_link).setVisibility(View.VISIBLE);
			findViewById(R.id.hide_advanced_link).setVisibility(View.GONE);
			findViewById(R.id.account_domain).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.show_advanced_link).setVisibility(View.GONE);
			findViewById(R.id.hide_advanced_link).setVisibility(View.VISIBLE);
			findViewById(R.id.account_domain).setVisibility(View.VISIBLE);
		}
		pinCodeText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		remainingTime.setVisibility(View.INVISIBLE);
		cancelPairingButton.setVisibility(View.INVISIBLE);
		cancelPairingButton.setEnabled(true);
		cancelPairingButton.setTextColor(Color.BLACK);
		pinCodeText.setText(null);
		errorMessage.setText(message);
		if (!StringUtil.isEmpty(message)) {
			errorMessage.setVisibility(View.VISIBLE);
		}
		manualPairing.setVisibility(View.VISIBLE);
		accountCodeText.setVisibility(View.VISIBLE);
		accountCodeText.requestFocus();


	}

	/**
	 * Hides the error and pairing button, then sends a manual pairing request through the progress
	 * dialog, which is placed from the device dimensions.
	 */
	public void requestPinCode(View v) {
		errorMessage.setVisibility(View.INVISIBLE);
		errorMessage.setText("");
		manualPairing.setVisibility(View.INVISIBLE);
		SharedPreferences prefs = getSharedPreferences("PIN", MODE_PRIVATE);
		pinCode = prefs.getString("pinCode", null);
		long pinEndTime = prefs.getLong("pinEndTime", 0L);
		// A click (non-null view) always sends the request; a null view sends it only when no PIN
		// is stored or the stored PIN has expired.
		if (pinEndTime - System.currentTimeMillis() < 0 || pinCode == null || v != null) {

			Bundle bundle = new Bundle();


			StringBuilder data = new StringBuilder();
			// Request format: "MANUAL_PAIRING|1", then "\rA=" with the account digits, then "\rD="
			// with the domain only when one was typed.
			data.append("MANUAL_PAIRING|1\rA=" + stripNonDigits(accountCodeText.getText()));
			if (!StringUtil.isEmpty(accountDomainText.getText().toString())) {
				data.append("\rD=" + accountDomainText.getText());
			}
			bundle.putString("data", data.toString());
			// For example, on a 1000×2000 device the dialog is at least 800×666 at a left margin
			// of 100 and a top margin of 500.
			bundle.putInt("minimumWidth", AppDimension.deviceWidth * 4 / 5);
			bundle.putInt("minimumHeight", AppDimension.deviceHeight / 3);
			bundle.putInt("marginLeft", AppDimension.deviceWidth / 10);
			bundle.putInt("marginTop", AppDimension.deviceHeight / 4);
			configurationProgressDialog.setArguments(bundle);
			configurationProgressDialog.show(getFragmentManager(), "Config");

		}

	}

	/**
	 * Shows the domain field and moves focus and the keyboard to it.
	 */
	public void showAdvanced(View v) {
		accountDomainText.setVisibility(View.VISIBLE);
		findViewById(R.id.show_advanced_link).setVisibility(View.GONE);
		findViewById(R.id.hide_advanced_link).setVisibility(View.VISIBLE);
		accountDomainText.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(accountCodeText.getWindowToken(), 0);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * Hides the domain field without clearing it; `resetScreenWithErrorMessage` shows it again if
	 * it holds text.
	 */
	public void hideAdvanced(View v) {
		accountDomainText.setVisibility(View.INVISIBLE);
		findViewById(R.id.hide_advanced_link).setVisibility(View.GONE);
		findViewById(R.id.show_advanced_link).setVisibility(View.VISIBLE);
		accountCodeText.requestFocus();
	}

	/**
	 * Page kinds that `initPageModel` places at pager positions and `instanciatePage` turns into
	 * views.
	 */
	enum PAGE {
		// TODO REORGANIZE . paged adapter, one page for camera, another for pairing,
		// adapter always there, always with access to camera
		CONFIGURE,
		CLONE,
		MANUAL_PAIRING,
		UNPAIRING
	}

}
