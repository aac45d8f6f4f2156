/*
 * Publishes device identity, power, network, telephony, Bluetooth, screen, scanner, camera, RFID
 * and text-to-speech properties to the MCL engine as named variables, most of them backed by a
 * getter and optional setter that take an MclVariant, write or read it and return a success flag.
 * A single instance is built once by init (or lazily by getInstance), which computes the fixed
 * identity strings from system properties, secure settings and Build. performRegistration then
 * binds every variable name to method names on that instance. Mutable state is shared between the
 * engine-facing setters, plain Java setters called by scanner, RFID and pairing code, and readers
 * such as getScanBeepDuration or isDisplayScreenAsTemplate. Camera configurations are filled only
 * on the first camera-related read, after the camera permission check.
 */
package com.evdazo.android.common.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdazo.ConnectionType;
import com.evdazo.IMclAudioService;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclVariant;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.IoTSensor.IoTSensorManager;
import com.evdazo.android.common.util.IoTSensor.IoTSensorNamedVariableProvider;
import com.evdazo.android.common.util.cradle.CradleNamedVariableProvider;
import com.evdazo.android.common.util.device.permission.PermissionManager;
import com.evdazo.android.common.util.nfc.NfcNamedVariableProvider;
import com.evdazo.android.common.util.rfid.addon.IRfidAddonSystemVariable;
import com.evdazo.android.misc.utils.CellularSignalHelper;
import com.evdazo.gui.AppDimension;
import com.evdazo.intent.Const;
import com.evdazo.location.LocationNamedVariableProvider;
import com.evdazo.util.Connectivity;
import com.evdazo.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class NamedVariableProvider {

	/**
	 * Public platform identifiers; the first one is exactly the normalized string that
	 * makeMclPlatform returns for one special-cased platform.
	 */
	public static final String BLACK_PLATFORMNAME = "HON_DOLPHINBLACK70E_AD4";
	public static final String CAMERA_BACK_NAME = "BACK";
	public static final String CAMERA_FRONT_NAME = "FRONT";
	/**
	 * Intent action string; it is only declared here and carries no behaviour inside this class.
	 */
	public static final String LOCATION_SERVICE_CONFIG_CHANGE = "com.evdazo.android.locationserviceconfigchange";
	public static final String MOTOTC55_PLATFORMNAME = "MOT_TC55_AD4";
	public static final String MOTO_PLATFORMNAME = "MOT_MC40N0_AD4";
	/**
	 * Broadcast by setSYS_ID_NAME after a changed device name has been persisted, so listeners can
	 * reload it.
	 */
	public static final String SYS_ID_NAME_CHANGE_ACTION = "com.evdazo.android.sys.id.name";

	/**
	 * Created once by init and never replaced; the static accessors below dereference it directly,
	 * so init or getInstance must run before them.
	 */
	private static NamedVariableProvider INSTANCE;
	public static boolean isHelpIconAvailable = false ;
	public static String helpMessage = "" ;



	private Context context;
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;

	/**
	 * Last scan results, pushed in by the scanner code through the String setters and only read
	 * back by the engine getters; all three stay null until the first scan.
	 */
	private String MCL_SCAN_LAST_AIM;
	private String MCL_SCAN_LAST_DATA;
	private String MCL_SCAN_LAST_TYPE;
	/**
	 * Kept as text because the engine may write any string; getScanBeepDuration parses it and
	 * falls back to 100 when it is not a number.
	 */
	private String MCL_SCAN_DECODE_TIME = "100";
	private String AGENT_PACKAGE_NAME;
	private String ENGINE_PACKAGE_NAME;
	private String CLIENT_PACKAGE_NAME;
	/**
	 * Holds only "Y" or "N", because setMCL_REMOTE_SESSION normalizes every other input to "N".
	 */
	private String MCL_REMOTE_SESSION = "N";
	/**
	 * True means the "H" trigger mode and false the "S" mode, as reported by getSCAN_TRIGGERMODE.
	 */
	private boolean SCAN_TRIGGERMODE = true;
	private String SCAN_AIM_TYPE = "SINGLE";
	/**
	 * Stays null until the engine writes it; getScanAimSameSymbolTimeout hands the raw string to
	 * callers.
	 */
	private String SCAN_AIM_SAME_SYMBOL_TIMEOUT = null;
	/**
	 * Distance and wall-clock time of the last RFID locate report; reads more than 2000 ms after
	 * the timestamp report 0 instead of the distance.
	 */
	private int rfidTagLocateDistance = 0;
	private long rfidTagLocateTimestamp = 0;
	/**
	 * Default value of a field that the SYS_KNOX_VER getter never reads; that getter asks the app
	 * manager directly.
	 */
	private String SYS_KNOX_VER = "NONE";
	/**
	 * Source of the HARDWARE_INFO JSON; its "cameras" entry is rebuilt by
	 * initHardawareInfoVariable each time the camera map changes.
	 */
	private Map<String, Object> _hardwareInfo = new HashMap<>();
	/**
	 * Keyed by facing name ("REAR" or "FRONT"); insertion order is kept so that the "first camera"
	 * fallbacks pick the first camera that was enumerated.
	 */
	private Map<String, CameraConfig> cameraConfigs = new LinkedHashMap<>();

    /**
     * Null until setRfidAddonSystemVariable is called; most RFID getters return false while it is
     * null.
     */
    private IRfidAddonSystemVariable rfidAddonSystemVariable;

	private String productBrand;
	private CellularSignalHelper cellularSignalHelper;
	private TelephonyManager telephonyManager;
	private PackageManager packageManager;

	/**
	 * Default event duration reported to the engine and to getMclDisplayEventDuration; the engine
	 * can overwrite it with any long.
	 */
	private long mclDisplayEventDuration = 250;

	/**
	 * Static and set before the permission request, so camera enumeration is attempted at most
	 * once per process, whatever the outcome of that request.
	 */
	private static boolean cameraInitialized = false;
    private String osVersion;

	/**
	 * Builds the singleton on the first call only; later calls return at once, even when passed a
	 * different context.
	 */
	public static void init(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new NamedVariableProvider();
			INSTANCE.context = context;
			// Service handles are cached for the life of the process and used by the Wi-Fi,
			// network and connection-type getters.
			INSTANCE.wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			INSTANCE.connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			INSTANCE.packageManager = context.getPackageManager();
			// Package names resolved once here and read later by the MCL version getters.
			INSTANCE.AGENT_PACKAGE_NAME = Const.getAgentName();
		    INSTANCE.ENGINE_PACKAGE_NAME = Const.getEngineName();
			INSTANCE.CLIENT_PACKAGE_NAME = Const.getClientName();

			// Same value as buildSYS_USN would return; the secure ANDROID_ID is read once and kept
			// for SYS_USN.
			INSTANCE.SYS_USN = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			INSTANCE.deviceName = buildDeviceName();
			// The raw Build.MODEL, which may differ from the model read from ro.product.model just
			// below.
			INSTANCE.SYS_OEM_PLATFORM = android.os.Build.MODEL;
			INSTANCE.SYS_OS_TYPE = "ANDROID";
			INSTANCE.osVersion = SystemPropertiesProxy.get(context, "ro.build.version.release");

			INSTANCE.productBrand = SystemPropertiesProxy.get(context, "ro.product.brand");
			// Each builder reads its own system properties; MCL_PLATFORM recomputes manufacturer
			// and model instead of reusing the fields set just above.
			INSTANCE.SYS_OS_VER = buildSYS_OS_VER(context);
			INSTANCE.SYS_ESN = buildSYS_ESN(context);
			INSTANCE.SYS_MANUFACTURER = makeSysManufacturer(context);
			INSTANCE.model = buildModel(context);
			INSTANCE.SYS_FIRMWARE_VER = buildSysFirmwareVer(context);
			INSTANCE.MCL_PLATFORM = buildMCL_PLATFORM(context);

			// Telephony and cellular helpers are needed by the PHONE_* and GSM_* getters and by
			// NET_CONNECTION_LEVEL.
			INSTANCE.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    INSTANCE.cellularSignalHelper = CellularSignalHelper.getInstance(context);

			PermissionManager.getInstance().checkPermissionAndRun(context, Manifest.permission.CAMERA, ()-> {
				// cameras are initialized lazily, when a camera variable is accessed
			});
			// Runs while cameraConfigs is still empty, so "cameras" starts as an empty map;
			// getCurrentCameraConfig calls this again once the cameras have been enumerated.
			initHardawareInfoVariable();
		}

	}

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Rebuilds the "cameras" map from cameraConfigs, keyed by camera name with each value from
     * CameraConfig.toMap; any Throwable is only logged so that initialization goes on without
     * camera data.
     */
    private static void initHardawareInfoVariable() {
		try {
			Map<String, Object> cameras = new HashMap<>();
			for (CameraConfig cameraConfig : INSTANCE.cameraConfigs.values()) {
				cameras.put(cameraConfig.getName(), cameraConfig.toMap());
			}
			INSTANCE._hardwareInfo.put("cameras", cameras);
		} catch (Throwable e) {
			Log.e("MclDroidJava", "Fail to init hardware info variable", e);
		}
	}

	/**
	 * Joins sizes as "width;height-" pairs, e.g. 800x600 and 640x480 become "800;600-640;480-", so
	 * initCameraLegacy can test for a preferred size with a plain substring search.
	 */
	private String toSizeStringList(List<Camera.Size> supportedPictureSizes) {
		StringBuilder stringBuilder = new StringBuilder();
		for (Camera.Size supportedPictureSize : supportedPictureSizes) {
			stringBuilder.append(supportedPictureSize.width)
					.append(";")
					.append(supportedPictureSize.height)
					.append("-");
		}
		return stringBuilder.toString();
	}

	/**
	 * Picks the camera2-based enumeration or the legacy Camera API according to the Const flag;
	 * both fill cameraConfigs, CAMERA_LIST and CAMERA_NAME.
	 */
	private void initCamera() {
		if(Const.useCameraX()) {
			initCameraX();
		} else {
			initCameraLegacy();
		}
	}

	/**
	 * Reads only the lens facing of each camera2 id and creates name-only configs, which keep the
	 * default quality 75 and "SVGA" resolution and have no supported-size lists.
	 */
	private void initCameraX() {
		StringBuilder availableCamers = new StringBuilder();

		CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		if (cameraManager != null){
			try {
				String[] cameraIds = cameraManager.getCameraIdList();
				for(String id :cameraIds){
					CameraCharacteristics characteristics=
							cameraManager.getCameraCharacteristics(id);
					// Any facing other than front, including external lenses, keeps the default
					// name "REAR".
					int cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);
					String facingName = "REAR";
					if (cOrientation == CameraCharacteristics.LENS_FACING_BACK){
						// Finding a back lens makes "REAR" the current camera, so the rear camera
						// wins over the enumeration order.
						CAMERA_NAME = "REAR";
					} else if (cOrientation == CameraCharacteristics.LENS_FACING_FRONT){
						facingName = "FRONT";
					}

          // The map is keyed by facing name, so several lenses with the same facing collapse into
          // one config while CAMERA_LIST still gets one entry per id, e.g. "REAR;FRONT;REAR".
          availableCamers.append(availableCamers.length() > 0 ? ";" : "");
          availableCamers.append(facingName);
					cameraConfigs.put(facingName, new CameraConfig(facingName));

				}
			}
			catch (Exception e){
				// An exception stops the loop but keeps the configs gathered so far, and the list
				// and name below are still computed.
				Log.e("MCLDJ", "Cannot get camera info", e);
			}
		}
		// With no back lens the current camera falls back to the first inserted config, or to ""
		// when nothing was found.
		CAMERA_LIST = availableCamers.toString();
		if(CAMERA_NAME == null) {
			CAMERA_NAME = cameraConfigs.size() == 0 ? "" : cameraConfigs.values().iterator().next().name;
		}
	}

	/**
	 * Opens each camera by index only long enough to read its parameters; the finally block
	 * releases it so the device is never left holding it.
	 */
	private void initCameraLegacy() {
		StringBuilder availableCamers = new StringBuilder();
		for(int i = 0; i<Camera.getNumberOfCameras();i++){
			Camera camera = null;
			try{
				// A camera that cannot be opened is logged and skipped, so indices still advance
				// and the other cameras are still examined.
				camera = Camera.open(i);
			}
			catch (RuntimeException ex) {
				Log.e("MclDroidJava", "Fail to open camera", ex);
			}

			if(camera != null) {
				try {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);


				List<Camera.Size> supportedParametersPicturesSizes = camera.getParameters().getSupportedPictureSizes();

				// Without a supported picture size list the camera is reported with a toast and is
				// not added to the map or the list.
				if (supportedParametersPicturesSizes == null) {
					Toast.makeText(context, "Can't initialize camera with id:" + i, Toast.LENGTH_LONG).show();
				} else {
					String facingName = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "FRONT" : "REAR";
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						CAMERA_NAME = "REAR";
					}
					// store default values.
					CameraConfig cameraConfig = new CameraConfig(facingName, i, info.orientation, camera.getParameters());
					// The first size present in this fixed preference order wins, e.g. a camera
					// offering "1280;720" and "640;480" gets "640;480" because that is tested
					// earlier.
					String resolutions = toSizeStringList(camera.getParameters().getSupportedPictureSizes());
					if (resolutions.contains("800;600")) {
						cameraConfig.setResolution("800;600");
					} else if (resolutions.contains("640;480")) {
						cameraConfig.setResolution("640;480");
					} else if (resolutions.contains("320;240")) {
						cameraConfig.setResolution("320;240");
					} else if (resolutions.contains("720;480")) {
						cameraConfig.setResolution("720;480");
					} else if (resolutions.contains("960;720")) {
						cameraConfig.setResolution("960;720");
					} else if (resolutions.contains("1280;720")) {
						cameraConfig.setResolution("1280;720");
					} else if (resolutions.contains("1440;1080")) {
						cameraConfig.setResolution("1440;1080");
					} else if (resolutions.contains("1920;1080")) {
						cameraConfig.setResolution("1920;1080");
					} else {
						// When none of the preferred sizes exists, the camera's current picture
						// size is used as "width;height".
						Camera.Size pictureSize = camera.getParameters().getPictureSize();
						if (pictureSize != null) {
							cameraConfig.setResolution(pictureSize.width + ";" + pictureSize.height);
						}
					}

					// Autofocus is on only when the focus mode string equals "auto" exactly; other
					// modes such as continuous modes give false.
					cameraConfig.setAutofocus("auto".equals(camera.getParameters().getFocusMode()));
					try {
						cameraConfig.setQuality(camera.getParameters().getJpegQuality());
					} catch (NumberFormatException ex) {
						//This case would never happen
					}

					// CAMERA_LIST gets the facing names joined with ";", e.g. "REAR;FRONT", in the
					// same order the map receives them.
					availableCamers.append(availableCamers.length() > 0 ? ";" : "").append(cameraConfig.name);
					cameraConfigs.put(cameraConfig.getName(), cameraConfig);
				}
				} finally {
					camera.release();
				}
			}
		}
		CAMERA_LIST = availableCamers.toString();
		if(CAMERA_NAME == null) {
			CAMERA_NAME = cameraConfigs.size() == 0 ? "" : cameraConfigs.values().iterator().next().name;
		}
	}

	/**
	 * The manufacturer is prefixed unless the model already starts with it (case-sensitive), e.g.
	 * "Acme" + "X1" gives "Acme X1", while "Acme" + "Acme X1" gives "Acme X1".
	 */
	public static String buildDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	/**
	 * Tries each serial source in turn and keeps the first one that passes isValidESN: the app
	 * manager, ril.serialnumber, ro.serialno, Build.SERIAL, then Build.getSerial on API 26 and up;
	 * returns "" when all fail.
	 */
	public static String buildSYS_ESN(Context context) {
		String esn = AbstractAppManager.getManager().getESN();
		if (!isValidESN(esn)) {
			esn = SystemPropertiesProxy.get(context, "ril.serialnumber");
			if (!isValidESN(esn)) {
				esn = SystemPropertiesProxy.get(context, "ro.serialno");
				if (!isValidESN(esn)) {
					esn = Build.SERIAL;
					if (!isValidESN(esn)) {
                            if (Build.VERSION.SDK_INT >= 26) {
                                try {
                                    // Build.getSerial needs a privileged permission; on
                                    // SecurityException the previous invalid candidate stays and
                                    // is replaced by "" below.
                                    esn = Build.getSerial();
                                } catch (SecurityException se){
                                    // Build.getSerial() is not callable by user.
                                    Log.e("MclDroidJava", "Could not call Build.getSerial(). Need to be system signed.");
                                }
                            }
							if (!isValidESN(esn)) {
								esn = "";
							}
						}
					}
				}
			}
			return esn;
	}

	/**
	 * Accepts 6 to 20 ASCII letters or digits only, e.g. "AB12CD" matches while "AB-1234" (hyphen)
	 * and "AB12" (too short) do not.
	 */
	private static final Pattern SERIAL_NUMBER_PATTERN = Pattern.compile("^([0-9A-Za-z]{6,20})$");

  	/**
  	 * Rejects empty values and Build.UNKNOWN before applying the pattern, so placeholder serials
  	 * never reach SYS_ESN.
  	 */
  	public static boolean isValidESN(String esn) {
		return !StringUtil.isEmpty(esn) && !Build.UNKNOWN.equals(esn) && SERIAL_NUMBER_PATTERN.matcher(esn).matches();
	}

	public static String buildSYS_USN(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Static shortcuts that read INSTANCE without a null check, so they need init to have run.
	 */
	public static String getSYS_MANUFACTURER() {
		return INSTANCE.SYS_MANUFACTURER;
	}

	public static String getSYS_DEVICE_MODEL() {
		return INSTANCE.model;
	}
	public  boolean getSYS_DEVICE_DATE(MclVariant v) {
		v.Set(AbstractAppManager.getManager().getSysDeviceDate());
		return  true;
	}
	public static String buildModel(Context ctx) {
		return SystemPropertiesProxy.get(ctx, "ro.product.model");
	}

	/**
	 * Returns "N/A" when the package is not installed instead of throwing.
	 */
	private String getPackageVersionName(String packageName) {
		String res = "N/A";
		try {
			res = packageManager.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return res;
	}

	/**
	 * Appends the patch version in parentheses when one is present, e.g. display id "B100" with
	 * patch "P5" gives "B100 (P5)", and an empty patch gives "B100".
	 */
	public static String buildSysFirmwareVer(Context context) {
		String securityPatchVersion = SystemPropertiesProxy.get(context, "ro.device.patch.version");
		String buildDisplayId = SystemPropertiesProxy.get(context, "ro.build.display.id");

		buildDisplayId = buildDisplayId + (StringUtil.isEmpty(securityPatchVersion) ? "" : (" (" + securityPatchVersion + ")"));

		return buildDisplayId;
	}

	/**
	 * Prefixes the release string with "AD", e.g. "8.1.0" becomes "AD8.1.0".
	 */
	public static String buildSYS_OS_VER(Context context) {
		String osVersion = SystemPropertiesProxy.get(context, "ro.build.version.release");
		return  "AD" + osVersion;
	}

	public static String buildMCL_PLATFORM (Context context) {
		// These set will be done once at INIT time, no need for optimal code
		return makeMclPlatform(makeSysManufacturer(context), buildModel(context), SystemPropertiesProxy.get(context, "ro.build.version.release"));
	}

	public static String buildRomDeveloperId (Context context) {
		return SystemPropertiesProxy.get(context, "ro.rommanager.developerid");
	}

	public String getProductBrand() {
		return productBrand;
	}

	/**
	 * Derives a short manufacturer code from the brand and manufacturer properties; the checks run
	 * in a fixed order and the first match wins, some of them looking at the brand alone.
	 */
	public static String makeSysManufacturer(Context context) {
		String result = "";
		String productbrand = SystemPropertiesProxy.get(context, "ro.product.brand");
		String manufacturer = SystemPropertiesProxy.get(context, "ro.product.manufacturer");

		// Uppercases and strips non-alphanumerics before matching, e.g. "Foo-Bar" becomes
		// "FOOBAR".
		String upproductbrand = productbrand.toUpperCase(Locale.ENGLISH).replaceAll("[^a-zA-Z0-9]", "");
		String upmanufacturer = manufacturer.toUpperCase(Locale.ENGLISH).replaceAll("[^a-zA-Z0-9]", "");

		// With no listed token matching, the code is the first three characters of the cleaned
		// brand, e.g. "ACMECORP" gives "ACM", while a brand of three or fewer characters is used
		// whole and an empty brand gives "".
		if (upproductbrand.contains("HONEYWELL") || upmanufacturer.contains("HONEYWELL"))
			result = "HON";
		else if (upproductbrand.contains("MOTOROLA") || upmanufacturer.contains("MOTOROLA"))
			result = "MOT";
		else if (upproductbrand.contains("ZEBRA") || upmanufacturer.contains("ZEBRA"))
			result = "ZBR";
		else if (upproductbrand.contains("INTERMEC") || upmanufacturer.contains("INTERMEC"))
			result = "IMC";
		else if (upproductbrand.contains("UNITECH") || upmanufacturer.contains("UNITECH"))
			result = "UTC";
		else if (upproductbrand.contains("DATALOGIC") || upmanufacturer.contains("DATALOGIC"))
			result = "DTL";
		else if (upproductbrand.contains("M3"))
			result = "M3M";
		else if (upproductbrand.contains("ELTALIA"))
			result = "CPH";
		else if (buildRomDeveloperId(context).toUpperCase(Locale.US).equals("CYANOGENMOD")
				 && buildModel(context).toUpperCase(Locale.US).equals("GT-I8190"))
			result = "CID";
		else if (upproductbrand.length() > 3)				//this instruction should be the penultimate
			result = upproductbrand.substring(0, 3).toUpperCase(Locale.ENGLISH);
		else
			result = upproductbrand.toUpperCase(Locale.ENGLISH);

		return result;
	}

	/**
	 * Builds MANUFACTURER_MODEL_ADmajor, e.g. manufacturer "ACM", model "X-1 plus" and release
	 * "8.1.0" give "ACM_X1PLUS_AD8".
	 */
	private static String makeMclPlatform(String manufacturer, String model, String OsVer) {
		StringBuilder platform = new StringBuilder();
		// Only non-alphanumerics are stripped here; uppercasing happens when the string is
		// assembled, and two listed model spellings are shortened first.
		String upmodel = model.replaceAll("[^a-zA-Z0-9]", "");
		if (upmodel.toUpperCase(Locale.ENGLISH).equals("GTI8190N"))
			upmodel = upmodel.substring(0, upmodel.length()-1);
		else if (upmodel.startsWith("CN51"))
			upmodel = "CN51";

		String osVer = "";
		// Packages whose name ends in ".generic" always report "MCL" as manufacturer; this reads
		// the application's static context rather than the caller's.
		if (MclAndroidApplication.applicationContext.getPackageName().endsWith(".generic"))
			manufacturer = "MCL";
		// Keeps only the major release number, e.g. "10" stays "10" and "7.1.2" becomes "7".
		if (OsVer.contains("."))
			osVer = OsVer.split("\\.")[0];
		else
			osVer = OsVer;
		// After assembly one listed platform string is mapped to its normalized spelling, compared
		// case-insensitively; all others are returned unchanged.
		platform.append(manufacturer + "_" + upmodel.toUpperCase(Locale.ENGLISH) + "_" +"AD" + osVer);


		// Normalize string

		if (platform.toString().toUpperCase(Locale.US).equals("HON_DOLPHIN70EBLACK_AD4"))
			return "HON_DOLPHINBLACK70E_AD4";
		else
			return platform.toString();
	}

	/**
	 * Creates the singleton on first use from the application context, so engine code can call
	 * this without a prior init.
	 */
	public static NamedVariableProvider getInstance() {
		if (INSTANCE == null) {
			init(MclAndroidApplication.getAppContext());
		}
		return INSTANCE;
	}

	/**
	 * Maps the active network to a ConnectionType: Wi-Fi and Ethernet directly, mobile by subtype,
	 * and anything disconnected or of another transport to None; it reads INSTANCE so init must
	 * have run.
	 */
	public static ConnectionType getConnectionType() {
		ConnectivityManager cm = INSTANCE.connectivityManager;
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected())
			return ConnectionType.None;
		int networkType = activeNetwork.getType();
		int networkSubtype = activeNetwork.getSubtype();
		if (networkType == ConnectivityManager.TYPE_WIFI)
			return ConnectionType.Wireless;
		else if (networkType == ConnectivityManager.TYPE_ETHERNET)
		    return ConnectionType.Ethernet;
		else if (networkType == ConnectivityManager.TYPE_MOBILE) {
			// GPRS gives Gprs; EDGE, CDMA, 1xRTT and IDEN give Edge; LTE gives LTE; the listed
			// UMTS, HSPA and EVDO families give ThirdG; unlisted subtypes such as NR fall to None.
			switch (networkSubtype) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return ConnectionType.Gprs;

				case TelephonyManager.NETWORK_TYPE_EDGE:
					return ConnectionType.Edge;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return ConnectionType.Edge;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return ConnectionType.Edge;

				case TelephonyManager.NETWORK_TYPE_LTE:
					return ConnectionType.LTE;
				case TelephonyManager.NETWORK_TYPE_HSPAP:	// HSPA+
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return ConnectionType.ThirdG;

				default:
					return ConnectionType.None;

			}
		}
		return ConnectionType.None;
	}

	/**
	 * Renders bytes as two-digit lowercase hex joined by "-", e.g. {0x0A, 0xFF} gives "0a-ff";
	 * null gives "".
	 */
	public static String getHexString(byte[] b) {
		String result = "";
		if(b == null)
			return  "";
		for (int i=0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading "1" so
			// single-digit bytes keep their zero, e.g. 0x0A gives "10a" then "0a".
			result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
			if (i + 1 < b.length)
				result += "-";
		}
		return result;
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >>>= 8) & 0xFF) + "." + ((i >>>= 8) & 0xFF) + "." + ((i >>> 8) & 0xFF);
	}
	private static String bytesToIp(byte[] value) {
		String result = "";
		if (value == null || value.length == 0)
			return result;
		int i = 4;
		for (byte b : value) {
			result += (b & 0xFF);
			if (--i > 0) {
				result += ".";
			}
		}
		return result;
	}

	/**
	 * Binds each engine variable name to this object's getter and setter method names as strings,
	 * null meaning read-only; the strings have to be kept in step with the method declarations
	 * below.
	 */
	public void performRegistration() {
		// sys vars
		MclEngineProxy.RegisterNamedVariable("SYS_USN", this, "getSYS_USN", null);
		MclEngineProxy.RegisterNamedVariable("SYS_OS_VER", this, "getSYS_OS_VER", null);
		MclEngineProxy.RegisterNamedVariable("SYS_OS_TYPE", this, "getSYS_OS_TYPE", null);
		MclEngineProxy.RegisterNamedVariable("SYS_ESN", this, "getSYS_ESN", null);
		MclEngineProxy.RegisterNamedVariable("POWER_SOURCE_RT", this, "getPOWER_SOURCE_RT", null);
		MclEngineProxy.RegisterNamedVariable("SYS_MANUFACTURER", this, "getSYS_MANUFACTURER", null);
		MclEngineProxy.RegisterNamedVariable("SYS_DEVICE_MODEL", this, "getSYS_DEVICE_MODEL", null);
		MclEngineProxy.RegisterNamedVariable("SYS_OEM_PLATFORM", this, "getSYS_OEM_PLATFORM", null);
		MclEngineProxy.RegisterNamedVariable("SYS_FIRMWARE_VER", this, "getSYS_FIRMWARE_VER", null);
		MclEngineProxy.RegisterNamedVariable("SYS_DEVICE_UP_TIME", this, "getSYS_DEVICE_UP_TIME", null);
		MclEngineProxy.RegisterNamedVariable("SYS_DISK_FREE_SPACE", this, "getSYS_DISK_FREE_SPACE", null);
		MclEngineProxy.RegisterNamedVariable("SYS_DEVICE_DATE", this, "getSYS_DEVICE_DATE", null);

		// The two TTS variables are registered only when the application is not in voice mode.
		if (!MclAndroidApplication.IS_VOICE) {
			MclEngineProxy.RegisterNamedVariable("VOICE_TTS_VOLUME", this, "getTTS_VOLUME", "setTTS_VOLUME");
			MclEngineProxy.RegisterNamedVariable("VOICE_TTS_SPEED", this, "getTTS_SPEED", "setTTS_SPEED");
		}

		// power vars

		MclEngineProxy.RegisterNamedVariable("POWER_BATTERY_LEVEL", this, "getPOWER_BATTERY_LEVEL", null);
		MclEngineProxy.RegisterNamedVariable("POWER_BATTERY_LEVEL_RT", this, "getPOWER_BATTERY_LEVEL_RT", null);

		MclEngineProxy.RegisterNamedVariable("POWER_SOURCE", this, "getPOWER_SOURCE", null);

		MclEngineProxy.RegisterNamedVariable("BATT_SERIAL_NUMBER", this, "getBATT_SERIAL_NUMBER", null);
		MclEngineProxy.RegisterNamedVariable("BATT_STATE_HEALTH", this, "getBATT_STATE_HEALTH", null);
		MclEngineProxy.RegisterNamedVariable("BATT_DATE", this, "getBATT_DATE", null);
		MclEngineProxy.RegisterNamedVariable("BATT_CHARGE_CYCLES", this, "getBATT_CHARGE_CYCLES", null);

				// mcl vars

		MclEngineProxy.RegisterNamedVariable("MCL_PLATFORM", this, "getMCL_PLATFORM", null);
		MclEngineProxy.RegisterNamedVariable("MCL_VER_CLIENT", this, "getMCL_VER_CLIENT", null);
		MclEngineProxy.RegisterNamedVariable("MCL_VER_ADMIN", this, "getMCL_VER_ADMIN", null);

		MclEngineProxy.RegisterNamedVariable("MCL_VER_CLIENT", this, "getMCL_VER_CLIENT", null);
		MclEngineProxy.RegisterNamedVariable("MCL_VER_AGENT", this, "getMCL_VER_AGENT", null);
		MclEngineProxy.RegisterNamedVariable("MCL_VER_ENGINE", this, "getMCL_VER_ENGINE", null);

		MclEngineProxy.RegisterNamedVariable("MCL_VER_LIST", this, "getMCL_VER_LIST", null);
		MclEngineProxy.RegisterNamedVariable("SYS_ID_NAME", this, "getSYS_ID_NAME", "setSYS_ID_NAME");
		MclEngineProxy.RegisterNamedVariable("MCL_VER_PRODUCT", this, "getMCL_VER_PRODUCT", null);
		MclEngineProxy.RegisterNamedVariable("MCL_PID", this, "getMCL_PID", null);
		MclEngineProxy.RegisterNamedVariable("MCL_DISPLAY_EVENTDURATION", this, "getMCL_DISPLAY_EVENTDURATION", "setMCL_DISPLAY_EVENTDURATION");

		MclEngineProxy.RegisterNamedVariable("MCL_SCAN_LAST_AIM", this, "getMCL_SCAN_LAST_AIM", null);
		MclEngineProxy.RegisterNamedVariable("MCL_SCAN_LAST_DATA", this, "getMCL_SCAN_LAST_DATA", null);
		MclEngineProxy.RegisterNamedVariable("MCL_SCAN_LAST_TYPE", this, "getMCL_SCAN_LAST_TYPE", null);
		MclEngineProxy.RegisterNamedVariable("MCL_SCAN_DECODE_TIME", this, "getMCL_SCAN_DECODE_TIME", "setMCL_SCAN_DECODE_TIME");

		MclEngineProxy.RegisterNamedVariable("SCAN_TRIGGERMODE", this, "getSCAN_TRIGGERMODE", "setSCAN_TRIGGERMODE");
		MclEngineProxy.RegisterNamedVariable("SCAN_MODE", this, "getSCAN_MODE", "setSCAN_MODE");
		MclEngineProxy.RegisterNamedVariable("SAME_SYMBOL_TIMEOUT", this, "getSAME_SYMBOL_TIMEOUT", "setSAME_SYMBOL_TIMEOUT");

		MclEngineProxy.RegisterNamedVariable("SERIAL_SCANNER_STATE", this, "getSERIAL_SCANNER_STATE", "null");

		MclEngineProxy.RegisterNamedVariable("MCL_EXTERNAL_TRIGGER_MODE", this, "getMCL_EXTERNAL_TRIGGER_MODE", "setMCL_EXTERNAL_TRIGGER_MODE");

		// registration of external vars
		NfcNamedVariableProvider.getInstance().performRegistration();
		CradleNamedVariableProvider.getInstance().performRegistration();
		LocationNamedVariableProvider.getInstance().performRegistration();

		// The IoT sensor manager and its variables are set up only on API level 18 or higher.
		if(Build.VERSION.SDK_INT >= 18) {
			try {
				new IoTSensorManager(context);
			} catch (IoTSensorManager.AlreadyCreated e) {
				// started by an earlier registration
			}
			IoTSensorNamedVariableProvider.getInstance().performRegistration();

		}

		// RFID addon variables
		MclEngineProxy.RegisterNamedVariable("RFID_LOC_DIST", this, "getRFID_LOC_DIST", null);
		MclEngineProxy.RegisterNamedVariable("RFID_POWER_ANTENNA", this, "getRFID_POWER_ANTENNA", "setRFID_POWER_ANTENNA");
		MclEngineProxy.RegisterNamedVariable("RFID_CONNECTED", this, "getRFID_CONNECTED", null);

		MclEngineProxy.RegisterNamedVariable("RFID_REGULATORY_REGION", this, "getRFID_REGULATORY_REGION", null);
		MclEngineProxy.RegisterNamedVariable("RFID_CHANNELS", this, "getRFID_CHANNELS", null);
		MclEngineProxy.RegisterNamedVariable("RFID_SN", this, "getRFID_SN", null);
		MclEngineProxy.RegisterNamedVariable("RFID_MODEL", this, "getRFID_MODEL", null);
		MclEngineProxy.RegisterNamedVariable("RFID_FW_VER", this, "getRFID_FW_VER", null);
		MclEngineProxy.RegisterNamedVariable("RFID_BTADDRESS", this, "getRFID_BTADDRESS", null);
		MclEngineProxy.RegisterNamedVariable("RFID_BATTERY_LEVEL", this, "getRFID_BATTERY_LEVEL", null);
		MclEngineProxy.RegisterNamedVariable("RFID_BATTERY_POWER", this, "getRFID_BATTERY_POWER", null);

		// Net vars

		MclEngineProxy.RegisterNamedVariable("NET_ADAPTERS_IPCONFIG", this, "getNET_ADAPTERS_IPCONFIG", null);
		MclEngineProxy.RegisterNamedVariable("NET_WLAN_IPCONFIG", this, "getNET_WLAN_IPCONFIG", null);
		MclEngineProxy.RegisterNamedVariable("NET_IP_V4", this, "getNET_IP_V4", null);
		MclEngineProxy.RegisterNamedVariable("NET_WLAN_IP_V4", this, "getNET_WLAN_IP_V4", null);
		MclEngineProxy.RegisterNamedVariable("NET_CONNECTION", this, "getNET_CONNECTION", null);
		MclEngineProxy.RegisterNamedVariable("NET_CONNECTION_TYPE", this, "getNET_CONNECTION_TYPE", null);
		MclEngineProxy.RegisterNamedVariable("NET_CONNECTION_LEVEL", this, "getNET_CONNECTION_LEVEL", null);

		// Screen Vars

		MclEngineProxy.RegisterNamedVariable("SCREEN_WIDTH", this, "getSCREEN_WIDTH", null);
		MclEngineProxy.RegisterNamedVariable("SCREEN_HEIGHT", this, "getSCREEN_HEIGHT", null);
		MclEngineProxy.RegisterNamedVariable("SCREEN_DPI", this, "getSCREEN_DPI", null);

		MclEngineProxy.RegisterNamedVariable("SCREEN_BRIGHTNESS", this, "getSCREEN_BRIGHTNESS", "setSCREEN_BRIGHTNESS");
		MclEngineProxy.RegisterNamedVariable("SCREEN_ORIENTATION", this, "getSCREEN_ORIENTATION", null);

		MclEngineProxy.RegisterNamedVariable("SCREEN_BACKLIGHT_TIMEOUT_AC", this, "getSCREEN_BACKLIGHT_TIMEOUT_AC", null);
		MclEngineProxy.RegisterNamedVariable("SCREEN_BACKLIGHT_TIMEOUT_BATT", this, "getSCREEN_BACKLIGHT_TIMEOUT_BATT", null);
		MclEngineProxy.RegisterNamedVariable("POWER_SUSPEND_TIMEOUT", this, "getPOWER_SUSPEND_TIMEOUT", null);

		// Utility/extended
		MclEngineProxy.RegisterNamedVariable("DISPLAY_SCREEN_AS_TEMPLATE", this, "getDISPLAY_SCREEN_AS_TEMPLATE", "setDISPLAY_SCREEN_AS_TEMPLATE");

		// network vars
		MclEngineProxy.RegisterNamedVariable("WIFI_SSID", this, "getWIFI_SSID", null);
		MclEngineProxy.RegisterNamedVariable("WIFI_RSSI_PERCENT", this, "getWIFI_RSSI_PERCENT", null);
		MclEngineProxy.RegisterNamedVariable("WIFI_RSSI_DBM", this, "getWIFI_RSSI_DBM", null);
		MclEngineProxy.RegisterNamedVariable("WIFI_BSSID", this, "getWIFI_BSSID", null);
		MclEngineProxy.RegisterNamedVariable("WIFI_MAC", this, "getWIFI_MAC", null);
		MclEngineProxy.RegisterNamedVariable("BLUETOOTH_MAC", this, "getBLUETOOTH_MAC", null);
		MclEngineProxy.RegisterNamedVariable("BLUETOOTH_ENABLED", this, "getBLUETOOTH_ENABLED", "setBLUETOOTH_ENABLED");
		MclEngineProxy.RegisterNamedVariable("BLUETOOTH_NAME", this, "getBLUETOOTH_NAME", "setBLUETOOTH_NAME");

		MclEngineProxy.RegisterNamedVariable("GSM_RSSI", this, "getGSM_RSSI", null);
		MclEngineProxy.RegisterNamedVariable("PHONE_RSSI", this, "getPHONE_RSSI", null);
		MclEngineProxy.RegisterNamedVariable("GSM_SIGNAL_STRENGTH", this, "getGSM_SIGNAL_STRENGTH", null);
		MclEngineProxy.RegisterNamedVariable("PHONE_SIGNAL_STRENGTH", this, "getPHONE_SIGNAL_STRENGTH", null);

		MclEngineProxy.RegisterNamedVariable("PHONE_ICCID", this, "getPHONE_ICCID", null);

		MclEngineProxy.RegisterNamedVariable("PHONE_IMEI", this, "getPHONE_IMEI", null);
		MclEngineProxy.RegisterNamedVariable("PHONE_IMSI", this, "getPHONE_IMSI", null);

		MclEngineProxy.RegisterNamedVariable("CAMERA_EXTENSION", this, "getCAMERA_EXTENSION", "setCAMERA_EXTENSION");
		MclEngineProxy.RegisterNamedVariable("CAMERA_NAME", this, "getCAMERA_NAME", "setCAMERA_NAME");
		MclEngineProxy.RegisterNamedVariable("CAMERA_RESOLUTION", this, "getCAMERA_RESOLUTION", "setCAMERA_RESOLUTION");
		MclEngineProxy.RegisterNamedVariable("CAMERA_OPTION_AUTOFOCUS", this, "getCAMERA_OPTION_AUTOFOCUS", "setCAMERA_OPTION_AUTOFOCUS");
		MclEngineProxy.RegisterNamedVariable("CAMERA_OPTION_FLASH", this, "getCAMERA_OPTION_FLASH", "setCAMERA_OPTION_FLASH");
		MclEngineProxy.RegisterNamedVariable("CAMERA_OPTION_QUALITY", this, "getCAMERA_OPTION_QUALITY", "setCAMERA_OPTION_QUALITY");

		MclEngineProxy.RegisterNamedVariable("CAMERA_LIST", this, "getCAMERA_LIST", null);

		MclEngineProxy.RegisterNamedVariable("SYS_KNOX_VER", this, "getSYS_KNOX_VER", null);
		MclEngineProxy.RegisterNamedVariable("MCL_REMOTE_SESSION", this, "getMCL_REMOTE_SESSION", "setMCL_REMOTE_SESSION");

		MclEngineProxy.RegisterNamedVariable("HARDWARE_INFO", this, "getHARDWARE_INFO", null);
		MclEngineProxy.RegisterNamedVariable("ZBR_WT6000_LEFTDETECTED", this, "getZBR_WT6000_LEFTDETECTED", null);
		MclEngineProxy.RegisterNamedVariable("ZBR_WT6000_RIGHTDETECTED", this, "getZBR_WT6000_RIGHTDETECTED", null);
	}


	public boolean getMCL_PLATFORM(MclVariant v) {
		v.Set(MCL_PLATFORM);
		return true;
	}

	/**
	 * A client package (name containing ".client.") reports only "Client (version)" and fails with
	 * "!" when the engine package is missing; otherwise it builds "Agent (a);Client (b)" with "!"
	 * for each missing package.
	 */
	public boolean getMCL_VER_LIST(MclVariant v) {
		if(MclAndroidApplication.getAppContext().getPackageName().contains(".client.")) {
			// Check the Package.
			 try {
				PackageInfo packageInfo = packageManager.getPackageInfo(Const.getEnginePackageName(), 0);
				v.Set("Client (" + packageInfo.versionName + ")");
			} catch (PackageManager.NameNotFoundException e) {
					v.Set("!");
					return false;
			}
		} else {
			 StringBuilder list = new StringBuilder();
			 try {
				PackageInfo packageInfo = packageManager.getPackageInfo(Const.getAgentPackageName(), 0);
				list.append("Agent (").append(packageInfo.versionName).append(");");
			} catch (PackageManager.NameNotFoundException e) {
				list.append("Agent (!);");
			}
			 try {
				PackageInfo infoClient = packageManager.getPackageInfo(Const.getEnginePackageName(), 0);
				list.append("Client (").append(infoClient.versionName).append(")");
			} catch (PackageManager.NameNotFoundException e) {
				list.append("Client (!)");
			}
			 v.Set(list.toString());
		}
		return true;
	}

	/**
	 * Reports the engine package's versionName; a missing package yields the number 0 and false
	 * instead of a string.
	 */
	public boolean getMCL_VER_CLIENT(MclVariant v) {
		 PackageInfo packageInfo;
		 try {
			packageInfo = packageManager.getPackageInfo(Const.getEnginePackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			v.Set(0L);
			return false;
		}
		 v.Set(packageInfo.versionName);
		return true;
	}

	public boolean getMCL_VER_AGENT(MclVariant v) {
		 PackageInfo packageInfo;
		 try {
			packageInfo = packageManager.getPackageInfo(AGENT_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			v.Set(0L);
			return false;
		}
		 v.Set(packageInfo.versionName);
		return true;
	}

	/**
	 * Same value as MCL_VER_AGENT; both names stay registered.
	 */
	public boolean getMCL_VER_ADMIN(MclVariant v) {
		return getMCL_VER_AGENT(v);
	}

	public boolean getMCL_VER_ENGINE(MclVariant v) {
		 PackageInfo packageInfo;
		 try {
			packageInfo = packageManager.getPackageInfo(ENGINE_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			v.Set(0L);
			return false;
		}
		 v.Set(packageInfo.versionName);
		return true;
	}

	public boolean getSYS_DEVICE_MODEL(MclVariant v) {
		return v.Set(INSTANCE.model);
	}



	public boolean getMCL_VER_PRODUCT(MclVariant v) {
		String productPackage;
		if(Const.isAgentContext()) {
			productPackage = INSTANCE.getPackageVersionName(Const.getAgentPackageName());
		} else if (Const.isEngineContext()) {
			productPackage = INSTANCE.getPackageVersionName(Const.getEnginePackageName());
		} else {
			productPackage = INSTANCE.getPackageVersionName(Const.getClientPackageName());
		}

		String[] productPackageVersionTable = productPackage.split("\\.");
		return v.Set(productPackageVersionTable[0] + "." + productPackageVersionTable[1] + "." + productPackageVersionTable[2]);
	}

	public boolean getMCL_PID(MclVariant v) {
		if(Const.isAgentContext())
			return v.Set(Integer.toString(99101));
		else
			return v.Set(Integer.toString(99111));
	}

	/**
	 * Milliseconds since boot as counted by SystemClock.uptimeMillis, which excludes deep sleep.
	 */
	public boolean getSYS_DEVICE_UP_TIME(MclVariant v) {
		v.Set(SystemClock.uptimeMillis());
		return true;
	}

	public boolean getSYS_ID_NAME(MclVariant v) {
		v.Set(getSYS_ID_NAME());
		return true;
	}

	/**
	 * Does nothing when the name is unchanged (both null, or equal strings); otherwise it persists
	 * the new value, null included, and broadcasts SYS_ID_NAME_CHANGE_ACTION.
	 */
	public boolean setSYS_ID_NAME(MclVariant v) {
		String newName = v.GetAsIMclString();
		String oldName = getSYS_ID_NAME();

		if (newName == null && oldName == null)
			return true;

		if (newName!= null && newName.equals(oldName))
			return true;

		MclSharedPreferences.setSysIdName(v.GetAsIMclString());
		MclAndroidApplication.getAppContext().sendBroadcast(new Intent(SYS_ID_NAME_CHANGE_ACTION));
		return true;
	}

	/**
	 * Static reader for display code; it needs the singleton to exist.
	 */
	public static long getMclDisplayEventDuration() {
		return INSTANCE.mclDisplayEventDuration;
	}

	public boolean getMCL_DISPLAY_EVENTDURATION(MclVariant v) {
		v.Set(mclDisplayEventDuration);
		return true;
	}

	/**
	 * Accepts any long with no range check.
	 */
	public boolean setMCL_DISPLAY_EVENTDURATION(MclVariant v) {
		mclDisplayEventDuration = v.GetAsLong();
		return true;
	}

	private String customUserData;
	public boolean getCUSTOM_USER_DATA(MclVariant v) {
		v.Set(customUserData);
		return true;
	}

	public boolean setCUSTOM_USER_DATA(MclVariant v) {
		customUserData = v.GetAsIMclString();
		return true;
	}

	private String customUserData2;
	public boolean getCUSTOM_USER_DATA2(MclVariant v) {
		v.Set(customUserData2);
		return true;
	}

	public boolean setCUSTOM_USER_DATA2(MclVariant v) {
		customUserData2 = v.GetAsIMclString();
		return true;
	}

	private String customUserData3;
	public boolean getCUSTOM_USER_DATA3(MclVariant v) {
		v.Set(customUserData3);
		return true;
	}

	public boolean setCUSTOM_USER_DATA3(MclVariant v) {
		customUserData3 = v.GetAsIMclString();
		return true;
	}

	/**
	 * Maps RSSI linearly to 0..100 percent: -100 dBm or below gives 0, -50 dBm or above gives 100,
	 * e.g. -70 dBm gives (30 * 2) = 60; without connection info it returns false and leaves v
	 * untouched.
	 */
	public boolean getWIFI_RSSI_PERCENT(MclVariant v) {
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo == null)
			return false;
		int rssi = connectionInfo.getRssi();
		int percentage = 0;
		if (rssi > -100) {
			int q = rssi + 100;
			if (q >= 50) {
				percentage = 100;
			} else {
				percentage = q * 2;
			}
		}
		if(percentage > 0 && percentage < 100) {
			int halfPercentage = percentage / 2;
		}
		v.Set(percentage);
		return true;
	}

	/**
	 * Reports the raw RSSI in dBm as Wi-Fi reports it; false when there is no connection info.
	 */
	public boolean getWIFI_RSSI_DBM(MclVariant v) {
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo == null)
			return false;
		int rssi = connectionInfo.getRssi();
		v.Set(rssi);
		return true;
	}

	public boolean getSYS_USN(MclVariant v) {
		v.Set(SYS_USN);
		return true;
	}

	public String getDeviceUsn() {
		return SYS_USN;
	}

	public boolean getSYS_OEM_PLATFORM(MclVariant v) {
		v.Set(SYS_OEM_PLATFORM);
		return true;
	}

	public String getSYS_OEM_PLATFORM() {
		return SYS_OEM_PLATFORM;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public boolean getSYS_OS_VER(MclVariant v) {
		v.Set(SYS_OS_VER);
		return true;
	}

	public boolean getSYS_OS_TYPE(MclVariant v) {
		v.Set(SYS_OS_TYPE);
		return true;
	}

	public boolean getSYS_MANUFACTURER(MclVariant v) {
		v.Set(SYS_MANUFACTURER);
		return true;
	}

	public static String getSYS_ID_NAME() {
		return MclSharedPreferences.getSysIdName();
	}

	public boolean getSYS_FIRMWARE_VER(MclVariant v) {
		v.Set(SYS_FIRMWARE_VER);
		return true;
	}

	/**
	 * Re-resolves the serial first, so a serial that was unavailable at init can still appear
	 * later.
	 */
	public boolean getSYS_ESN(MclVariant v) {
		checkESN();
		v.Set(SYS_ESN);
		return true;
	}

	public String getSysEsn() {
		checkESN();
		return SYS_ESN;
	}

	/**
	 * Rebuilds SYS_ESN only while it is empty or Build.UNKNOWN; since buildSYS_ESN returns "" on
	 * failure, each later read tries again.
	 */
	private void checkESN() {
		if (StringUtil.isEmpty(SYS_ESN) || Build.UNKNOWN.equals(SYS_ESN)) {
			SYS_ESN = buildSYS_ESN(MclAndroidApplication.getAppContext());
		}
	}

	/**
	 * registerReceiver with a null receiver only returns the last sticky battery broadcast;
	 * nothing stays registered.
	 */
	public boolean getPOWER_BATTERY_LEVEL(MclVariant v) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = MclAndroidApplication.getAppContext().registerReceiver(null, ifilter);

		// Defaults of 100 and 50 apply when the extras are missing; level 45 with scale 50 gives
		// 90, and a level above the scale gives "?".
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
		if (level > scale) {
			v.Set("?");
		} else {
			v.Set((int) ((((float) level) / (float) scale) * 100.0f));
		}
		return true;
	}

	public boolean getPOWER_BATTERY_LEVEL_RT(MclVariant v) {
		// should be registered after state changed. TO DO
		return getPOWER_BATTERY_LEVEL(v);
	}

	/**
	 * Reports 1 for any plugged-in source and 0 when running on battery.
	 */
	public boolean getPOWER_SOURCE_RT(MclVariant v) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent bs = MclAndroidApplication.getAppContext().registerReceiver(null, ifilter);
		final int plugged = bs.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		if (plugged == 0)
			v.Set(0L);
		else
			v.Set(1L);
		return true;
	}

	public boolean getBATT_SERIAL_NUMBER(MclVariant v) {
		v.Set(AbstractAppManager.getManager().getBatterySerialNumber());
		return true;
	}

	public boolean getBATT_CHARGE_CYCLES(MclVariant v) {
		v.Set(AbstractAppManager.getManager().getBatteryChargeCycles());
		return true;
	}

	public boolean getBATT_DATE(MclVariant v) {
		v.Set(AbstractAppManager.getManager().getBatteryManufacturingDate());
		return true;
	}

	public boolean getBATT_STATE_HEALTH(MclVariant v) {
		v.Set(AbstractAppManager.getManager().getBatteryHealth());
		return true;
	}

	/**
	 * Battery technology string from the sticky broadcast, or "" when the extra is absent.
	 */
	public boolean getBATT_CHEM_TYPE(MclVariant v) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent bs = MclAndroidApplication.getAppContext().registerReceiver(null, ifilter);
		String technology = bs.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		if (technology == null)
			technology = "";
		v.Set(technology);
		return true;
	}

	/**
	 * Only the unplugged, AC and USB states write a value: 0 for unplugged and 1 for both AC and
	 * USB.
	 */
	public boolean getPOWER_SOURCE(MclVariant v) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent bs = MclAndroidApplication.getAppContext().registerReceiver(null, ifilter);
		final int plugged = bs.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		if (plugged == 0) {
			v.Set(0L);
		} else if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
			v.Set(1L);
		} else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
			v.Set(1L);
		}
		return true;
	}

	public boolean getNET_CONNECTION_TYPE(MclVariant v) {
		v.Set(getConnectionType().getDisplayName());
		return true;
	}

	/**
	 * On Wi-Fi the RSSI is bucketed into six levels (0..5); for any other connection, including
	 * none, the cellular helper is asked, and a failure leaves level 0 after logging.
	 */
	public boolean getNET_CONNECTION_LEVEL(MclVariant v) {
		int level = 0;
		if (getConnectionType() == ConnectionType.Wireless) {
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo != null)
				level = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 6);
		}
		else {
			try{
				level = cellularSignalHelper.getSignalStrengthLeveleke();
			}
			catch(CellularSignalHelper.SignalStrengthNotFoundException e){
				Log.e("MclDroidJava", "Cannot retrieve signal strength");
			}
		}

		return v.Set(level);
	}

	/**
	 * "Y" only when an active network exists and is connected, otherwise "N".
	 */
	public boolean getNET_CONNECTION(MclVariant v) {
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected())
			v.Set("N");
		else
			v.Set("Y");
		return true;
	}

	/**
	 * Android reports SSIDs wrapped in double quotes, e.g. "\"Office\"", so they are removed to
	 * give Office.
	 */
	public boolean getWIFI_SSID(MclVariant v) {
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo == null)
			return false;
		String ssid = connectionInfo.getSSID();
		// remove quotes around ssid name if present
		ssid = StringUtil.removeSurroundingQuotes(ssid);
		v.Set(ssid);
		return true;
	}

	public boolean getWIFI_MAC(MclVariant v) {
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo == null)
			return false;
		v.Set(connectionInfo.getMacAddress());
		return true;
	}

	public boolean getWIFI_BSSID(MclVariant v) {
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo == null)
			return false;
		v.Set(connectionInfo.getBSSID());
		return true;
	}

	public boolean getNET_IP_V4(MclVariant v) {
		v.Set(Connectivity.getIPAddress(true));
		return true;
	}

	/**
	 * Converts the Wi-Fi address with intToIp; without connection info the value is "".
	 */
	public boolean getNET_WLAN_IP_V4(MclVariant v) {
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		String ipAddress = "";
		if (connectionInfo != null)
			ipAddress = intToIp(connectionInfo.getIpAddress());
		v.Set(ipAddress);
		return true;
	}

	public boolean getBLUETOOTH_MAC(MclVariant v) {

		v.Set(getBluetoothMacAddress());
		return true;
	}

	/**
	 * Branch order matters: API below 19 asks the default adapter, 26 and up reads the secure
	 * setting ("!" when absent), 23 to 25 go through reflection, and 19 to 22 use
	 * BluetoothManager; "N/A" means no adapter or a failed lookup.
	 */
	public String getBluetoothMacAddress() {
		if (Build.VERSION.SDK_INT < 19) {
			BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
			return (bt != null) ? bt.getAddress() : "N/A";
		} else if (Build.VERSION.SDK_INT >= 26) {
			String mac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
			return mac == null ? "!" : mac;
		}  else if (Build.VERSION.SDK_INT >= 23) {
			// read the address through the hidden bluetooth manager service
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null)
				return "N/A";
			try {
				// Reads the adapter's private mService field and calls its getAddress; any
				// reflection failure falls through to "N/A".
				Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
				mServiceField.setAccessible(true);


				Object btManagerService = mServiceField.get(bluetoothAdapter);

				if (btManagerService != null) {
					return (String) btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
				}
			} catch (NoSuchFieldException e) {

			} catch (NoSuchMethodException e) {

			} catch (IllegalAccessException e) {

			} catch (InvocationTargetException e) {

			}
			return "N/A";
		} else {
			String bluetoothMacAddress = "N/A";
			BluetoothManager bluetoothService = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothService != null && bluetoothService.getAdapter() != null) {
				bluetoothMacAddress = bluetoothService.getAdapter().getAddress();
			}
			return bluetoothMacAddress;
		}
	}

	/**
	 * Reports the adapter's enabled flag, or "!" when no adapter can be obtained.
	 */
	public boolean getBLUETOOTH_ENABLED(MclVariant v) {
		BluetoothAdapter adapter = null;
		if (Build.VERSION.SDK_INT < 19) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		} else {
			BluetoothManager bluetoothService = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothService != null) {
				adapter = bluetoothService.getAdapter();
			}
		}
		if (adapter != null)
			v.Set(adapter.isEnabled());
		else {
			v.Set("!");
		}
		return true;
	}

	/**
	 * Turns Bluetooth on or off from the boolean value; it returns true even when no adapter
	 * exists and nothing happened.
	 */
	public boolean setBLUETOOTH_ENABLED(MclVariant v) {
		BluetoothAdapter adapter = null;
		if(Build.VERSION.SDK_INT < 19) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		} else {
			BluetoothManager bluetoothService = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothService != null) {
				adapter = bluetoothService.getAdapter();
			}
		}
		if (adapter != null) {
			if (v.GetAsBool())
				adapter.enable();
			else
				adapter.disable();
		}
		return true;
	}

	/**
	 * Fails with false when there is no adapter or the adapter name is null.
	 */
	public boolean getBLUETOOTH_NAME(MclVariant v) {
		if (BluetoothAdapter.getDefaultAdapter() == null)
			return false;
		String name = BluetoothAdapter.getDefaultAdapter().getName();
		if (name == null)
			return false;
		v.Set(name);
		return true;
	}

	/**
	 * Returns the adapter's own result for the rename.
	 */
	public boolean setBLUETOOTH_NAME(MclVariant v) {
		if (BluetoothAdapter.getDefaultAdapter() == null)
			return false;
		return BluetoothAdapter.getDefaultAdapter().setName(v.GetAsIMclString());
	}

	/**
	 * Screen width, height, dpi and orientation come from the AppDimension statics.
	 */
	public boolean getSCREEN_WIDTH(MclVariant v) {
		v.Set(AppDimension.nativeSystemWidth);
		return true;
	}

	public boolean getSCREEN_HEIGHT(MclVariant v) {
		v.Set(AppDimension.nativeSystemHeight);
		return true;
	}

	public boolean getSCREEN_DPI(MclVariant v) {
		v.Set(AppDimension.deviceDpi);
		return true;
	}

	public boolean getSCREEN_BRIGHTNESS(MclVariant v) {
		v.Set(getSCREEN_BRIGHTNESS());
		return true;
	}

	public boolean getSCREEN_ORIENTATION(MclVariant v) {
		v.Set(AppDimension.nativeSystemOrientation);
		return true;
	}

	public boolean getSYS_KNOX_VER(MclVariant variant) {
		variant.Set(AbstractAppManager.getManager().getKnoxVersion());
		return true;
	}

	public static String getKnoxVersion() {
		return AbstractAppManager.getManager().getKnoxVersion();
	}

	/**
	 * Level 0..5 kept only so it can be read back; the system setting written below is the
	 * brightness mode, not a brightness level.
	 */
	private int SCREEN_BRIGHTNESS = 0;

	public int getSCREEN_BRIGHTNESS() {
		return SCREEN_BRIGHTNESS;
	}

	/**
	 * An unreadable value falls back to 5; values outside 0..5 return false and change nothing.
	 */
	public boolean setSCREEN_BRIGHTNESS(MclVariant v) {
		Log.d("MclDebug", "setSCREEN_BRIGHTNESS");
		long value = safeGetAsLong(v, 5, "SCREEN_BRIGHTNESS");
		if (value >= 0 && value <= 5) {

			// Zero selects manual brightness mode (0) and any level 1..5 selects automatic mode
			// (1), e.g. 3 is stored and writes mode 1; the putInt result is returned.
			SCREEN_BRIGHTNESS = (int) value;
			// Flip android_adjust_mode
			int androidAdjustModeValue = (SCREEN_BRIGHTNESS != 0 ? 1 : 0);
			boolean result = Settings.System.putInt(MclAndroidApplication.getAppContext().getContentResolver(), "screen_brightness_mode", androidAdjustModeValue);
			Log.d("MclDebug", "Settings.System.putInt(" + Boolean.toString(result) + ") >> " + Integer.toString(androidAdjustModeValue) + ", " + Integer.toString(SCREEN_BRIGHTNESS));

			return result;
		}
		return false;
	}

	/**
	 * Both backlight timeouts always report "?".
	 */
	public boolean getSCREEN_BACKLIGHT_TIMEOUT_AC(MclVariant v) {
		v.Set("?");
		return true;
	}

	public boolean getSCREEN_BACKLIGHT_TIMEOUT_BATT(MclVariant v) {
		v.Set("?");
		return true;
	}

	/**
	 * Converts the screen-off timeout from milliseconds to whole seconds, e.g. 60000 gives 60; a
	 * missing setting reports "!" but still returns true.
	 */
	public boolean getPOWER_SUSPEND_TIMEOUT(MclVariant v) {

		int moff = 0;

		try {
			moff = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			moff = moff / 1000;
			v.Set(moff);
			return true;
		} catch (Settings.SettingNotFoundException ignore) {
			Log.e("MclDroidJava", "Error while computing screen off timeout");
		}

		v.Set("!");
		return true;

	}

	public boolean getSYS_DISK_FREE_SPACE(MclVariant v) {
		v.Set(getFreeSpace());
		return true;
	}

	/**
	 * Free bytes on the filesystem holding the MCL base directory; on older APIs the cast to long
	 * comes before the multiply so that 1,000,000 blocks of 4096 bytes (4.096e9) does not overflow
	 * int.
	 */
	private long getFreeSpace() {
	    StatFs stats = new StatFs(FileUtils.getMclBaseDirectory().getAbsolutePath());
	    if (Build.VERSION.SDK_INT >= 18) {
            return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
        } else {
	        return (long) stats.getAvailableBlocks() * stats.getBlockSize();
        }
	}

	/**
	 * Repeats the active-network check and then defers to getConnectionType for the ThirdG subtype
	 * list.
	 */
	public boolean isConnected3G() {
		NetworkInfo netInfo = connectivityManager
				.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected()
				&& netInfo.getType() == ConnectivityManager.TYPE_MOBILE
				&& getConnectionType() == ConnectionType.ThirdG;
	}

	/**
	 * The 4G, GPRS and Edge checks compare one subtype each; Edge here does not include the CDMA
	 * types that getConnectionType also reports as Edge.
	 */
	public boolean isConnected4G() {
		NetworkInfo netInfo = connectivityManager
				.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected()
				&& netInfo.getType() == ConnectivityManager.TYPE_MOBILE
				&& netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
	}

	public boolean isConnectedWifi() {
		NetworkInfo netInfo = connectivityManager
				.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected()
				&& netInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isConnectedEthernet() {
		NetworkInfo netInfo = connectivityManager
				.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected()
				&& netInfo.getType() == ConnectivityManager.TYPE_ETHERNET;
	}

	public boolean isConnectedGPRS() {
		NetworkInfo netInfo = connectivityManager
				.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected()
				&& netInfo.getType() == ConnectivityManager.TYPE_MOBILE
				&& netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS;
	}

	public boolean isConnectedEdge() {
		NetworkInfo netInfo = connectivityManager
				.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected()
				&& netInfo.getType() == ConnectivityManager.TYPE_MOBILE
				&& netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE;
	}

	/**
	 * Produces one record "ssid,ip,netmask,gateway,mac;" when Wi-Fi DHCP info is available,
	 * otherwise an empty string; netmask and gateway go through intToIp.
	 */
	public boolean getNET_WLAN_IPCONFIG(MclVariant v) {
		StringBuilder s = new StringBuilder();
		DhcpInfo d = wifiManager.getDhcpInfo();
		if (d != null) {
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			s.append(Connectivity.getWifiSSID()).append(",")
					.append(Connectivity.getIPAddress(true)).append(",")
					.append(intToIp(d.netmask)).append(",")
					.append(intToIp(d.gateway)).append(",")
          .append(connectionInfo == null ? "" : connectionInfo.getMacAddress()).append(";");
		}
		v.Set(s.toString());
		return true;
	}

	public boolean getNET_ADAPTERS_IPCONFIG(MclVariant v) {
		StringBuilder s = new StringBuilder();
		DhcpInfo d = wifiManager.getDhcpInfo();
		try {
			for (Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces(); list
					.hasMoreElements();) {
				NetworkInterface ni = list.nextElement();
				if (ni.isLoopback() || !ni.isUp())
					continue;
				// The address index is reused to pick the interface address entry, so both lists
				// are taken to share the same order.
				int index=-1;
				for (Enumeration<InetAddress> listInet = ni.getInetAddresses(); listInet
						.hasMoreElements();) {
					++index;
					InetAddress inet = listInet.nextElement();
					if(inet instanceof Inet4Address && !inet.isLoopbackAddress()) {
						s.append(ni.getName())
								.append(",")
								.append(inet.getHostAddress())
								.append(",")
								.append(subnetMask(
										ni.getInterfaceAddresses()
												.get(index)
												.getNetworkPrefixLength(),
										inet))
								.append(",")
								.append(d != null ? intToIp(d.gateway) : "")
								.append(",")
								.append(getHexString(ni.getHardwareAddress()))
								.append(";");
						break;
					}
				} // end for addresses
			} // end for interfaces
		} catch (Exception e) {
			Log.e("MclDroidJava", e.toString());
			return false;
		}
		v.Set(s.toString());
		Log.d("MclDroidJava", "value for NET_ADAPTERS_IPCONFIG is "+s.toString());
		return true;
	}

	private static String subnetMask(short n, InetAddress inetAddress) {
		if (inetAddress instanceof Inet4Address) {
			int sub = -1 << (32 - n);
			byte[] b = new byte[4];
			try {
				b[0] = (byte) (sub >>> 24);
                b[1] = (byte) (((sub >> 16) & 0xff));
				b[2] = (byte) (((sub >> 8) & 0xff));
				b[3] = (byte) (((sub) & 0xff));
				return bytesToIp(b);
			} catch (Exception e) {
			}
			return "";

		} else
			return "\\" + n;

	}

	/**
	 * Parses the decode-time string as a beep duration, e.g. "250" gives 250.0 and "abc" keeps the
	 * default 100.
	 */
	public double getScanBeepDuration() {
		double result = 100;
		try {
			result = Double.valueOf(MCL_SCAN_DECODE_TIME);
		}catch (NumberFormatException ignore) { }
		return result;
	}

	/**
	 * A duration of zero or less disables the beep; otherwise the duration is truncated to int and
	 * the beep plays in background mode.
	 */
	public void playScanBeep() {
		if (getScanBeepDuration() > 0)
			MclEngineProxy.GetAudioService().Beep(3000, (int) getScanBeepDuration(), 1, IMclAudioService.PlayBeepMode.pbmBackground);
	}

	/**
	 * Returns "" unless the user is logged in, and also when the engine has no value.
	 */
	public String getOperatorVariableValue(String name) {
		if(!isLogged())
			return "";
		String result = MclEngineProxy.GetNamedVariable(name);
		return result != null ? result : "";
	}

	/**
	 * Passes the variant's string form straight to the engine and returns its result.
	 */
	public boolean setOperatorVariableValue(String name, MclVariant v) {
		return MclEngineProxy.SetNamedVariable(name, v.GetAsIMclString());
	}



	/**
	 * GSM_RSSI and PHONE_RSSI share the helper's dBm reading; a missing signal returns false.
	 */
	public boolean getGSM_RSSI(MclVariant v) {
		return getPHONE_RSSI(v);
	}

	public boolean getPHONE_RSSI(MclVariant v) {
		try {
			return v.Set(cellularSignalHelper.getDbmLevel());
		} catch (CellularSignalHelper.SignalStrengthNotFoundException e) {
			return false;
		}
	}

	public boolean getPHONE_SIGNAL_STRENGTH(MclVariant v) {
		return getGSM_SIGNAL_STRENGTH(v);
	}

	/**
	 * Percentage from the cellular helper; a missing signal logs and returns false with v
	 * untouched.
	 */
	public boolean getGSM_SIGNAL_STRENGTH(MclVariant v) {
		int result;
		try{
			result = cellularSignalHelper.getSignalStrengthPercent();
		}
		catch(CellularSignalHelper.SignalStrengthNotFoundException e){
			Log.e("MclDroidJava", "Cannot retrieve signal strength");
			return false;
		}
		return v.Set(result);
	}

	/**
	 * Only GSM phones are read: "!" for an absent SIM or an unreadable or null serial, "?" for any
	 * other phone type.
	 */
	public boolean getPHONE_ICCID(MclVariant v) {
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			String iccid = null;
			if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
				return v.Set("!");

			try {
				iccid = telephonyManager.getSimSerialNumber();
			} catch (SecurityException e) {
				Log.w("MCLDJ", "Fail to read ICCID (security exception)");
			}
			return v.Set(iccid == null ? "!" : iccid);
		}
		return v.Set("?");
	}

	/**
	 * The app manager's IMEI wins when it is not empty; otherwise GSM phones fall back to the
	 * telephony device id ("!" when unreadable) and other phone types report "?".
	 */
	public boolean getPHONE_IMEI(MclVariant v) {
		String imei = AbstractAppManager.getManager().getIMEI();

		if (StringUtil.isEmpty(imei)) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				String deviceId = null;
				try {
					deviceId = telephonyManager.getDeviceId();
				} catch (SecurityException e) {
					Log.w("MCLDJ", "Fail to read IMEI (security exception)");
				}
				return v.Set(deviceId == null ? "!" : deviceId);
			}
			return v.Set("?");
		}
		return v.Set(imei);
	}


	/**
	 * Same rules as the ICCID: GSM only, "!" without a SIM or readable id, "?" for other phone
	 * types.
	 */
	public boolean getPHONE_IMSI(MclVariant v) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				String subscriberId = null;
				if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
					return v.Set("!");

				try {
					subscriberId = telephonyManager.getSubscriberId();
				} catch (SecurityException e) {
					Log.w("MCLDJ", "Fail to read IMSI (security exception)");
				}
				return v.Set(subscriberId == null ? "!" : subscriberId);
			}

		return v.Set("?");
	}

	/**
	 * Buckets RSSI into 0..5, e.g. -70 dBm is above -77 and at most -66, so it gives 3; no
	 * connection info gives 0.
	 */
	private int getWifiStrength() {
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo == null)
			return 0;

		int rssi = connectionInfo.getRssi();
		if (rssi <= -100) {
			return 0;
		} else if (rssi <= -88) {
			return 1;
		} else if (rssi <= -77) {
			return 2;
		} else if (rssi <= -66) {
			return 3;
		} else if (rssi <= -56) {
			return 4;
		} else {
			return 5;
		}
	}

	/**
	 * Plain setters called by scanning code; they store the value without touching the engine.
	 */
	public void setMCL_SCAN_LAST_AIM(String value) {
		MCL_SCAN_LAST_AIM = value;
	}

	public void setMCL_SCAN_LAST_DATA(String value) {
		MCL_SCAN_LAST_DATA = value;
	}

	public void setMCL_SCAN_LAST_TYPE(String value) {
		MCL_SCAN_LAST_TYPE = value;
	}

	public void setMCL_SCAN_DECODE_TIME(String value) {
		MCL_SCAN_DECODE_TIME = value;
	}

	/**
	 * Returns false when the variant has no string value, after storing that null.
	 */
	public boolean setMCL_SCAN_DECODE_TIME(MclVariant v) {
		MCL_SCAN_DECODE_TIME = v.GetAsIMclString();
		return MCL_SCAN_DECODE_TIME != null;
	}

	public boolean getMCL_SCAN_LAST_AIM(MclVariant v) {
		v.Set(MCL_SCAN_LAST_AIM);
		return true;
	}

	public boolean getMCL_SCAN_LAST_DATA(MclVariant v) {
		v.Set(MCL_SCAN_LAST_DATA);
		return true;
	}

	public boolean getMCL_SCAN_LAST_TYPE(MclVariant v) {
		v.Set(MCL_SCAN_LAST_TYPE);
		return true;
	}

	public boolean getMCL_SCAN_DECODE_TIME(MclVariant v) {
		v.Set(MCL_SCAN_DECODE_TIME);
		return true;
	}

	/**
	 * "y" or "Y" gives "Y"; every other value gives "N".
	 */
	public boolean setMCL_REMOTE_SESSION(MclVariant v) {
		MCL_REMOTE_SESSION = v.GetAsIMclString().equalsIgnoreCase("Y") ? "Y" : "N";
		return true;
	}

	public boolean getMCL_REMOTE_SESSION(MclVariant v) {
		v.Set(MCL_REMOTE_SESSION);
		return true;
	}

	public boolean getSCAN_TRIGGERMODE(MclVariant v) {
		v.Set(SCAN_TRIGGERMODE ? "H" : "S");
		return true;
	}

	/**
	 * 'H' or 'h' selects the H mode (true); any other character selects S.
	 */
	public boolean setSCAN_TRIGGERMODE(MclVariant v) {
		char result = v.GetAsByte();
		SCAN_TRIGGERMODE = result == 'H' || result == 'h';
		return true;
	}

	public boolean isSCAN_TRIGGERMODE() {
		return SCAN_TRIGGERMODE;
	}

	public boolean getSCAN_AIM_TYPE(MclVariant v) {
		v.Set(SCAN_AIM_TYPE);
		return true;
	}

	public boolean setSCAN_AIM_TYPE(MclVariant v) {
		SCAN_AIM_TYPE = v.GetAsIMclString();
		return true;
	}

	public String getScanAimType() {
		return SCAN_AIM_TYPE;
	}

	public boolean getSCAN_AIM_SAME_SYMBOL_TIMEOUT(MclVariant v) {
		v.Set(SCAN_AIM_SAME_SYMBOL_TIMEOUT);
		return true;
	}

	public boolean setSCAN_AIM_SAME_SYMBOL_TIMEOUT(MclVariant v) {
		SCAN_AIM_SAME_SYMBOL_TIMEOUT = v.GetAsIMclString();
		return true;
	}

	public String getScanAimSameSymbolTimeout() {
		return SCAN_AIM_SAME_SYMBOL_TIMEOUT;
	}

	/**
	 * A reading older than 2000 ms reports 0 and false, e.g. set at t and read at t + 2500 ms;
	 * fresher readings report the stored distance.
	 */
	public boolean getRFID_LOC_DIST(MclVariant v) {
		if ((System.currentTimeMillis() - rfidTagLocateTimestamp) > 2000) {
			v.Set(0L);
			return false;
		} else {
			v.Set(rfidTagLocateDistance);
			return true;
		}
	}

	public int getRFID_LOC_DIST() {
		if ((System.currentTimeMillis() - rfidTagLocateTimestamp) > 2000)
			return 0;
		else
			return rfidTagLocateDistance;
	}

	/**
	 * The timestamp is compared with System.currentTimeMillis, so callers must pass a value from
	 * that clock.
	 */
	public void setRFID_LOCATE_DIST(int distance, long timestamp) {
		rfidTagLocateDistance = distance;
		rfidTagLocateTimestamp = timestamp;
	}

	public boolean getRFID_POWER_ANTENNA(MclVariant v) {
		if (rfidAddonSystemVariable == null)
			return false;
		v.Set(rfidAddonSystemVariable.getConfiguredAntennaPower());
		return true;
	}


	/**
	 * Forwards the boolean to the addon and returns its result; false when no addon is attached.
	 */
	public boolean setRFID_POWER_ANTENNA(MclVariant v) {
        if (rfidAddonSystemVariable != null)
			return rfidAddonSystemVariable.setConfiguredAntennaPower(v.GetAsBool());
        else
            return false;
	}

    public void setRfidAddonSystemVariable(IRfidAddonSystemVariable instance) {
    	this.rfidAddonSystemVariable = instance;
    }

	/**
	 * The remaining RFID getters all return false without an addon and otherwise copy one addon
	 * value into v.
	 */
	public boolean getRFID_CONNECTED(MclVariant v) {
		if (rfidAddonSystemVariable == null)
			return false;
		v.Set(rfidAddonSystemVariable.isReaderConnected());
		return true;
	}





	/**
	 * A null region is reported as "!".
	 */
	public boolean getRFID_REGULATORY_REGION(MclVariant v) {
		if (rfidAddonSystemVariable == null)
			return false;
		String s = rfidAddonSystemVariable.getConfiguredRegulatoryRegion();
		v.Set(s == null ? "!" : s);
		return true;
	}

	/**
	 * An empty channel array gives "!"; otherwise the array is rendered by Arrays.toString, e.g.
	 * "[a, b]".
	 */
	public boolean getRFID_CHANNELS(MclVariant v) {
		if (rfidAddonSystemVariable == null)
			return false;
		String[] s = rfidAddonSystemVariable.getConfiguredChannels();
		if (s.length == 0)
			v.Set("!");
		else
			v.Set(Arrays.toString(s));
		return true;
	}

	public boolean getRFID_SN(MclVariant v) {
		if (rfidAddonSystemVariable == null)
			return false;
		v.Set(rfidAddonSystemVariable.getSerialNumber());
		return true;
	}

	public boolean getRFID_MODEL(MclVariant v) {
		if (rfidAddonSystemVariable == null)
			return false;
		v.Set(rfidAddonSystemVariable.getModelName());
		return true;
	}

	public boolean getRFID_FW_VER(MclVariant v) {
		if (rfidAddonSystemVariable == null)
			return false;
		v.Set(rfidAddonSystemVariable.getFirmwareVersion());
		return true;
	}

	public boolean getRFID_BTADDRESS(MclVariant v) {
		if (rfidAddonSystemVariable == null)
			return false;
		v.Set(rfidAddonSystemVariable.getBluetoothAddress());
		return true;
	}

	public boolean getRFID_BATTERY_LEVEL(MclVariant v) {
		if (rfidAddonSystemVariable == null)
			return false;
		v.Set(rfidAddonSystemVariable.getBatteryLevel());
		return true;
	}

	public boolean getRFID_BATTERY_POWER(MclVariant v) {
		if (rfidAddonSystemVariable == null)
			return false;
		v.Set(rfidAddonSystemVariable.isCharging());
		return true;
	}

	/**
	 * A null trigger mode is reported as "?"; otherwise the enum's string form.
	 */
	public boolean getMCL_EXTERNAL_TRIGGER_MODE(MclVariant v) {
		ExternalTriggerMode mode = rfidAddonSystemVariable.getTriggerMode();
		if (mode == null)
			v.Set("?");
		else
			v.Set(mode.toString());
        return true;
	}

	/**
	 * Matching is case-insensitive, e.g. "rfid" selects RFID and "Scanner" selects Scanner; null
	 * or any other word returns false and changes nothing.
	 */
	public boolean setMCL_EXTERNAL_TRIGGER_MODE(MclVariant v) {
		String data = v.GetAsIMclString();

		if (data == null)
			return false;

		data = data.toUpperCase();

		switch (data) {
			case "SCANNER":
				rfidAddonSystemVariable.setExternalTriggerMode(ExternalTriggerMode.Scanner);
				break;
			case "RFID":
				rfidAddonSystemVariable.setExternalTriggerMode(ExternalTriggerMode.RFID);
				break;
			default:
				return false;
		}
		return true;
	}

	private int serialScannerState = 0;
	private boolean isScanToPair = false;
	public int getSerialScannerState() {
		return serialScannerState;
	}
	public boolean isScanToPair() {
		return isScanToPair;
	}
	private PairingInitiator pairingInitiator;
	/**
	 * State, scan-to-pair flag and pairing callback are replaced together, so callers pass all
	 * three every time.
	 */
	public void setSerialScannerState(int state, boolean isScanToPair, PairingInitiator pairingInitiator) {
		this.serialScannerState = state;
		this.isScanToPair = isScanToPair;
		this.pairingInitiator = pairingInitiator;
	}

	public PairingInitiator getPairingInitiator() {
		return pairingInitiator;
	}

	public boolean getSERIAL_SCANNER_STATE(MclVariant v) {
		v.Set(serialScannerState);
		return true;
	}

	/* Camera properties START */

	public boolean getCAMERA_EXTENSION(MclVariant v) {
			// getCurrentCameraConfig also starts the one-time camera enumeration; "?" is reported
			// while no current camera config exists.
			if (getCurrentCameraConfig() == null) {
				v.Set("?");
				return true;
			}
			v.Set(getCurrentCameraConfig().getExtension());
			return true;
	}

	/**
	 * Normalizes the extension: " png " becomes ".png" and a blank value becomes ".jpg"; without a
	 * current camera it returns true without storing anything.
	 */
	public boolean setCAMERA_EXTENSION(MclVariant v) {
		String value = v.GetAsIMclString();
		if (value == null)
			return false;
		value = value.trim();
		if (value.isEmpty())
			value = ".jpg";
		if (!value.startsWith("."))
			value = "." + value;
		if (getCurrentCameraConfig() == null) {
			//TODO Log that there is no camera
			return true;
		}
		getCurrentCameraConfig().setExtension(value);
		return true;
	}
	public String getCAMERA_EXTENSION() {
		if (getCurrentCameraConfig() == null) {
			//TODO Log that there is no camera
			return "?";
		}
		return getCurrentCameraConfig().getExtension();
	}

	public boolean getCAMERA_NAME(MclVariant v) {
		// Called only for its side effect of starting camera enumeration before CAMERA_NAME is
		// read.
		getCurrentCameraConfig();
		v.Set(CAMERA_NAME);
		return true;
	}

	/**
	 * An unknown name falls back to the first enumerated camera, e.g. "SIDE" with {REAR, FRONT}
	 * gives "REAR"; with no cameras the requested name is kept as is.
	 */
	public boolean setCAMERA_NAME(MclVariant v) {
		String value = v.GetAsIMclString();
		if (value == null)
			return false;

		if(cameraConfigs.get(value) == null) {
			CAMERA_NAME = cameraConfigs.size() == 0 ? "" : cameraConfigs.values().iterator().next().name;
			if(CAMERA_NAME == null || CAMERA_NAME.length() == 0){
				CAMERA_NAME = value;
			}
		} else {
			CAMERA_NAME = value;
		}
		return true;
	}

	public boolean getCAMERA_LIST(MclVariant v) {
		// Same side effect as in getCAMERA_NAME, so CAMERA_LIST is filled before it is read.
		getCurrentCameraConfig();
		v.Set(CAMERA_LIST);
		return true;
	}

	/**
	 * Serializes the hardware map with Jackson, e.g. {"cameras":{"REAR":{...}}}; any error reports
	 * "ERROR" and still returns true.
	 */
	public boolean getHARDWARE_INFO(MclVariant v) {
		getCurrentCameraConfig();
		try {
			String s = mapper.writeValueAsString(_hardwareInfo);
			Log.d("getHARDWARE_INFO", s);
			v.Set(s);
		} catch (Throwable t) {
			Log.e("MclDroidJava", t.getMessage(), t);
			v.Set("ERROR");

		}
		return true;
	}

	public boolean getCAMERA_OPTION_AUTOFOCUS(MclVariant v) {
		if (getCurrentCameraConfig() == null) {
			
			v.Set("?");
			return true;
		}
		v.Set(getCurrentCameraConfig().isAutofocus());
		return true;
	}

	public boolean setCAMERA_OPTION_AUTOFOCUS(MclVariant v) {
		if (getCurrentCameraConfig() == null) {
			//TODO Log that there is no camera
			return true;
		}
		// An unreadable value enables autofocus.
		boolean value = safeGetAsBool(v, true,"CAMERA_OPTION_AUTOFOCUS");
		getCurrentCameraConfig().setAutofocus(value);
		return true;
	}

	/**
	 * Maps the stored JPEG quality to three levels: up to 50 gives 1, up to 75 gives 2, above
	 * gives 3, e.g. the camera2 default 75 gives 2 and a legacy quality of 90 gives 3.
	 */
	public boolean getCAMERA_OPTION_QUALITY(MclVariant v) {
		if (getCurrentCameraConfig() == null) {
			//TODO Log that there is no camera
			v.Set("?");
			return true;
		}
		int quality = getCurrentCameraConfig().getQuality();
		if (quality <= 50) {
			v.Set(1L);
		} else if (quality <= 75) {
			v.Set(2L);
		} else {
			v.Set(3L);
		}
		return true;
	}

	/**
	 * "80%" stores 80 directly; "3", "2" and "1" store 100, 75 and 50; any other string stores
	 * 100.
	 */
	public boolean setCAMERA_OPTION_QUALITY(MclVariant v) {
		if (getCurrentCameraConfig() == null) {
			//TODO Log that there is no camera
			return true;
		}
		String quality = v.GetAsIMclString();
		if (quality == null)
			return false;
		int qualityInt = 100;
		char lastDigit = quality.charAt(quality.length() - 1);
		if (lastDigit == '%') {
			qualityInt = Integer.parseInt(quality.substring(0, quality.length() - 1));
		} else {
			if (quality.equals("3")) {
				qualityInt = 100;
			} else if (quality.equals("2")) {
				qualityInt = 75;
			} else if (quality.equals("1")) {
				qualityInt = 50;
			}
		}
		getCurrentCameraConfig().setQuality(qualityInt);
		return true;
	}

	public boolean getCAMERA_RESOLUTION(MclVariant v) {
		if (getCurrentCameraConfig() == null) {
			//TODO Log that there is no camera
			v.Set("?");
			return true;
		}
		v.Set(getCurrentCameraConfig().getResolution());
		return true;
	}
	public String getCAMERA_RESOLUTION() {
		if (getCurrentCameraConfig() == null) {
			//TODO Log that there is no camera
			return "?";
		}
		return getCurrentCameraConfig().getResolution();
	}
	/**
	 * Returns the config's own result, so an invalid "width;height" string reports false.
	 */
	public boolean setCAMERA_RESOLUTION(MclVariant v) {
		if (getCurrentCameraConfig() == null) {
			//TODO Log that there is no camera
			return true;
		}
		String resolution = v.GetAsIMclString();
		if (resolution == null)
			return false;
		return getCurrentCameraConfig().setResolution(resolution);
	}




	public boolean getCAMERA_OPTION_FLASH(MclVariant v) {
		if (getCurrentCameraConfig() == null) {
			//TODO Log that there is no camera
			v.Set("?");
			return true;
		}
		v.Set(getCurrentCameraConfig().getFlashMode());
		return true;
	}

	/**
	 * An unreadable value falls back to "N"; a stored mode also marks the flash as set explicitly.
	 */
	public boolean setCAMERA_OPTION_FLASH(MclVariant v) {
		if (getCurrentCameraConfig() == null) {
			//TODO Log that there is no camera
			return true;
		}
		String flashMode = safeGetAsString(v, "N", "CAMERA_OPTION_FLASH");
		if (flashMode== null)
			return false;

		getCurrentCameraConfig().setFlashMode(flashMode);
		getCurrentCameraConfig().explicitFlash = true;
		return true;
	}

	/**
	 * The first call flips the static flag and asks for the camera permission, with enumeration
	 * and the hardware map rebuild as the action; the current config is then looked up by
	 * CAMERA_NAME, so callers must handle null.
	 */
	public CameraConfig getCurrentCameraConfig() {
		if(!cameraInitialized) {
			cameraInitialized = true;
			PermissionManager.getInstance().checkPermissionAndRun(context, Manifest.permission.CAMERA, () -> {
				INSTANCE.initCamera();
				initHardawareInfoVariable();
			});
		}
		// With no current name the first enumerated config is used, or null when none exists.
		if(CAMERA_NAME == null)
			return cameraConfigs.size() == 0 ? null : cameraConfigs.values().iterator().next();

		CameraConfig cameraConfig = cameraConfigs.get(CAMERA_NAME);
		return cameraConfig;
	}


	/* CameraProperties END */

	/* TTS properties START */

	private String tts_volume = "100";
	/**
	 * Defaults reported before the engine writes its own values; they are kept as text.
	 */
	private String tts_speed = "130";

	public boolean setTTS_VOLUME(MclVariant v) {
		this.tts_volume = v.GetAsIMclString();
		return true;
	}

	public boolean getTTS_VOLUME(MclVariant v) {
		v.Set(this.tts_volume);
		return true;
	}

	public void setTtsVolume(String ttsVolume) {
		this.tts_volume = ttsVolume;
	}

	public void setTtsSpeed(String ttsSpeed) {
		this.tts_speed = ttsSpeed;
	}

	public String getTts_speed() {
		return tts_speed;
	}

	/**
	 * Unlike the other setters this one returns nothing.
	 */
	public void setTTS_SPEED(MclVariant v) {
		this.tts_speed = v.GetAsIMclString();
	}

	public boolean getTTS_SPEED(MclVariant v) {
		v.Set(this.tts_speed);
		return true;
	}

	/**
	 * Both detection flags are read by name from the app manager each time they are requested.
	 */
	public boolean getZBR_WT6000_LEFTDETECTED(MclVariant v) {
		v.Set(AbstractAppManager.getManager().getNamedVariableValue("ZBR_WT6000_LEFTDETECTED"));
		return true;
	}
	public boolean getZBR_WT6000_RIGHTDETECTED(MclVariant v) {
		v.Set(AbstractAppManager.getManager().getNamedVariableValue("ZBR_WT6000_RIGHTDETECTED"));
		return true;
	}
	/* TTS properties END */

	public static boolean cameraOrientationSucksOnThisDevice() {
			// Static, and reads INSTANCE.model through getSYS_DEVICE_MODEL, so init must have run.
			return getSYS_DEVICE_MODEL().startsWith("MC40");


	}

	/**
	 * True only when the engine's USR_LOGGED variable is exactly "Y".
	 */
	public static boolean isLogged() {
		String isLogged = MclEngineProxy.GetNamedVariable("USR_LOGGED");
		return isLogged != null && "Y".equals(isLogged);
	}

    /* Display screen as template properties START */
    private boolean DISPLAY_SCREEN_AS_TEMPLATE = false;

    /**
     * Reported as "Y" or "N"; the flag stays set until resetDisplayScreenAsTemplate or the engine
     * clears it.
     */
    public boolean getDISPLAY_SCREEN_AS_TEMPLATE(MclVariant value) {
        value.Set(DISPLAY_SCREEN_AS_TEMPLATE ? "Y" : "N");
        return true;
    }

    public boolean setDISPLAY_SCREEN_AS_TEMPLATE(MclVariant value) {
        DISPLAY_SCREEN_AS_TEMPLATE = value.GetAsBool();
        return true;
    }

    public void resetDisplayScreenAsTemplate() {
		DISPLAY_SCREEN_AS_TEMPLATE = false;
	}
    public boolean isDisplayScreenAsTemplate() {
        return DISPLAY_SCREEN_AS_TEMPLATE;
    }
	/* Display screen as template properties END */

	public static class CameraConfig {
		/**
		 * The name is also the map key, "REAR" or "FRONT".
		 */
		private final String name;
		private int id;
		private boolean autofocus = true;
		/**
		 * Flash mode text; setCAMERA_OPTION_FLASH replaces it with whatever string the engine
		 * sends.
		 */
		private String flash = "X";
		/**
		 * The legacy path overwrites this with the camera's JPEG quality, and the name-only
		 * constructor sets 75.
		 */
		private int quality = 2;

		/**
		 * The "SVGA" default name goes with the 800x600 defaults; setResolution updates all three
		 * together for "width;height" input.
		 */
		private String resolution = "SVGA";
		private int width = 800;
		private int height = 600;
		private int orientation;
		private String extension = ".jpg";

		public boolean isExplicitFlash() {
			return explicitFlash;
		}

		/**
		 * Set to true once the engine sets a flash mode, telling readers the mode was chosen on
		 * purpose.
		 */
		private boolean explicitFlash = false;

		/**
		 * Copies the supported flash, focus, preview and picture sizes, replacing null lists with
		 * empty ones so toMap never holds null here.
		 */
		private CameraConfig(String name, int id, int orientation, Camera.Parameters parameters) {
			this.name = name;
			this.id = id;
			this.orientation = orientation;
			this.supportedFlashMode = parameters.getSupportedFlashModes()== null ? Collections.<String>emptyList() : parameters.getSupportedFlashModes();
			this.supportedFocusMode = parameters.getSupportedFocusModes()== null ? Collections.<String>emptyList() : parameters.getSupportedFocusModes();
			this.supportedPreviewSize = toStringList(parameters.getSupportedPreviewSizes() == null ?  Collections.<Camera.Size>emptyList() : parameters.getSupportedPreviewSizes());
			this.supportedPictureSize = toStringList(parameters.getSupportedPictureSizes()== null ?  Collections.<Camera.Size>emptyList() : parameters.getSupportedPictureSizes());
		}

		/**
		 * Formats each size as "W X H", e.g. 640x480 gives "640 X 480".
		 */
		private List<String> toStringList(List<Camera.Size> supportedPictureSizes) {
			List<String> stringList = new ArrayList<>();
			for (Camera.Size supportedPictureSize:
	     supportedPictureSizes) {
				stringList.add(supportedPictureSize.width + " X " + supportedPictureSize.height);
			}
			return stringList;
		}

		/**
		 * Used for camera2 ids: the supported lists stay null, id and orientation stay 0, and
		 * quality starts at 75.
		 */
		private CameraConfig(String cameraName) {
			this.name =cameraName;
			quality = 75;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}

		public int getOrientation() {
			return orientation;
		}

		private List<String> supportedFlashMode;
		private List<String> supportedFocusMode;
		private List<String> supportedPreviewSize;
		private List<String> supportedPictureSize;

		public String getExtension() {
			return extension;
		}

		public void setExtension(String extension) {
			this.extension = extension;
		}

		public boolean isAutofocus() {
			return autofocus;
		}

		public void setAutofocus(boolean autofocus) {
			this.autofocus = autofocus;
		}

		public String getFlashMode() {
			return flash;
		}

		public void setFlashMode(String flash) {
			this.flash = flash;
		}

		public int getQuality() {
			return quality;
		}

		public void setQuality(int quality) {
			this.quality = quality;
		}

		public String getResolution() {
			return resolution;
		}

		/**
		 * A value without ";" is stored as a name as is; "width;height" is parsed into width and
		 * height and the name is looked up, e.g. "640;480" sets 640 and 480; any other part count
		 * returns false and changes nothing.
		 */
		public boolean setResolution(String newResolution) {

			// test for null
			boolean result = true;
			if (newResolution == null || newResolution.length() == 0) {
				result = false;
			}

			if (newResolution.indexOf(";") == -1) {
				resolution = newResolution;
			} else {
				String [] resolutionTable = newResolution.split(";");
				if (resolutionTable.length != 2)
					result = false;

				if (result) {
					try {
						width = Integer.valueOf(resolutionTable[0]);
						height = Integer.valueOf(resolutionTable[1]);

						resolution = CameraResolutions.getNameForSize(width, height);

					} catch (NumberFormatException ignore) {
						Log.e("MclDroidJava", "Invalid camera resolution format:" + newResolution + ". It must be like this : '640;480' or 'SVGA' ");
						return false;
					}
				}
			}
			return result;
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		/**
		 * Builds the per-camera entry of HARDWARE_INFO; for name-only configs the list values are
		 * null.
		 */
		public Map<String, Object> toMap() {

			Map<String, Object> mapOfCamera = new HashMap<>();

			mapOfCamera.put("name", name);
			mapOfCamera.put("previewSizes", supportedPreviewSize);
			mapOfCamera.put("pictureSizes", supportedPictureSize);
			mapOfCamera.put("flashModes", supportedFlashMode);
			mapOfCamera.put("focusModes", supportedFocusMode);
			mapOfCamera.put("orientation", orientation);
			return mapOfCamera;
		}

		/**
		 * True only for the "REAR" config.
		 */
		public boolean isFacingBack() {
			return "REAR".equals(name);
		}
	}

	/**
	 * Callback stored by setSerialScannerState and handed out by getPairingInitiator.
	 */
	public interface PairingInitiator {
		void initiatePairing(View view);
	}

	/**
	 * Current camera key; null until enumeration or setCAMERA_NAME assigns it, and "" when no
	 * camera was found.
	 */
	private String CAMERA_NAME;
	private String CAMERA_LIST;
	private boolean CAMERA_FRONT_OPTION_AUTOFOCUS;
	private String CAMERA_FRONT_RESOLUTION;
	private int CAMERA_FRONT_OPTION_QUALITY;
	private boolean CAMERA_FRONT_OPTION_FLASH = false;
	private boolean CAMERA_BACK_OPTION_AUTOFOCUS;
	private String CAMERA_BACK_RESOLUTION;
	private int CAMERA_BACK_OPTION_QUALITY;
	private boolean CAMERA_BACK_OPTION_FLASH;
	private String SYS_FIRMWARE_VER;
	private int SCREEN_WIDTH, SCREEN_HEIGHT, SCREEN_DPI;
	private String SCREEN_ORIENTATION;
	/**
	 * Jackson mapper used only to serialize the hardware info map.
	 */
	private ObjectMapper mapper = new ObjectMapper();
	private String SYS_ESN;
	/**
	 * Set once in init and read by getMCL_PLATFORM.
	 */
	public String MCL_PLATFORM;
	private String SYS_USN;
	private String SYS_OS_VER;
	public String SYS_OS_TYPE;
	private String SYS_MANUFACTURER;
	private String SYS_OEM_PLATFORM;
	private String deviceName;
	private String model;

	/**
	 * The three safeGet helpers log and return the fallback when reading throws; safeGetAsString
	 * can still return null when the variant yields null without throwing, which is why its
	 * callers check for null.
	 */
	public static boolean safeGetAsBool(MclVariant v, boolean fallback, String varName) {
		boolean result = fallback;
		try {
			result = v.GetAsBool();
		}catch (Exception ignore) {
			Log.e("MclDroidJava", "Error while reading value of " + varName + ". fallback to " + fallback, ignore);
		}
		return result;
	}

	public static long safeGetAsLong(MclVariant v, long fallback, String varName) {
		long result = fallback;
		try {
			result = v.GetAsLong();
		}catch (Exception ignore) {
			Log.e("MclDroidJava", "Error while reading value of " + varName + ". fallback to " + fallback, ignore);
		}
		return result;
	}

	public static String safeGetAsString(MclVariant v, String fallback, String varName) {
		String result = fallback;
		try {
			result = v.GetAsIMclString();
		}catch (Exception ignore) {
			Log.e("MclDroidJava", "Error while reading value of " + varName + ". fallback to " + fallback, ignore);
		}
		return result;
	}
}
