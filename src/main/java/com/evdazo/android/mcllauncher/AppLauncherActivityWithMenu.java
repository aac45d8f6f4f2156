/*
 * Base launcher activity that gives each screen a shared icon menu, PIN gating for privileged
 * actions, orientation and screen-timeout setup from engine parameters, and log export. Every time
 * the menu is shown its items are rebuilt from pairing, kiosk, admin and PIN state. A selection
 * goes through onIconMenuItemSelected, which wraps privileged actions in askPinAndRun. The PIN
 * dialog keeps its backoff in static fields, so failures in one activity also delay checks in
 * every other. Screens started with request code 521 pass an exit result of 666 back through
 * onActivityResult, which finishes the callers in turn.
 */
package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.MclReleasableVariant;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.common.util.crypto.MclCrypterImpl;
import com.evdazo.android.mcllauncher.configure.StagingActivity;
import com.evdazo.android.mcllauncher.pairing.HttpHelper;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.FontLibrary;
import com.evdazo.gui.IconContextMenu;
import com.evdazo.gui.MclToolBar1;
import com.evdazo.gui.UIUtil;
import com.evdazo.intent.Const;
import com.evdazo.remotescreen.ScreenshotUtils;
import com.evdazo.util.CustomExceptionHandler;
import com.evdazo.util.EventLogger;
import com.evdazo.util.KeyguardUtil;
import com.evdazo.util.SignatureUtil;
import com.evdazo.util.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class AppLauncherActivityWithMenu extends AppCompatActivity implements IconContextMenu.IconContextMenuOnClickListener  {

    /**
     * Menu item ids passed to IconContextMenu and dispatched in onIconMenuItemSelected;
     * desktopTaskIsPinProtected maps some of them to whether a PIN is needed.
     */
    public static final int UNPAIRING = 10001;
    protected static final int PAIRING = 10002;
    protected static final int DEVICE_INFO = 10003;
    protected static final int APP_LAUNCHER = 10004;
    protected static final int GRANT_ADMIN = 10005;
    protected static final int CRASH_REPORT = 10006;
    protected static final int DISABLE_KIOSK_MODE = 10007;
    protected static final int DEVICE_SETTINGS = 10008;
    protected static final int EXIT = 10009;
    protected static final int KIOSK_MODE = 10010;
	protected static final int LEGAL_INFO = 10011;
    protected static final int STAGING = 10012;
    public static final int CLONE = 10013;
    private static final int ADVANCED = 10014;
    private static final int PERMISSIONS = 10015;

	private static SimpleDateFormat formattter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);

	/**
	 * Seconds a wrong PIN postpones the next check. It is static, so every activity and dialog in
	 * the process shares it. It starts at 0, becomes 1 after the first failure and doubles after
	 * each further one.
	 */
	protected static int pinCheckSecurityDelay = 0;
	/**
	 * Wall-clock time of the last failed PIN check, reset to 0 by a success; together with
	 * pinCheckSecurityDelay it defines the wait window.
	 */
	protected static long lastFailureTs = 0;

	/**
	 * Holds the running log listener thread, if any; sendLogsToCodeLoggerSocket starts one only
	 * while this is null, and the thread clears it when it ends.
	 */
	private static Thread codeLoggerSocket = null;


	private final int CONTEXT_MENU_ID = 1;
    private IconContextMenu iconMenu = null;

    /**
     * Whether the staging or activation entry may appear; onCreate recomputes it before the first
     * menu build.
     */
    private boolean useConfigureScreen = true;
    /**
     * Cached natural orientation; -1 means it has not been computed yet.
     */
    private int DEVICE_DEFAULT_ORIENTATION_CACHE = -1;

    protected boolean isPinCodeEmpty = false;
    /**
     * One-shot flag set after the PIN prompt of the Advanced item. createIconContextMenu consumes
     * it and resets it to false, so the privileged items appear only for the next build.
     */
    private boolean isAdvancedMenuUnlocked = false;

    /**
     * Uptime of the last enableAdmin pass that did work, used to ignore calls that come within 5
     * seconds.
     */
    private Long previousEnableAdminCall = null;

    /**
     * Callback from IconContextMenu; it forwards to the dispatcher and drops the boolean result.
     */
    public void onClick(int menuId) {
        onIconMenuItemSelected(menuId);
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode can be lost while another window holds focus, so it is reapplied each
		// time focus returns.
		if(hasFocus){
			UIUtil.enterImmersiveMode( getWindow().getDecorView() );
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The configure screen is offered in agent context, when the device has an NFC adapter, or
		// when a back-facing camera id above -1 is found.
		useConfigureScreen = Const.isAgentContext() ||
				NfcAdapter.getDefaultAdapter(this) != null ||
				StagingActivity.getIdOfCameraFacingBack() > -1;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Metrics are stored first, so later sizing through AppDimension sees this device's
		// display.
		AppDimension.setDeviceMetrics(displaymetrics);
		createIconContextMenu();
		FontLibrary.loadFonts();


		// Window features must be requested before any content view is set, so this stays ahead of
		// subclass setContentView calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		KeyguardUtil.onCreate(this);

		invalidateOptionsMenu();
		UIUtil.enterImmersiveMode( getWindow().getDecorView() );
    }

	@Override
	protected void onPause() {
		AbstractAppManager appManager=	AbstractAppManager.getManager();
		// Recent apps are cleared, if the manager requires it, before the activity leaves the
		// foreground.
		appManager.clearRecentAppsIfRequired(this);
		super.onPause();
		// Screenshots stop targeting this activity while it is paused; onResume sets it again.
		ScreenshotUtils.setActivity(null);
	}


	@Override
	protected void onResume() {
		MclAndroidApplication.appDesktopRunning = true;
		super.onResume();
		KeyguardUtil.onResume(this);
		ScreenshotUtils.setActivity(this);
		UIUtil.enterImmersiveMode(getWindow().getDecorView());

		MclParameterService parameterService = MclEngineProxy.GetParameterService();
		if (parameterService != null) {
			// Reset is called before each block of parameter reads, here and in applyOrientation.
			parameterService.Reset();
			long screenTimeoutAsked = parameterService.GetAsLong("PowerManager.ScreenTimeout", -1);
			// The parameter is in seconds, and the default -1 leaves the system timeout untouched;
			// for example 30 is written as 30000 ms to SCREEN_OFF_TIMEOUT.
			if (screenTimeoutAsked >= 0) {
				android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, (int) (screenTimeoutAsked * 1000));
				Log.v("MCL-DEBUG", ">> PowerManager.ScreenTimeout = " + Long.toString(screenTimeoutAsked) + " s");
			}
		}
		// Orientation is reapplied on every resume, so a changed Desktop.Orientation takes effect
		// without recreating the activity.
		applyOrientation();
		AbstractAppManager.getManager().onDesktopResume(this);
		AbstractAppManager.getManager().configureDateTime();
	}

	/**
	 * Maps the Desktop.Orientation parameter to a requested orientation by its first letter, in
	 * any case. With no parameter service, or with an empty value, it uses Auto, which keeps
	 * charAt(0) in range.
	 */
	private void applyOrientation() {
		MclParameterService parameterService = MclEngineProxy.GetParameterService();
		String requiredOrientation = "Auto";
		if (parameterService != null) {
			parameterService.Reset();
			requiredOrientation = parameterService.Get("Desktop.Orientation", "Auto");
			if (requiredOrientation.isEmpty()) {
				requiredOrientation = "Auto";
			}
			Log.w("MCL-DEBUG", ">> Desktop.Orientation = " + requiredOrientation);
		}
		requiredOrientation = requiredOrientation.toUpperCase();
		Character firstCharacter = requiredOrientation.charAt(0);
		// E, S, N, W and F are read relative to the device's natural orientation, so the same
		// letter gives different Android values on natural-portrait and natural-landscape devices.
		boolean isLandscape = (this.getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE);
		int androidRequiredOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;

		switch (firstCharacter) {
			case 'P': //Portrait
				androidRequiredOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				break;
			case 'L': //Landscape
				androidRequiredOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				break;
			case 'E':
				// Example: on a natural-landscape device E gives reverse portrait; on a
				// natural-portrait device it gives reverse landscape.
				androidRequiredOrientation = (isLandscape)? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case 'S':
				androidRequiredOrientation = (isLandscape)? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case 'N': //NATURAL
				androidRequiredOrientation = (isLandscape)? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case 'W':
				// W picks the opposite of the natural orientation; for example, a natural-portrait
				// phone is locked to landscape.
				androidRequiredOrientation = (isLandscape)? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case 'F': // Landscape Or Portrait
				androidRequiredOrientation = (isLandscape)? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				break;
			// Any other first letter, including A for Auto, lets all four rotations follow the
			// sensor.
			default: // AUTO and others
				androidRequiredOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
				break;
		}
		setRequestedOrientation(androidRequiredOrientation);
	}

	/**
	 * Works out the natural orientation from the current rotation and configuration. A display at
	 * 0 or 180 degrees that reports landscape, or at 90 or 270 degrees that reports portrait, is
	 * natural landscape; everything else is natural portrait. Example: a device at rotation 90
	 * that shows portrait is natural landscape. The result is cached for the lifetime of the
	 * activity.
	 */
	public int getDeviceDefaultOrientation() {
		if(DEVICE_DEFAULT_ORIENTATION_CACHE < 0) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Configuration config = getResources().getConfiguration();
			int rotation = windowManager.getDefaultDisplay().getRotation();

			if (( rotation == Surface.ROTATION_0
					|| rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE
					|| ( rotation == Surface.ROTATION_90
					|| rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				DEVICE_DEFAULT_ORIENTATION_CACHE =  Configuration.ORIENTATION_LANDSCAPE;
			}
			else {
				DEVICE_DEFAULT_ORIENTATION_CACHE =  Configuration.ORIENTATION_PORTRAIT;
			}
		}
		return DEVICE_DEFAULT_ORIENTATION_CACHE;
	}

    @Override
    public void setContentView(int resourceId) {
        super.setContentView(resourceId);
        // Every content view is registered for the context menu, so subclasses get it simply by
        // calling setContentView.
        registerForContextMenu(findViewById(android.R.id.content).getRootView());
    }

    /* Opens the icon context menu on the hardware menu key */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed, so the platform menu never opens; the icon menu is rebuilt and
        // shown instead.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
			showIconContextMenu(null);
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    /*
     * Builds the icon context menu according to the current context and PIN state.
     */
    private void createIconContextMenu() {
        // A fresh menu on each build, so its items match the current state.
        iconMenu = new IconContextMenu(this, CONTEXT_MENU_ID );

        // Cached in the field so that itemIcon, called below, uses the same value.
        isPinCodeEmpty = isPinCodeEmpty();

		// The device info entry is hidden when this activity already is that screen; pairing and
		// unpairing use the same check below.
		if (!this.getComponentName().getClassName().equals("com.evdazo.android.mcllauncher.DeviceInfo"))
			iconMenu.addItem(getResources(), R.string.device_info, itemIcon(false), DEVICE_INFO);
		// Without the MP13 target only staging or activation is offered; with it, pairing or
		// unpairing is offered, depending on cloud state.
		if(!MclAndroidApplication.isTargetMP13()) {
			if(useConfigureScreen) {
				iconMenu.addItem(getResources(), Const.isClientContext() ? R.string.activation : R.string.staging, itemIcon(false), STAGING);
			}
		}
		else {
			if (CloudUtils.isCloudEnabled() && CloudUtils.isPairingEnabled()) {
				if (CloudUtils.isPaired())
				{

					if (!this.getComponentName().getClassName().equals("com.evdazo.android.mcllauncher.UnpairingActivity")) {
						iconMenu.addItem(getResources(), R.string.title_activity_device_unpairing, itemIcon(true), UNPAIRING);
					}
				}
				else if (!this.getComponentName().getClassName().equals("com.evdazo.android.mcllauncher.PairingActivity") ) {
					iconMenu.addItem(getResources(), R.string.title_activity_pairing, itemIcon(false), PAIRING);
				}
			}
		}
		iconMenu.addItem(getResources(), R.string.title_activity_permission, itemIcon(false), PERMISSIONS);

		// Privileged items appear when no PIN is set and the Advanced prompt has just run, or when
		// a recent PIN success is still valid; otherwise only the Advanced entry is added.
		if ((isPinCodeEmpty && isAdvancedMenuUnlocked) || MclAndroidApplication.isLastPinSuccessStillValid()) {
			isAdvancedMenuUnlocked = false;
			iconMenu.addItem(getResources(), R.string.settings, itemIcon(true), DEVICE_SETTINGS);
			final String adminRightsParam = getAdminRightsParameter();
			// Grant admin needs an account code, an AdminRights parameter of A, and device admin
			// not yet active.
			if (CloudUtils.getCurrentAccountCode() != null && "A".equals(adminRightsParam) && !DeviceAdminUtil.isAdminActive(this)) {
				iconMenu.addItem(getResources(), R.string.grant_admin, itemIcon(false), GRANT_ADMIN);
			}

			// Offers whichever kiosk toggle matches the current kiosk state.
			if(isKioskModeAllowed() && AbstractAppManager.getManager().isKioskModeAvailable()) {
				if(AbstractAppManager.getManager().isKioskMode(this)) {
					iconMenu.addItem(getResources(), R.string.clear_home, itemIcon(true), DISABLE_KIOSK_MODE);
				}else {
					iconMenu.addItem(getResources(), R.string.enable_kiok_mode, itemIcon(true), KIOSK_MODE);
				}
			}
			// Exit is listed only when kiosk mode is unavailable or currently off.
			if (!AbstractAppManager.getManager().isKioskModeAvailable() || !AbstractAppManager.getManager().isKioskMode(this))
				iconMenu.addItem(getResources(), R.string.exit, itemIcon(true), EXIT);
			if (!Const.isClientContext() && Const.is9999Version()) {
				iconMenu.addItem(getResources(), R.string.send_logs, itemIcon(true), CRASH_REPORT);
			}
			try{
				// The legal entry appears only when the asset exists; a failed asset listing hides
				// it without notice.
				if(Arrays.asList(getResources().getAssets().list("")).contains("copyright.msi.html")) {
					iconMenu.addItem(getResources(), R.string.legal_info, itemIcon(false), LEGAL_INFO);
				}
			}catch (IOException e){ }
		}
		else
			iconMenu.addItem(getResources(), R.string.advanced, itemIcon(true), ADVANCED);

		iconMenu.setOnClickListener(this);
    }


	private boolean isKioskModeAllowed() {
		// Kiosk toggling is allowed while kiosk mode is on, so it can still be switched off.
		// Otherwise it needs Desktop.Android.EnableHome, which is true by default.
		return AbstractAppManager.getManager().isKioskMode(this) || MclEngineProxy.GetParameterService().GetAsBool("Desktop.Android.EnableHome", true);
	}

	// Read html file from asset directory
    private String stringFromAsset() throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStream stream = getAssets().open("copyright.msi.html");
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            // Line breaks are dropped; layout in the dialog comes from the HTML tags.
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    /*
     * Rebuilds the icon context menu and shows it
     */
    public void showIconContextMenu(View v) {
        // The menu is rebuilt before every show, so a PIN entered since the last show is
        // reflected.
        createIconContextMenu();
		iconMenu.createMenu().show();
    }


    /**
     * Chooses the lock badge. A PIN-protected item shows unlocked or locked, depending on whether
     * the last PIN success is still valid. Unprotected items get the empty icon, and so does every
     * item when no PIN is set.
     */
    private int itemIcon(boolean bIsAccesPinCodeProtected) {
        if (bIsAccesPinCodeProtected && !isPinCodeEmpty) {
            return MclAndroidApplication.isLastPinSuccessStillValid() ? R.drawable.unlocked : R.drawable.locked;
        }
        else
            return R.drawable.empty;
    }

	/**
	 * Asks for admin rights only when the device is paired and the admin role is mandatory;
	 * enableAdmin throttles repeated calls.
	 */
	protected void checkAdminRole() {
		if (CloudUtils.isPaired() && DeviceAdminUtil.isAdminRoleMandatory()) {
			enableAdmin();
		}
	}

	/**
	 * Dispatches a menu id. It returns true when the id is handled, and false for unknown ids or
	 * when neither agent nor client context is active. Privileged actions go through askPinAndRun,
	 * so they may run at once, after a PIN dialog, or not at all.
	 */
	private boolean onIconMenuItemSelected(int menuItemId) {
		if (!Const.isAgentContext() && !Const.isClientContext())
			return false;
		if (menuItemId == PAIRING) {
			Intent intent2 = new Intent();
			intent2.setClassName(getPackageName(),"com.evdazo.android.mcllauncher.PairingActivity");
			intent2.addFlags(131072);
			intent2.addFlags(8388608);
			startActivityForResult(intent2, 521); //Use startActivityForResult just to be able to call finish() when the pairing activity is closed (from the launcher settings activity)
			if (!this.getComponentName().getClassName().equals("com.evdazo.android.mcllauncher.DesktopActivity")) {
				//launcher settings startActivity to pairing activity so this activity end just after it's revealed
				finish();
			}
			return true;
		} else if (menuItemId == UNPAIRING) {
			// Computed before the PIN prompt because the runnable may run later, after the dialog;
			// it finishes this activity only when this activity is not the desktop.
			final boolean finishOnSuccess = !AppLauncherActivityWithMenu.this.getComponentName().getClassName().equals("com.evdazo.android.mcllauncher.DesktopActivity");

			askPinAndRun( new Runnable() {
				@Override
				public void run() {
					Intent intent2 = new Intent();
					intent2.setClassName(getPackageName(),"com.evdazo.android.mcllauncher.UnpairingActivity");
					intent2.addFlags(131072);
					intent2.addFlags(8388608);
					startActivityForResult(intent2, 521);
					if(finishOnSuccess ){
						AppLauncherActivityWithMenu.this.finish();
					}
				}
			}, this);
			return true;

		} else if (menuItemId == STAGING) {
			Intent intentx = new Intent();
			// The camera implementation is chosen at launch time through Const.useCameraX.
			intentx.setClassName(this.getPackageName(), Const.useCameraX() ? "com.evdazo.android.mcllauncher.configure.CameraXStagingActivity" : "com.evdazo.android.mcllauncher.configure.StagingActivity");
			intentx.addFlags(131072);
			intentx.addFlags(8388608);
			startActivityForResult(intentx, 521);

			if (!this.getComponentName().getClassName().equals("com.evdazo.android.mcllauncher.DesktopActivity")) {
				finish();
			}
			return true;
		}else if (menuItemId == APP_LAUNCHER) {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "com.evdazo.android.mcllauncher.DesktopActivity");
            intent.addFlags(131072);
            intent.addFlags(8388608);
			// Here the current activity finishes before the desktop starts, and no result is
			// requested.
			finish();
            startActivity(intent);
            return true;
        } else if (menuItemId == DEVICE_INFO) {
            Intent intent3 = new Intent();
            intent3.setClassName(this.getPackageName(), DeviceInfo.class.getCanonicalName());
            intent3.addFlags(131072);
            intent3.addFlags(8388608);
            startActivityForResult(intent3, 521);
            if (!this.getComponentName().getClassName().equals("com.evdazo.android.mcllauncher.DesktopActivity")) {
                finish();
			}
            return true;
		} else if (menuItemId == ADVANCED) {
			askPinAndRun(() -> {
				// Unlocks the privileged items for the rebuild that follows; with an empty PIN
				// this runs at once.
				isAdvancedMenuUnlocked = true;
				showIconContextMenu(null);
			},this);
			return true;
		}  else if (menuItemId == PERMISSIONS) {
			// Permissions info opens without a PIN and without finishing this activity.
			Intent intent = new Intent(this, PermissionsInfoActivity.class);
			startActivity(intent);
			return true;
		}else if (menuItemId == DEVICE_SETTINGS) {
			askPinAndRun( new Runnable() {
				@Override
				public void run() {
					EventLogger.MAIN.log("DSK", "I", "PRIVILEGED_ACTION", "1", "\"Action\":\"Settings\"");
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					intent.addFlags(8388608);
					// The manager is told before the external Settings app starts, and the home
					// button is forced on.
					AbstractAppManager.getManager().onBeforeStartExternalApp(intent,AppLauncherActivityWithMenu.this);
					AbstractAppManager.getManager().forceEnableHomeButton(true);

					// If Settings cannot be started, the user sees a toast instead of the
					// exception reaching the caller.
					try {
						startActivity(intent);
					} catch (Exception e) {
						Log.e("MclDroidJava", "Cannot load settings", e);
						Toast toast = Toast.makeText(AppLauncherActivityWithMenu.this, "Access to settings is not allowed", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}, this);
			return true;
		} else if (menuItemId == LEGAL_INFO) {
			try {
				// The asset is checked again here; any IOException, from the listing or from
				// reading the file, skips the dialog.
				if(Arrays.asList(getResources().getAssets().list("")).contains("copyright.msi.html")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle(getResources().getString(R.string.legal_info));
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.legal_dialog, null);
					TextView textView = (TextView)view.findViewById(R.id.text);
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					textView.setText(Html.fromHtml(stringFromAsset()));
					alertDialog.setView(view);
					alertDialog.setCancelable(true);
					// The OK handler is empty because the builder's buttons dismiss the dialog on
					// their own.
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}
			}
			catch (IOException e){}

			return true;
		} else if (menuItemId == CRASH_REPORT) {
			askPinAndRun( new Runnable() {
				@Override
				public void run() {
					new Thread(new Runnable( ) {
						@Override
						public void run() {
							// Looper.prepare lets this background thread create a Toast if the
							// listener cannot be started.
							Looper.prepare();
							try {
								sendLogsToCodeLoggerSocket();
							} catch (IOException e) {
								Log.e("MclDroidJava", "Fail to send logs to code logger", e);
								Toast.makeText(MclAndroidApplication.applicationContext, "Fail to send logs to code logger", 1);
							}
						}
					}).start();

					// Besides the socket listener, logs are mailed on 9999 builds and copied for
					// cloud upload when an agent is paired; a copy failure is only logged.
					if(Const.is9999Version()) {
						sendLogsByMail();
					}
					try{
						if(Const.isAgentContext() && CloudUtils.isPaired()) {
							sendLogsToCloud(AppLauncherActivityWithMenu.this);
						}
					}
					catch (IOException e){
						Log.e("MclDroidJava", "Fail to copy logs to log dir");
					}
				}
			}, this);
			return true;

		} else if (menuItemId == DISABLE_KIOSK_MODE) {
			askPinAndRun( new Runnable() {
				@Override
				public void run() {
					EventLogger.MAIN.log("DSK", "I", "PRIVILEGED_ACTION", "1", "\"Action\":\"DisableKiosk\"");
					AbstractAppManager.getManager().disableKioskMode(AppLauncherActivityWithMenu.this);
					// The menu is rebuilt so that the kiosk item switches to its opposite; the
					// menu already on screen is not reopened.
					createIconContextMenu();
				}
			}, this);
			return true;
		} else if (menuItemId == KIOSK_MODE) {
			askPinAndRun( new Runnable() {
				@Override
				public void run() {
					EventLogger.MAIN.log("DSK", "I", "PRIVILEGED_ACTION", "1", "\"Action\":\"EnableKiosk\"");

					AbstractAppManager.getManager().enableKioskMode(AppLauncherActivityWithMenu.this, MclAndroidApplication.getPreferredHomeKiosk());
					createIconContextMenu();
				}
			}, this);
			return true;
		} else if (menuItemId == GRANT_ADMIN) {
			// Opens the system prompt for adding this app as device admin, with the receiver from
			// the app manager and an explanation text.
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, AbstractAppManager.getManager().getDeviceAdminReceiver(this));
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.add_admin_extra_app_text)); 
			startActivityForResult(intent, 154);

			return true;
        } else if (menuItemId == EXIT) {
			askPinAndRun(new Runnable() {
				@Override
				public void run() {
					// When the desktop is the default launcher, exit only shows the clear-defaults
					// dialog, and none of the exit steps below run.
					if (AbstractAppManager.isDesktopActivityDefaultLauncher(AppLauncherActivityWithMenu.this)) {
						DialogFragment dialog = new ClearDefaultDialog();
						dialog.show(getFragmentManager(), "clearDefaults");
					}
					else {
						sendBroadcast(new Intent("com.evdazo.android.mcllauncher.events.QUIT"));
						AbstractAppManager.getManager().executeExitHook(AppLauncherActivityWithMenu.this);
						// Result 666 tells any caller that started this activity with request code
						// 521 to finish as well; see onActivityResult.
						setResult(666);
						// Logout steps: PIN validity is reset, USR_LOGGED is set to N, and the
						// logout and exit events are logged before the activity finishes.
						MclAndroidApplication.resetPinValidityTimeout();
						MclEngineProxy.SetNamedVariable("USR_LOGGED", "N");
						EventLogger.MAIN.log("DSK", "D", "USR_LOGOUT", "1", "\"Usr_Id\":\"" + MclEngineProxy.GetNamedVariable("USR_ID") + "\"," + "\"Usr_Name\":\"" + MclEngineProxy.GetNamedVariable("USR_NAME") + "\"," + "\"Automatic\":\"false\"");
						EventLogger.MAIN.log("DSK", "I", "PRIVILEGED_ACTION", "1", "\"Action\":\"Exit\"");
						// Re-arms both auto-start flags before the activity finishes.
						DesktopActivity.autoStartAllowed = true;
						MclAndroidApplication.AUTO_START_LOGIN_APP = true;
						finish();
					}
				}
			},this);

		}else
			return false;
        // The EXIT branch reaches this return after scheduling its PIN prompt.
        return true;
    }

	/**
	 * Applies the background, toolbar formats and title styling from the launcher config. The
	 * title bar is looked up with findViewById, so the content view must already be set.
	 */
	protected void setupLayout( View root, MclToolBar1 m_toolBar, TextView m_titleText, String title ){
		setupBackground( root );
		setupToolbar( m_toolBar );
		setupTitleAppearence( m_titleText, title, (RelativeLayout)findViewById(R.id.titleBar) );
		SignatureUtil.displayMclInternalUseIfNeeded((ViewGroup) root);
	}

	private void setupToolbar( MclToolBar1 m_toolBar ){
		AppLauncherConfig config = AppLauncherConfig.getConfig();
		DateFormat tf = config.getTimeFormatter();
		// A null time formatter leaves the toolbar's own time format in place; the date pattern is
		// always set.
		if(tf != null ){
			m_toolBar.setTimeFormat(tf);
		}

		m_toolBar.setDateFormatPattern( config.getDateFormatter() );
	}

	private void  setupBackground( View root ){
		AppLauncherConfig config = AppLauncherConfig.getConfig();
		// A wallpaper file wins. If the file is missing on open, or no wallpaper is configured,
		// the background color from the config is used, but only when it differs from
		// android.R.color.transparent.
		File wallpapperImage = config.getWallpaperImg(this);
		if( wallpapperImage != null){
			try{
				root.setBackgroundDrawable(new BitmapDrawable(getResources(),FileUtils.buildBitmap(new FileInputStream(wallpapperImage))));
			}
			catch(FileNotFoundException e ){
				if( config.getBackgroundColor() != android.R.color.transparent )
					root.setBackgroundColor(config.getBackgroundColor());
			}
		}
		else{
			if( config.getBackgroundColor() != android.R.color.transparent )
				root.setBackgroundColor(config.getBackgroundColor());
		}
	}

	private void  setupTitleAppearence( TextView m_titleText, String title, RelativeLayout titleBar ){
		// Screens without a title text or a title bar skip both the title styling and the menu
		// button setup.
		if( m_titleText == null || titleBar == null )
			return ;
		AppLauncherConfig config = AppLauncherConfig.getConfig();


		m_titleText.setText( title );
		m_titleText.setTextColor(config.getTitleColor());
	    m_titleText.setTypeface(config.getTitleFont());
	    int titlesizeRef = config.getTitleFontSize();
		// One title size reference drives the text size, the menu button's width and height, and
		// its margins.
		AppDimension.DEFAULT.applyMclTextSize( titlesizeRef, m_titleText);

		//scale the bar height
		titleBar.getLayoutParams().height = AppDimension.DEFAULT.getPixelSize(config.getTitleBarHeight());

		final View btn = this.findViewById(R.id.menubutton);
		if( btn != null ){
			btn.setContentDescription("appdesktop_menu");
			// Example: a reference of 40 gives a 40-unit button and 40/4 = 10-unit margins;
			// integer division also gives 10 for 42.
			btn.getLayoutParams().width = AppDimension.DEFAULT.getPixelSize( titlesizeRef );
	    	btn.getLayoutParams().height = AppDimension.DEFAULT.getPixelSize( titlesizeRef );
	    	((RelativeLayout.LayoutParams)btn.getLayoutParams()).rightMargin = AppDimension.DEFAULT.getPixelSize(titlesizeRef/4 );
			((RelativeLayout.LayoutParams)btn.getLayoutParams()).topMargin = AppDimension.DEFAULT.getPixelSize(titlesizeRef/4 );
			// The button's touch area is widened by one button size on every side.
			enlargeTouchArea( btn, AppDimension.DEFAULT.getPixelSize( titlesizeRef ));
		}
	}

	/**
	 * Extends the view's hit rectangle by enlargedSizePx on each side and installs it as the
	 * parent's TouchDelegate. A parent holds only one delegate, so a later call for a sibling view
	 * replaces this one.
	 */
	private void enlargeTouchArea( final View view, final int enlargedSizePx ){
		final View parent = (View)view.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				// Post in the parent's message queue to make sure the parent
				// lays out its children before we call getHitRect()
				Rect delegateArea = new Rect();
				view.getHitRect(delegateArea);
				// Example: a 48x48 hit rect at left 100, top 20, grown by 48 px, becomes left 52,
				// top -28, right 196, bottom 116.
				delegateArea.top -= enlargedSizePx;
				delegateArea.left -= enlargedSizePx;
				delegateArea.bottom += enlargedSizePx;
				delegateArea.right += enlargedSizePx;
				parent.setTouchDelegate(new TouchDelegate(delegateArea, view));
			}
		});
	}


	/**
	 * Throttled on uptime: the first call always runs, and later calls run only 5000 ms or more
	 * after the last one that ran; a call 3000 ms after one at 0 does nothing. Each run takes one
	 * step: the admin request screen if rights are needed, else extra privileges, and only when
	 * neither is needed does the desktop hide its enable-admin control.
	 */
	public void enableAdmin() {
    	final long now = SystemClock.uptimeMillis();

    	if(previousEnableAdminCall == null || previousEnableAdminCall + 5000L <= now) {
    		previousEnableAdminCall = now;

    		if (DeviceAdminUtil.needToAskAdminRights(this)) {
				startActivity(AskAdminPrivilegeWrapperActivity.getIntentForAdminPriviligeRequest(this));
			}
			else if(AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded()) {
				AbstractAppManager.getManager().requestExtraPrivileges(this);
			}
			else if(this instanceof DesktopActivity) {
				((DesktopActivity) this).hideEnableAdmin();
			}
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		// Finishes when a child started with code 521 returned 666, as the exit action sets, so
		// one exit closes every screen down the chain.
		if (requestCode == 521 && resultCode == 666 ){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores account credentials; MP13 targets delegate to persistAccountInfo13. It returns false
	 * when the engine or its keychain is unavailable, or when storing the credentials fails. A
	 * null domain falls back to the default account domain.
	 */
	public static boolean persistAccountInfo(String accountCode, String password, String domain) {
		if (MclAndroidApplication.isTargetMP13()) {
			return persistAccountInfo13(accountCode, password, domain);
		}
		if (domain == null) {
			domain = CloudUtils.DEFAULT_ACCOUNT_DOMAIN;
		}
		if (!MclEngineProxy.isInitialized() || MclEngineProxy.GetKeyChainService() == null) {
			return false;
		} else if (HttpHelper.doCredentialStorageInKeychainService(accountCode, password, domain)) {
			// A bare host name gets the https scheme prepended; a domain starting with http, in
			// any case, is kept as given.
			if (!domain.toLowerCase().startsWith("http"))
				domain = "https://" + domain;

			MclEngineProxy.SetNamedVariable("ADM_DOMAIN", domain);
			MclEngineProxy.SetNamedVariable("ADM_URL_EMP", domain);
			MclEngineProxy.SetNamedVariable("ADM_EMP_VERSION", "1.3");
			MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", accountCode);
			// After a successful store, the older loader.ini in the root directory is deleted if
			// present.
			final File fileAgentIniOld = new File(FileUtils.getMCLRootDirectory(), "loader.ini");
			if (fileAgentIniOld.exists()) {
				fileAgentIniOld.delete();
			}
			return true;
		} else {
			return false;
		}
	}

	static void sendLogsToCloud(Context context) throws IOException {
		// The current logs are first gathered into one file, which is then copied to the cloud
		// send directory.
		CustomExceptionHandler.copyLogsToSendToCloudDir(new File(new CustomExceptionHandler().appendCurrentLogs(null)), context);
	}

	public void sendLogsByMail() {
		// The file holding the current logs is attached to a send intent and offered through a
		// chooser.
		String filePath = new CustomExceptionHandler().appendCurrentLogs(null);
		File fileLocation = new File(filePath);

		Uri path = Uri.fromFile(fileLocation);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");

		// the attachment
		intent.putExtra(Intent.EXTRA_STREAM, path);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"log.recipient@mail.example"});
		startActivity(Intent.createChooser(intent, "Email:"));
	}

    /**
     * Runs completion at once when no PIN is set or a recent success is still valid. Otherwise it
     * shows the PIN dialog, which runs completion only after a correct entry, so a wrong PIN or a
     * cancel never runs it.
     */
    public static void askPinAndRun(Runnable completion, final Activity activity) {
		if (isPinCodeEmpty()) {
			completion.run();
		} else if (MclAndroidApplication.isLastPinSuccessStillValid()) {
			completion.run();
		} else {
			final Dialog dialog = buildLockedFunctionPinDialog(completion, activity);

			// These listeners replace the ones set in buildLockedFunctionPinDialog. The show
			// listener also puts the dialog in immersive mode, and both register or unregister the
			// dialog for screenshots.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					UIUtil.enterImmersiveMode(dialog.getWindow().getDecorView());
					ScreenshotUtils.addView(dialogInterface, ((Dialog) dialogInterface).getWindow().getDecorView());
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					ScreenshotUtils.removeView(dialogInterface, ((Dialog) dialogInterface).getWindow().getDecorView());
				}
			});
			dialog.show();
		}
    }

    /**
     * Builds, without showing, a numeric PIN dialog that checks the entry against the exit
     * password, or against the daily code when none is configured, and runs completion on success.
     * The activity layout must contain a view with id modal, which is shown while a delayed check
     * waits.
     */
    public static Dialog buildLockedFunctionPinDialog(Runnable completion, final Activity activity ) {

        final Dialog dialog = new Dialog( activity );
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.pin_dialog);

		final EditText pinInputText = (EditText) dialog.findViewById(R.id.editText2);

		// One platform gets extra padding around the key grid.
		if (NamedVariableProvider.buildMCL_PLATFORM(MclAndroidApplication.getAppContext()).equals("ZBR_TC8000_AD5")) {
			// Do platform specific adjustement
			View gridLayout = dialog.findViewById(R.id.gridlayout);
			if (gridLayout != null) {
				gridLayout.setPadding(10, 5, 10, 20);
			}
		}

		pinInputText.setFocusable(true);
		View btnC = dialog.findViewById(R.id.btnX);
		if (btnC != null)
			((Button)btnC).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

        ((Button) dialog.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK is disabled and the dialog dismissed before the check, so one press makes
                // exactly one attempt.
                dialog.findViewById(R.id.btnOK).setEnabled(false);
                dialog.dismiss();
				// On success the backoff resets and completion runs. On failure the time is stored
				// and the delay grows 1, 2, 4, 8 seconds and so on.
				final Runnable checkPinCode = () -> {

					if(AppLauncherActivityWithMenu.isValidPinCode(pinInputText.getText(), AppLauncherConfig.getConfig().getExitPassword(), true)){
						AppLauncherActivityWithMenu.pinCheckSecurityDelay = 0;
						completion.run();
						activity.findViewById(R.id.modal).setVisibility(View.GONE);
						AppLauncherActivityWithMenu.lastFailureTs = 0;
					}
					else{

						AppLauncherActivityWithMenu.lastFailureTs = System.currentTimeMillis();
						if( AppLauncherActivityWithMenu.pinCheckSecurityDelay == 0)
							AppLauncherActivityWithMenu.pinCheckSecurityDelay = 1;
						else
							AppLauncherActivityWithMenu.pinCheckSecurityDelay = AppLauncherActivityWithMenu.pinCheckSecurityDelay*2;
						// The delay is capped by DESKTOP.ExitPasswordMaxDelay, 900 seconds by
						// default, and 0 or a negative value means no cap. Example: with a cap of
						// 10 the delays run 1, 2, 4, 8, then 16 is cut to 10.
						long maxDelay = MclEngineProxy.GetParameterService().GetAsLong("DESKTOP.ExitPasswordMaxDelay",15 * 60);
						if( AppLauncherActivityWithMenu.pinCheckSecurityDelay > maxDelay && maxDelay > 0 )
							AppLauncherActivityWithMenu.pinCheckSecurityDelay = (int) maxDelay;
						activity.findViewById(R.id.modal).setVisibility(View.GONE);

						Toast.makeText(activity,R.string.pinDialogInvalidPinToast,Toast.LENGTH_LONG).show();

					}
				};

				// A wrong PIN entered inside the backoff window is checked only after the
				// remaining wait, while a correct one is checked at once. Example: with a 4 s
				// delay and the last failure 1.5 s ago, the check is posted in 4000 - 1500 = 2500
				// ms behind the modal view.
				if (AppLauncherActivityWithMenu.lastFailureTs != 0 &&
					AppLauncherActivityWithMenu.lastFailureTs + (AppLauncherActivityWithMenu.pinCheckSecurityDelay * 1000 ) >= System.currentTimeMillis() &&
					!AppLauncherActivityWithMenu.isValidPinCode(pinInputText.getText(), AppLauncherConfig.getConfig().getExitPassword(),true) ){
					activity.findViewById(R.id.modal).setVisibility(View.VISIBLE);
					new Handler(Looper.getMainLooper()).postDelayed(checkPinCode,
							(AppLauncherActivityWithMenu.pinCheckSecurityDelay * 1000 ) - Math.abs(System.currentTimeMillis() - AppLauncherActivityWithMenu.lastFailureTs));
				}
				else
					checkPinCode.run();

            }
        });

		View.OnClickListener buttonsHandler = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Appends the pressed button's label, then moves the cursor to the end.
				pinInputText.setText(pinInputText.getText() == null ? "" : pinInputText.getText().toString() + ((Button)view).getText());
				pinInputText.setSelection(pinInputText.getText().length());
			}
		};

		((Button) dialog.findViewById(R.id.btn0)).setOnClickListener(buttonsHandler);
		((Button) dialog.findViewById(R.id.btn1)).setOnClickListener(buttonsHandler);
		((Button) dialog.findViewById(R.id.btn2)).setOnClickListener(buttonsHandler);
		((Button) dialog.findViewById(R.id.btn3)).setOnClickListener(buttonsHandler);
		((Button) dialog.findViewById(R.id.btn4)).setOnClickListener(buttonsHandler);
		((Button) dialog.findViewById(R.id.btn5)).setOnClickListener(buttonsHandler);
		((Button) dialog.findViewById(R.id.btn6)).setOnClickListener(buttonsHandler);
		((Button) dialog.findViewById(R.id.btn7)).setOnClickListener(buttonsHandler);
		((Button) dialog.findViewById(R.id.btn8)).setOnClickListener(buttonsHandler);
		((Button) dialog.findViewById(R.id.btn9)).setOnClickListener(buttonsHandler);
		// The C button clears the whole entry.
		dialog.findViewById(R.id.btnC).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pinInputText.setText("");
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				ScreenshotUtils.addView(dialogInterface, ((Dialog) dialogInterface).getWindow().getDecorView());
			}
		});
		// Immersive mode is restored on the activity when the dialog goes away; askPinAndRun
		// replaces this listener.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				ScreenshotUtils.removeView(dialogInterface, ((Dialog) dialogInterface).getWindow().getDecorView());
				UIUtil.enterImmersiveMode(activity.getWindow().getDecorView());
			}
		});

		// Hardware keys mirror the on-screen pad. Digit and numpad digit keys press the digit
		// buttons, the enter keys and D-pad center press OK, escape dismisses the dialog, and
		// delete clears the whole entry. Only key-down events are consumed.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent paramKeyEvent) {
				if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_NUMPAD_0) {
						dialog.findViewById(R.id.btn0).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_NUMPAD_1) {
						dialog.findViewById(R.id.btn1).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_NUMPAD_2) {
						dialog.findViewById(R.id.btn2).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_NUMPAD_3) {
						dialog.findViewById(R.id.btn3).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_NUMPAD_4) {
						dialog.findViewById(R.id.btn4).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_NUMPAD_5) {
						dialog.findViewById(R.id.btn5).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_NUMPAD_6) {
						dialog.findViewById(R.id.btn6).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_NUMPAD_7) {
						dialog.findViewById(R.id.btn7).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_NUMPAD_8) {
						dialog.findViewById(R.id.btn8).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_NUMPAD_9) {
						dialog.findViewById(R.id.btn9).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_ENTER) {
						dialog.findViewById(R.id.btnOK).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						dialog.findViewById(R.id.btnOK).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
						dialog.findViewById(R.id.btnOK).performClick();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
						dialog.dismiss();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_DEL) {
						dialog.findViewById(R.id.btnC).performClick();
						return true;
					}
				}
				return false;
			}
		});

        return dialog;
    }

    /**
     * Back does nothing, so these screens cannot be left with the back key.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

	/**
	 * Shown by exit when this app is the default launcher; OK only dismisses it.
	 */
	public static class ClearDefaultDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.dialog_clear_default)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ClearDefaultDialog.this.dismiss();
						}
					});
			return builder.create();
		}
	}

	/**
	 * Starts a single listener thread unless one is already running; a second request while one
	 * waits simply returns.
	 */
	private void sendLogsToCodeLoggerSocket() throws IOException {

		if(codeLoggerSocket == null) {
			codeLoggerSocket = makeNewCodeLoggerSocket();
			codeLoggerSocket.start();
		}
	}

	/**
	 * Thread that serves one log request. It listens on port 27055 with no accept timeout, sends a
	 * challenge, expects a marker byte and a 20-byte response, and streams the zipped logs only if
	 * the response authenticates. After one connection, or on any IOException, the sockets close
	 * and the field is cleared, so a later request can listen again.
	 */
	private Thread makeNewCodeLoggerSocket(){
		return new Thread("CodeLoggerSocket"){
			public void run(){
				try{
					try {
						ServerSocket serverSocket = new ServerSocket(27055);
						try {
							serverSocket.setSoTimeout(0);

							Socket incomingRequest = serverSocket.accept();

							if(incomingRequest != null) {
								// Reads on the accepted connection time out after 5 seconds, so a
								// silent peer cannot hold the thread.
								incomingRequest.setSoTimeout(5000);
								byte[] challenge = MclCrypterImpl.generateChallenge();
								OutputStream socketOutputStream = incomingRequest.getOutputStream();
								try {
									// Frame sent: one byte, the challenge length as one byte (its
									// low 8 bits), another byte, then the challenge bytes.
									socketOutputStream.write(new byte[]{0x06});
									socketOutputStream.write(challenge.length);
									socketOutputStream.write(new byte[]{0x02});
									socketOutputStream.write(challenge);
									socketOutputStream.flush();
									InputStream socketInputStream = incomingRequest.getInputStream();
									if (socketInputStream.read() == 0x02) {
										byte[] challengeResponse = new byte[20];
										// A single read must deliver all 20 bytes; a shorter read,
										// including end of stream (-1), throws and ends the
										// session.
										int challengeResponselength = socketInputStream.read(challengeResponse);
										if (challengeResponselength < 20) {
											throw new IOException("Receive invalid challenge response length :" + challengeResponselength);
										}
										// A failed authentication closes the connection without
										// sending anything.
										if (MclCrypterImpl.authenticateCodeLogger(challengeResponse, challenge)) {
											writeZippedLogs(socketOutputStream);
										}
									}
								} finally {
									socketOutputStream.close();
									incomingRequest.close();
								}
							}
						}
						finally {
							serverSocket.close();
						}
					}
					catch(IOException e) {
						Log.e("MclDroidJava", "CodeLoggerSocket : IOException", e);
					}
				} finally {
					// Cleared in finally, so every exit path, including unexpected exceptions,
					// allows a new listener.
					codeLoggerSocket = null;
				}
			}
		};
	}

	/**
	 * Zips the current log file next to itself as name.zip, streams it in 4096-byte chunks, and
	 * deletes the zip afterwards even if writing fails. It does nothing when the log file does not
	 * exist.
	 */
	private void writeZippedLogs(OutputStream outStream) throws IOException {
		final File fileLocation = new File(new CustomExceptionHandler().appendCurrentLogs(null));
		if( fileLocation.exists() ){
			final File zippedFile =	new File(fileLocation.getParentFile(), fileLocation.getName()+".zip");
			if (!zippedFile.exists()) {
				zippedFile.createNewFile();
			}
			ZipUtil.zipOneFile(fileLocation, zippedFile);

			if (zippedFile.exists()){
				try{
					FileInputStream inStream = new FileInputStream(zippedFile);

					byte[] buffer = new byte[4096];
					int readLength = 0;
					while ((readLength = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, readLength);
					}
					outStream.flush();
				} finally {
					zippedFile.delete();
				}
			}
		}
	}

	/**
	 * Overload for layout onClick attributes, which pass the clicked view.
	 */
	public void enableAdmin(View view) {
		enableAdmin();
	}

	/**
	 * Checks if pinCode equals exitPassword
	 * @param pinCode
	 * @param exitPassword
	 * @param setTimeout
	 * @returns Whether the pinCode given is valid
	 */
	public static boolean isValidPinCode(CharSequence pinCode, String exitPassword, boolean setTimeout){
		// Null or empty input is always rejected, so an empty entry never matches.
		if(pinCode == null || pinCode.length() == 0  )
			return false;

		// A null exit password means the daily code is expected. Only when setTimeout is true does
		// a match record the success time through setLastPinSuccessTime.
		boolean result = pinCode.toString().equals(exitPassword != null ? exitPassword : dailyPinCode() );
		if (result && setTimeout){
			MclAndroidApplication.setLastPinSuccessTime();
		}
		return result;

	}

	/**
	 * Builds four digits from the date: the units and tens of twice the day, interleaved with the
	 * tens and units of twice the month. Example: 15 March gives day value 30 and month value 6,
	 * so units 0, tens 0, tens 3 and units 6 make 0036.
	 */
	private static String dailyPinCode() {
		Calendar c = Calendar.getInstance();
		int key = c.get(Calendar.DAY_OF_MONTH) * 2;
		int month = (c.get(Calendar.MONTH) + 1) * 2;
		int unit1 = (key % 10);
		int decade1 = key / 10;
		int unit2 = (month % 10);
		int decade2 = month / 10;
		return "" + unit1 + decade2 + decade1 + unit2;
	}
	
    /**
     * if the pinCode is empty
     * @return  if the pinCode is empty
     */
	public static boolean isPinCodeEmpty() {
		// Only an empty string counts as no PIN; null does not, and it leads to the daily code in
		// isValidPinCode.
		return ("".equals( AppLauncherConfig.getConfig().getExitPassword() ));
	}

	/**
	 * Returns the uppercased first letter of DESKTOP.AdminRights. Without that parameter, client
	 * builds whose package ends in .sam or .samdebug get A, other client builds get N, and
	 * non-client builds get Y.
	 */
	public String getAdminRightsParameter(){
		final String adminRights = MclEngineProxy.GetParameterService().Get("DESKTOP.AdminRights");
		return (adminRights != null) ? adminRights.substring(0,1).toUpperCase() :
				(Const.isClientContext() ? (getPackageName().endsWith(".sam") || getPackageName().endsWith(".samdebug") ? "A" : "N") : "Y");
	}

	/**
	 * MP13 variant. It stores a digest entry for the account in the keychain under HTTP and the
	 * domain, then writes API_Domain and AccountID into the ENTERPRISE section of enterprise.ini,
	 * keeping the other entries already there. It returns false if the engine or keychain is
	 * missing, the key is rejected, or the file write fails.
	 */
	protected static boolean persistAccountInfo13(String accountCode, String password, String domain)
	{
		if (domain == null) {
			domain = CloudUtils.DEFAULT_ACCOUNT_DOMAIN;
		}
		if (MclEngineProxy.isInitialized() && MclEngineProxy.GetKeyChainService() != null) {
			MclReleasableVariant key = MclReleasableVariant.Create();
			try {
				key.Set("digest:" + accountCode + ":" + password);
				if (!MclEngineProxy.GetKeyChainService().SetKey("HTTP", domain, key))
					return false;
			} finally {
				// The variant is released even when SetKey fails or throws.
				key.Release();
			}
			final File enterprisePropertiesFile = new File(Const.getAdminScriptDirectory(), "enterprise.ini");
			MclProperties enterpriseProperties = null;
			if (enterprisePropertiesFile.exists())
			{
				// A file that cannot be opened leaves the properties null, so the code below
				// starts from empty properties.
				try {
					enterpriseProperties = new MclProperties(new FileInputStream(enterprisePropertiesFile));
				} catch (FileNotFoundException e) {
				}
			}
			if (enterpriseProperties == null) {
				enterpriseProperties = new MclProperties();
			}
			enterpriseProperties.put("ENTERPRISE", "API_Domain", domain);
			enterpriseProperties.put("ENTERPRISE", "AccountID", accountCode);

			// The named variable is set before the file write, so it stays set even when the write
			// fails and false is returned.
			MclEngineProxy.SetNamedVariable("SYS_MCL_ACCOUNT_ID", accountCode);

			try {
				// The file is overwritten, not appended to.
				org.apache.commons.io.FileUtils.write(enterprisePropertiesFile, enterpriseProperties.serialize(), "UTF-8", false);
				return true;
			} catch (IOException e) {
				Log.e("MclDroidJava", "Error while saving to enterprise.ini", e);
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Only DEVICE_SETTINGS, EXIT and UNPAIRING need a PIN; every other id, known or not, returns
	 * false.
	 */
	public static boolean desktopTaskIsPinProtected(int id) {
		if(id == APP_LAUNCHER ){
			return false;
		}
		else if(id == CLONE){
			return false;
		}
		else if(id == DEVICE_SETTINGS ){
			return true;
		}
		else if(id == DEVICE_INFO ){
			return false;
		}
		else if(id == EXIT){
			return true;
		}
		else if(id == UNPAIRING){
			return true;
		}
		return false;
	}
}
