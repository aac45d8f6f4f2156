/*
 * Publishes device location to the script engine as named variables, each read or written through
 * a getX or setX method that takes an MclVariant. Fixes arrive from a bound location-provider
 * service through the AIDL listener. Best-location callbacks refresh the LOCATION_* and
 * LOCATION_LAST_* values, while last-location callbacks from the gps provider refresh the GPS_*
 * values and the stored GPS fix. The service is bound only when GPS_ENABLE is set true. Once
 * connected, it receives the current source, refresh-rate and distance settings, which are re-sent
 * whenever a setter changes them. Most values are cached as strings, with "?" meaning unknown.
 */
package com.evdazo.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclVariant;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.intent.Const;
import com.evdazo.util.Releasable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One lazily created instance, reached through getInstance, holds the cached values that the
 * service callbacks write and the engine getters read.
 */
@SuppressWarnings("unused")
public class LocationNamedVariableProvider implements Releasable {

	private final static String TAG = LocationNamedVariableProvider.class.getSimpleName();
	private static LocationNamedVariableProvider INSTANCE;
	/**
	 * Six fixed decimals for latitude and longitude in GPS_DATA, so 48.8583701 becomes
	 * "48.858370".
	 */
	private final static DecimalFormat GPS_POS_FORMAT = new DecimalFormat("##0.000000");
	/**
	 * Two decimals for speeds in GPS_DATA, so a speed of 36 km/h formats as "36.00".
	 */
	private final static DecimalFormat GPS_SPEED_FORMAT = new DecimalFormat("##0.00");
	/**
	 * Compact timestamp of fourteen digits, year through seconds, with no separators, used for
	 * GPS_UTIME and the GPS_DATA date field.
	 */
	private final static SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss",
	                                                                              Locale.US);
	/**
	 * Eight compass points at 45-degree steps, with N repeated as a ninth entry so bearings that
	 * round up to index 8 (from 337.5 degrees upward) wrap back to north.
	 */
	private static final String[] dirs = {"N", "NE", "E", "SE", "S", "SW", "W", "NW", "N"};

	static {
		// Pins the formatter to UTC so the timestamp does not depend on the device time zone.
		FULL_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Maximum fix age in milliseconds before a fix counts as stale; LOCATION_AGE_THRESHOLD and
	 * GPS_MAXAGE both read and write this one field, and isTooOld compares it against wall-clock
	 * age.
	 */
	private long locationAgeThreshold = 120000;
	private long locationAccuracyThreshold = 200;

	private long netLocationRefreshRate = 15000; //ms
	private long netLocationRefreshMinimalDistanceChange = 10; //meters

	private long gpsLocationRefreshRate = 15000; //ms
	private long gpsLocationRefreshMinimalDistanceChange = 0; //meters

	/**
	 * Space-separated source list; isGpsAllowed and isNetworkAllowed test it by case-insensitive
	 * substring, so any text containing "gps" or "network" enables that source.
	 */
	private String locationSources = "gps network";

	/**
	 * Remote provider interface, non-null only between onServiceConnected and a disconnect or
	 * release; every remote call and isGpsRunning check it first.
	 */
	private ILocationProvider binder;
	/**
	 * Callback object handed to the service on every requestLocationUpdates and again to
	 * removeLocationUpdates, so the same instance is used for registering and removing.
	 */
	private final ILocationListener locationListener = new ILocationListener.Stub() {

		@Override
		public String getName() {

			// The label depends on which process context the code runs in, checked in agent,
			// engine, client order.
			if (Const.isAgentContext()) return "Agent location listener";
			if (Const.isEngineContext()) return "Engine location listener";
			if (Const.isClientContext()) return "Client location listener";
			return "Anonymous location listener";
		}

		@Override
		public void onBestLocationUpdate(Location l) {

			// The best fix drives both the age-checked LOCATION_* values and the LOCATION_LAST_*
			// values, which are not age-checked.
			Log.i(TAG, "new location :" + l);
			updateLocationSysVar(l);
			updateLastLocationSysVar(l);
		}

		@Override
		public void onLastLocationUpdate(Location l) {

			// Kept for getLastLocation whatever the provider; only gps fixes go on to update the
			// GPS_* values.
			LocationNamedVariableProvider.this.lastLocation = l;

			// Provider names compare case-insensitively against the gps constant, so network fixes
			// never touch GPS_* values or lastGpsLocation.
			if (l.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				Log.i(TAG, "new GPS location :" + l);
				updateGpsSysVar(l);
			}
		}
	};

	/**
	 * Tracks the GPS_ENABLE request; it is set before binding completes, so it can be true while
	 * binder is still null.
	 */
	private boolean gpsEnabled = false;

	private final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			Log.d(TAG, "BestLocationProvider Service connected");
			// The proxy must be stored before applying the config, since
			// applyLocationProviderConfig does nothing while binder is null.
			binder = ILocationProvider.Stub.asInterface(service);
			// Sends the current settings on every connection, so settings changed while unbound
			// take effect here.
			applyLocationProviderConfig();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			Log.d(TAG, "BestLocationProvider Service disconnected");
			// Cleared so remote calls are skipped until the service reconnects; GPS_ENABLE then
			// reads N.
			binder = null;
		}
	};

	private final LocationManager locationManager;

	/**
	 * GPS_* strings, written by updateGpsSysVar from gps-provider fixes and set to "?" when the
	 * fix is stale.
	 */
	private String gpsAltitude = "?";
	private String gpsLongitude = "?";
	private String gpsLatitude = "?";

	/**
	 * LOCATION_* strings from the best fix, "?" when that fix is missing or older than the age
	 * threshold.
	 */
	private String locationAltitude = "?";
	private String locationLongitude = "?";
	private String locationLatitude = "?";

	/**
	 * LOCATION_LAST_* strings from the best fix regardless of age; "?" only when the fix is null.
	 */
	private String lastSystemLocationAltitude = "?";
	private String lastSystemLocationLatitude = "?";
	private String lastSystemLocationLongitude = "?";

	private String gpsProvider = "?";
	private String lastSystemLocationProvider = "?";

	/**
	 * Magnetic variation, direction and compass keep their last value when "?" arrives, because
	 * their setters ignore it.
	 */
	private String gpsMagVar = "?";
	private String gpsCompass = "?";
	private String gpsDirection = "?";
	private String gpsSpeedKnt = "?";
	private String gpsSpeedKph = "?";
	private String gpsSpeedMph = "?";
	/**
	 * Satellites used in the fix, taken from the fix extras; gpsSatView holds the count reported
	 * by the service.
	 */
	private int gpsSatCountInFix = 0;
	private int gpsSatView = 0;
	private String gpsTime = "?";

	private String locationAccuracy = "?";
	private String gpsAccuracy = "?";
	private String lastSystemLocationAccuracy = "?";

	private String locationProvider = "?";

	/**
	 * Most recent gps-provider fix, which drives GPS_VALID, GPS_AGE and GPS_DATA; null until the
	 * first one arrives.
	 */
	private Location lastGpsLocation;
	/**
	 * Most recent fix of any provider from onLastLocationUpdate.
	 */
	private Location lastLocation;

	private LocationNamedVariableProvider(Context context) {

		// Only the system LocationManager is taken from the context; it answers whether the gps
		// provider is enabled.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Apply LocationProviderConfig to the remote Binder.
	 */
	private void applyLocationProviderConfig() {

		// Without a connected service this is a no-op; onServiceConnected calls it again, so
		// settings made meanwhile are still sent.
		if (binder != null) {
			try {
				// Registers the shared listener with a parcel of allowed sources, refresh
				// intervals in milliseconds and minimum distances in meters; each setter that
				// changes one of these calls this again to push a new parcel.
				binder.requestLocationUpdates(locationListener,
				                              new LocationProviderConfigParcelable(isGpsAllowed(),
				                                                                   gpsLocationRefreshRate,
				                                                                   gpsLocationRefreshMinimalDistanceChange,
				                                                                   isNetworkAllowed(),
				                                                                   netLocationRefreshRate,
				                                                                   netLocationRefreshMinimalDistanceChange));
			} catch (RemoteException e) {
				// A failed remote call is only logged; the cached settings stay and are sent on
				// the next change or reconnection.
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	public static LocationNamedVariableProvider getInstance() {

		// Created on the first call; the application context must already be set, because the
		// constructor reads the LocationManager from it.
		if (INSTANCE == null) {
			INSTANCE = new LocationNamedVariableProvider(MclAndroidApplication.applicationContext);
			// Registration sits inside the creation branch, so the instance is registered with the
			// application only once.
			MclAndroidApplication.register(INSTANCE);
		}
		return INSTANCE;
	}

	private boolean bindService(Context context) {

		Intent service = new Intent();
		// In the client process the service is looked up in the client package, otherwise in the
		// agent package; the action and category then select the provider service.
		service.setPackage(Const.isClientContext() ?
		                   Const.getClientPackageName() :
		                   Const.getAgentPackageName());
		service.setAction("com.evdazo.android.bestlocationprovider");
		service.addCategory("com.evdazo.android.location");
		// Binds through the application context with auto-create; false means no matching service
		// could be bound, and on success the connection later delivers the proxy.
		return context.getApplicationContext().bindService(service, connection, Context.BIND_AUTO_CREATE);
	}

	public void performRegistration() {

		// Each call maps an engine variable to getter and setter method names on this object,
		// given as strings, with null marking a read-only variable; renaming a get or set method
		// here needs the matching string changed.
		MclEngineProxy.RegisterNamedVariable("GPS_VALID", this, "getGPS_VALID", null);
		MclEngineProxy.RegisterNamedVariable("GPS_DEVICE_STATE",
		                                     this,
		                                     "getGPS_DEVICE_STATE",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("GPS_SERVICE_STATE",
		                                     this,
		                                     "getGPS_SERVICE_STATE",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("GPS_ENABLE",
		                                     this,
		                                     "getGPS_ENABLE",
		                                     "setGPS_ENABLE");
		MclEngineProxy.RegisterNamedVariable("GPS_LONGITUDE",
		                                     this,
		                                     "getGPS_LONGITUDE",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("GPS_LATITUDE", this, "getGPS_LATITUDE", null);
		MclEngineProxy.RegisterNamedVariable("GPS_ALTITUDE", this, "getGPS_ALTITUDE", null);
		MclEngineProxy.RegisterNamedVariable("GPS_PROVIDER", this, "getGPS_PROVIDER", null);
		MclEngineProxy.RegisterNamedVariable("GPS_COMPASS", this, "getGPS_COMPASS", null);
		MclEngineProxy.RegisterNamedVariable("GPS_DIRECTION", this, "getGPS_DIRECTION", null);
		MclEngineProxy.RegisterNamedVariable("GPS_MAGVAR", this, "getGPS_MAGVAR", null);
		MclEngineProxy.RegisterNamedVariable("GPS_SPEED_Knt",
		                                     this,
		                                     "getGPS_SPEED_Knt",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("GPS_SPEED_Kph",
		                                     this,
		                                     "getGPS_SPEED_Kph",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("GPS_SPEED_Mph",
		                                     this,
		                                     "getGPS_SPEED_Mph",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("GPS_SATCOUNT", this, "getGPS_SATCOUNT", null);
		MclEngineProxy.RegisterNamedVariable("GPS_SATVIEW", this, "getGPS_SATVIEW", null);
		MclEngineProxy.RegisterNamedVariable("GPS_UTIME", this, "getGPS_UTIME", null);
		MclEngineProxy.RegisterNamedVariable("GPS_AGE", this, "getGPS_AGE", null);
		MclEngineProxy.RegisterNamedVariable("GPS_MAXAGE", this, "getGPS_MAXAGE", "setGPS_MAXAGE");
		MclEngineProxy.RegisterNamedVariable("GPS_ACCURACY",
		                                     this,
		                                     "getGPS_ACCURACY",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("GPS_DATA", this, "getGPS_DATA", null);
		MclEngineProxy.RegisterNamedVariable("LOCATION_AGE_THRESHOLD",
		                                     this,
		                                     "getLOCATION_AGE_THRESHOLD",
		                                     "setLOCATION_AGE_THRESHOLD");
		MclEngineProxy.RegisterNamedVariable("LOCATION_ACCURACY_THRESHOLD",
		                                     this,
		                                     "getLOCATION_ACCURACY_THRESHOLD",
		                                     "setLOCATION_ACCURACY_THRESHOLD");
		MclEngineProxy.RegisterNamedVariable("LOCATION_NET_REFRESH_RATE",
		                                     this,
		                                     "getLOCATION_NET_REFRESH_RATE",
		                                     "setLOCATION_NET_REFRESH_RATE");
		MclEngineProxy.RegisterNamedVariable("LOCATION_NET_MIN_DIST_CHANGE",
		                                     this,
		                                     "getLOCATION_NET_MIN_DIST_CHANGE",
		                                     "setLOCATION_NET_MIN_DIST_CHANGE");
		MclEngineProxy.RegisterNamedVariable("LOCATION_GPS_REFRESH_RATE",
		                                     this,
		                                     "getLOCATION_GPS_REFRESH_RATE",
		                                     "setLOCATION_GPS_REFRESH_RATE");
		MclEngineProxy.RegisterNamedVariable("LOCATION_GPS_MIN_DIST_CHANGE",
		                                     this,
		                                     "getLOCATION_GPS_MIN_DIST_CHANGE",
		                                     "setLOCATION_GPS_MIN_DIST_CHANGE");
		MclEngineProxy.RegisterNamedVariable("LOCATION_ACCURACY",
		                                     this,
		                                     "getLOCATION_ACCURACY",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("LOCATION_PROVIDER",
		                                     this,
		                                     "getLOCATION_PROVIDER",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("LOCATION_SOURCES",
		                                     this,
		                                     "getLOCATION_SOURCES",
		                                     "setLOCATION_SOURCES");
		MclEngineProxy.RegisterNamedVariable("LOCATION_LONGITUDE",
		                                     this,
		                                     "getLOCATION_LONGITUDE",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("LOCATION_LATITUDE",
		                                     this,
		                                     "getLOCATION_LATITUDE",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("LOCATION_ALTITUDE",
		                                     this,
		                                     "getLOCATION_ALTITUDE",
		                                     null);
		// LOCATION_UTIME reuses the GPS time getter, so both variables report the timestamp of the
		// last gps fix.
		MclEngineProxy.RegisterNamedVariable("LOCATION_UTIME", this, "getGPS_UTIME", null);
		MclEngineProxy.RegisterNamedVariable("LOCATION_LAST_LONGITUDE",
		                                     this,
		                                     "getLAST_LOCATION_LONGITUDE",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("LOCATION_LAST_LATITUDE",
		                                     this,
		                                     "getLAST_LOCATION_LATITUDE",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("LOCATION_LAST_ALTITUDE",
		                                     this,
		                                     "getLAST_LOCATION_ALTITUDE",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("LOCATION_LAST_ACCURACY",
		                                     this,
		                                     "getLAST_LOCATION_ACCURACY",
		                                     null);
		MclEngineProxy.RegisterNamedVariable("LOCATION_LAST_PROVIDER",
		                                     this,
		                                     "getLAST_LOCATION_PROVIDER",
		                                     null);
	}

	public boolean getGPS_VALID(MclVariant var) {

		// Until the first gps fix arrives the variant is left unchanged; afterwards it is Y or N
		// depending on wall-clock age against locationAgeThreshold.
		if (lastGpsLocation != null) {
			var.Set(isTooOld(lastGpsLocation, locationAgeThreshold) ? "N" : "Y");
		}
		return true;
	}

	public boolean getGPS_DEVICE_STATE(MclVariant var) {

		// Reports whether the system gps provider is switched on, independent of GPS_ENABLE or the
		// service binding.
		var.Set(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0");
		return true;
	}

	public boolean getGPS_SERVICE_STATE(MclVariant var) {
		// proxy for GPS_DEVICE_STATE
		return getGPS_DEVICE_STATE(var);
	}

	public void setGpsLatitude(String lat) {

		gpsLatitude = lat;
	}

	public void setGpsLongitude(String lon) {

		gpsLongitude = lon;
	}

	public void setGpsAltitude(String alt) {

		gpsAltitude = alt;
	}

	public void setLocationAltitude(String alt) {

		locationAltitude = alt;
	}

	public void setLocationLongitude(String lon) {

		locationLongitude = lon;
	}

	public void setLocationLatitude(String lat) {

		locationLatitude = lat;
	}

	public void setLastSystemLocationAltitude(String alt) {

		lastSystemLocationAltitude = alt;
	}

	public void setLastSystemLocationLatitude(String lat) {

		lastSystemLocationLatitude = lat;
	}

	public void setLastSystemLocationLongitude(String lon) {

		lastSystemLocationLongitude = lon;
	}

	public boolean getGPS_LONGITUDE(MclVariant var) {

		var.Set(gpsLongitude);
		return true;
	}

	public boolean getGPS_LATITUDE(MclVariant var) {

		var.Set(gpsLatitude);
		return true;
	}

	public boolean getGPS_DATA(MclVariant var) {

		var.Set(getGpsData(lastGpsLocation));
		return true;
	}

	/**
	 * Builds the semicolon-separated GPS_DATA record for the given location.
	 */
	private String getGpsData(Location lastGpsLocation) {

		final StringBuilder gpsData = new StringBuilder();
		// Without a fix, only the validity flag and the fourth field are filled, as N and "?".
		if (lastGpsLocation == null) {
			gpsData.append("N;;;?;;;;;;;;;;;;;;;");
		} else {
			// Fields in order: validity, two empty fields, "?", gps refresh rate, UTC date,
			// latitude, longitude, speed in knots, km/h and mph, bearing, compass point, magnetic
			// variation, extras satellite count and service satellite count, sixteen in all with
			// no trailing separator.
			gpsData.append(isTooOld(lastGpsLocation, locationAgeThreshold) ? "N" : "Y").append(";");
			gpsData.append(";");
			gpsData.append(";");
			gpsData.append("?;");
			// The configured gps interval in milliseconds.
			gpsData.append(getGpsLocationRefreshRate()).append(";");
			gpsData.append(getLastGpsLocationDate(lastGpsLocation)).append(";");
			gpsData.append(GPS_POS_FORMAT.format(lastGpsLocation.getLatitude())).append(";");
			gpsData.append(GPS_POS_FORMAT.format(lastGpsLocation.getLongitude())).append(";");
			if (lastGpsLocation.hasSpeed()) {
				// Speed comes in m/s: 10 m/s gives 19.44 knots, 36.00 km/h (times 3.6) and 22.37
				// mph (km/h times 0.621371).
				gpsData.append(GPS_SPEED_FORMAT.format((double) lastGpsLocation.getSpeed() * 1.943844)).append(";");
				gpsData.append(GPS_SPEED_FORMAT.format((double) lastGpsLocation.getSpeed() * 3.6)).append(";");
				gpsData.append(GPS_SPEED_FORMAT.format((double) lastGpsLocation.getSpeed() * 3.6 * 0.621371)).append(";");
			} else {
				// Three empty fields keep the later columns in place when the fix has no speed.
				gpsData.append(";;;");
			}
			if (lastGpsLocation.hasBearing()) {
				// The raw float bearing is written unformatted, such as 123.4, followed by its
				// compass point.
				gpsData.append(lastGpsLocation.getBearing()).append(";");
				gpsData.append(bearToDirection(lastGpsLocation.getBearing())).append(";");
			} else {
				gpsData.append(";;");
			}
			// Uses the cached magnetic variation from updateGpsSysVar; the field is empty when
			// that value is unknown.
			gpsData.append(gpsMagVar != null && !gpsMagVar.equals("?") ? gpsMagVar + ";" : ";");
			// -1 marks a fix without extras or without a satellites key, distinct from the service
			// count that ends the record.
			gpsData.append(lastGpsLocation.getExtras() != null ?
			               lastGpsLocation.getExtras().getInt("satellites", -1) : -1).append(";");
			// Last field, with no trailing separator; it is 0 when the service is unbound or the
			// remote call fails.
			gpsData.append(getSatelliteCount());
		}
		return gpsData.toString();
	}

	public boolean getGPS_ALTITUDE(MclVariant var) {

		var.Set(gpsAltitude);
		return true;
	}

	public boolean getLOCATION_LONGITUDE(MclVariant var) {

		var.Set(locationLongitude);
		return true;
	}

	public boolean getLOCATION_LATITUDE(MclVariant var) {

		var.Set(locationLatitude);
		return true;
	}

	public boolean getLOCATION_ALTITUDE(MclVariant var) {

		var.Set(locationAltitude);
		return true;
	}

	public boolean getLAST_LOCATION_LONGITUDE(MclVariant var) {

		var.Set(lastSystemLocationLongitude);
		return true;
	}

	public boolean getLAST_LOCATION_LATITUDE(MclVariant var) {

		var.Set(lastSystemLocationLatitude);
		return true;
	}

	public boolean getLAST_LOCATION_ALTITUDE(MclVariant var) {

		var.Set(lastSystemLocationAltitude);
		return true;
	}

	public boolean getGPS_PROVIDER(MclVariant var) {

		var.Set(gpsProvider);
		return true;
	}

	public boolean getLOCATION_PROVIDER(MclVariant var) {

		var.Set(locationProvider);
		return true;
	}

	public void setLastSystemLocationProvider(String provider) {

		this.lastSystemLocationProvider = provider;

	}

	public boolean getLAST_LOCATION_PROVIDER(MclVariant var) {

		var.Set(lastSystemLocationProvider);
		return true;
	}

	public void setGpsDirection(String direction) {

		if ("?".equals(direction)) return;
		gpsDirection = direction;
	}

	public void setGpsCompass(String compass) {

		if ("?".equals(compass)) return;
		gpsCompass = compass;
	}

	public void setGpsMagVar(String magVar) {

		if (("?").equals(magVar)) return;
		gpsMagVar = magVar;
	}

	public boolean getGPS_COMPASS(MclVariant var) {

		var.Set(gpsCompass);
		return true;
	}

	public boolean getGPS_DIRECTION(MclVariant var) {

		var.Set(gpsDirection);
		return true;
	}

	public boolean getGPS_MAGVAR(MclVariant var) {

		var.Set(gpsMagVar);
		return true;
	}

	public void setGpsTime(String timeStamp) {

		gpsTime = timeStamp;
	}

	public void setGpsSatView(int satCount) {

		gpsSatView = satCount;
	}

	public void setGpsSatCountInFix(int satCount) {

		gpsSatCountInFix = satCount;
	}

	public void setGpsSpeedMph(String speed) {

		gpsSpeedMph = speed;
	}

	public void setGpsSpeedKph(String speed) {

		gpsSpeedKph = speed;
	}

	public void setGpsSpeedKnt(String speed) {

		gpsSpeedKnt = speed;
	}

	public void setGpsProvider(String mProvider) {

		gpsProvider = mProvider;
	}

	public boolean getGPS_SPEED_Knt(MclVariant var) {

		var.Set(gpsSpeedKnt);
		return true;
	}

	public boolean getGPS_SPEED_Kph(MclVariant var) {

		var.Set(gpsSpeedKph);
		return true;
	}

	public boolean getGPS_SPEED_Mph(MclVariant var) {

		var.Set(gpsSpeedMph);
		return true;
	}

	public boolean getGPS_SATCOUNT(MclVariant var) {

		var.Set(gpsSatCountInFix);
		return true;
	}

	public boolean getGPS_SATVIEW(MclVariant var) {

		// Satellites in view are reported only while GPS is enabled, bound and the system provider
		// is on; otherwise the result is "?".
		if (isGpsRunning()) {
			var.Set(gpsSatView);
		} else {
			var.Set("?");
		}
		return true;
	}

	public boolean getGPS_UTIME(MclVariant var) {

		var.Set(gpsTime);
		return true;
	}

	public boolean getGPS_AGE(MclVariant var) {

		long age = getLastGpsLocationAge(lastGpsLocation);
		try {
			// The age is the elapsed-realtime difference in milliseconds; the -1 returned for a
			// null fix is reported as "?".
			var.Set(age < 0 ? "?" : "" + age);
		} catch (Exception e) {
			Log.e("MclDroidJava - GPS_AGE", e.getMessage(), e);
			return false;
		}

		return true;
	}

	public long getLocationAccuracyThreshold() {

		return locationAccuracyThreshold;
	}

	public long getNetLocationRefreshRate() {

		return netLocationRefreshRate;
	}

	public long getNetLocationRefreshMinimalDistanceChange() {

		return netLocationRefreshMinimalDistanceChange;
	}

	public long getGPSLocationRefreshRate() {

		return gpsLocationRefreshRate;
	}

	public long getGPSLocationRefreshMinimalDistanceChange() {

		return gpsLocationRefreshMinimalDistanceChange;
	}

	public boolean setLOCATION_AGE_THRESHOLD(MclVariant var) {

		// Passes 120000 as the default argument to safeGetAsLong; GPS_MAXAGE writes this same
		// field.
		locationAgeThreshold = NamedVariableProvider.safeGetAsLong(var, 120000, "LOCATION_AGE_THRESHOLD");
		return true;
	}

	public boolean getLOCATION_AGE_THRESHOLD(MclVariant var) {

		var.Set(locationAgeThreshold);
		return true;
	}

	public boolean setGPS_MAXAGE(MclVariant var) {

		// Reads the value with GetAsLong directly, without the default argument used by
		// setLOCATION_AGE_THRESHOLD.
		locationAgeThreshold = var.GetAsLong();
		return true;
	}

	public boolean getGPS_MAXAGE(MclVariant var) {

		var.Set(locationAgeThreshold);
		return true;
	}

	public boolean setLOCATION_ACCURACY_THRESHOLD(MclVariant var) {

		locationAccuracyThreshold = NamedVariableProvider.safeGetAsLong(var, 200, "LOCATION_ACCURACY_THRESHOLD");
		return true;
	}

	public boolean getLOCATION_ACCURACY_THRESHOLD(MclVariant var) {

		var.Set(getLocationAccuracyThreshold());
		return true;
	}

	public boolean setLOCATION_NET_REFRESH_RATE(MclVariant var) {

		// The left operand is read before the assignment runs, so this compares the old value with
		// the new one and re-sends the config only on a change; the new value is narrowed to int
		// before being stored back as a long.
		if (netLocationRefreshRate !=
		    (netLocationRefreshRate =
				    (int) NamedVariableProvider.safeGetAsLong(var, 60000, "LOCATION_NET_REFRESH_RATE"))) {
			applyLocationProviderConfig();
		}
		return true;
	}

	public boolean getLOCATION_NET_REFRESH_RATE(MclVariant var) {

		var.Set(getNetLocationRefreshRate());
		return true;
	}

	public boolean setLOCATION_NET_MIN_DIST_CHANGE(MclVariant var) {

		if (netLocationRefreshMinimalDistanceChange !=
		    (netLocationRefreshMinimalDistanceChange =
				    NamedVariableProvider.safeGetAsLong(var,
				                                        10,
				                                        "LOCATION_NET_MIN_DIST_CHANGE"))) {
			applyLocationProviderConfig();
		}
		return true;
	}

	public boolean getLOCATION_NET_MIN_DIST_CHANGE(MclVariant var) {

		var.Set(getNetLocationRefreshMinimalDistanceChange());
		return true;
	}

	public boolean setLOCATION_GPS_REFRESH_RATE(MclVariant var) {

		// Same old-versus-new pattern as the network rate, so only a changed GPS interval is
		// pushed to the service.
		if (gpsLocationRefreshRate !=
		    (gpsLocationRefreshRate =
				    (int) NamedVariableProvider.safeGetAsLong(var,
				                                              60000,
				                                              "LOCATION_GPS_REFRESH_RATE"))) {
			applyLocationProviderConfig();
		}
		return true;
	}

	public boolean getLOCATION_GPS_REFRESH_RATE(MclVariant var) {

		var.Set(getGPSLocationRefreshRate());
		return true;
	}

	public boolean setLOCATION_GPS_MIN_DIST_CHANGE(MclVariant var) {

		// A changed GPS minimum distance, in meters, is pushed together with the rest of the
		// config.
		if (gpsLocationRefreshMinimalDistanceChange !=
		    (gpsLocationRefreshMinimalDistanceChange =
				    NamedVariableProvider.safeGetAsLong(var,
				                                        10,
				                                        "LOCATION_GPS_MIN_DIST_CHANGE"))) {
			applyLocationProviderConfig();
		}
		return true;
	}

	public boolean getLOCATION_GPS_MIN_DIST_CHANGE(MclVariant var) {

		var.Set(getGPSLocationRefreshMinimalDistanceChange());
		return true;
	}

	public void setLocationAccuracy(String accuracy) {

		this.locationAccuracy = accuracy;
	}

	public boolean getLOCATION_ACCURACY(MclVariant var) {

		var.Set(locationAccuracy);
		return true;
	}

	public void setGpsAccuracy(String accuracy) {

		this.gpsAccuracy = accuracy;
	}

	public boolean getGPS_ACCURACY(MclVariant var) {

		var.Set(gpsAccuracy);
		return true;
	}

	public void setLastSystemLocationAccuracy(String accuracy) {

		this.lastSystemLocationAccuracy = accuracy;
	}

	public boolean getLAST_LOCATION_ACCURACY(MclVariant var) {

		var.Set(lastSystemLocationAccuracy);
		return true;
	}

	public boolean setLOCATION_SOURCES(MclVariant var) {

		// Routes through setLocationSources so the change check and the re-send apply.
		setLocationSources(var.GetAsIMclString());
		return true;
	}

	public void setLocationSources(String locationSources) {

		boolean changed;
		// The allowances are captured before the assignment, so only a change in which sources are
		// enabled triggers a re-send: going from "gps network" to "GPS" turns network off and
		// re-sends, while "gps" to "GPS only" does not.
		boolean networkAllowed = isNetworkAllowed();
		boolean gpsAllowed = isGpsAllowed();

		this.locationSources = locationSources;

		changed = isNetworkAllowed() != networkAllowed || isGpsAllowed() != gpsAllowed;
		if (changed) {
			applyLocationProviderConfig();
		}
	}

	public boolean getLOCATION_SOURCES(MclVariant var) {

		var.Set(locationSources);
		return true;
	}

	public void setLocationProvider(String mProvider) {

		this.locationProvider = mProvider;
	}

	public boolean isGpsAllowed() {

		// Lowercasing with Locale.US keeps the match independent of the device locale; a null list
		// allows neither source.
		return locationSources != null &&
		       locationSources.toLowerCase(Locale.US).contains(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkAllowed() {

		return locationSources != null &&
		       locationSources.toLowerCase(Locale.US).contains(LocationManager.NETWORK_PROVIDER);
	}

	public long getGpsLocationRefreshRate() {

		return gpsLocationRefreshRate;
	}

	public void setLastGpsLocation(Location lastGpsLocation) {

		this.lastGpsLocation = lastGpsLocation;
	}

	private boolean isGpsRunning() {

		// All four conditions must hold: the device has GPS hardware, the system gps provider is
		// on, the service is bound, and GPS_ENABLE was set.
		return MclAndroidApplication.applicationContext.getPackageManager()
		                                               .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) &&
		       locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
		       binder != null && gpsEnabled;
	}

	// GPS_ENABLE

	public boolean getGPS_ENABLE(MclVariant var) {

		var.Set(isGpsRunning() ? "Y" : "N");
		return true;
	}

	public boolean setGPS_ENABLE(MclVariant var) {

		// safeGetAsBool is given false as its default argument.
		if (NamedVariableProvider.safeGetAsBool(var, false, "GPS_ENABLE")) {
			boolean serviceIsReallyOn = gpsEnabled;
			gpsEnabled = true;
			// Binding starts only on a false-to-true transition, so repeated enable calls do not
			// bind again.
			if (!serviceIsReallyOn) {
				if (!bindService(MclAndroidApplication.applicationContext)) {
					Log.e(TAG, "Could not bind to BestLocationProvider Service");
				}
			}
		} else {
			// Clearing the flag first makes GPS_ENABLE read N immediately.
			gpsEnabled = false;
			try {
				// unbindService throws IllegalArgumentException for a connection that is not
				// bound, such as a disable without an earlier enable; that case is only logged.
				MclAndroidApplication.applicationContext.unbindService(connection);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "BestLocationProvider Service was not bound", e);
			}
		}
		return true;
	}

	public static long getLastGpsLocationAge(Location l) {

		// Uses the monotonic elapsed-realtime clock, so wall-clock changes do not affect the
		// result; a difference of 3,500,000,000 ns gives 3500 ms.
		return l != null ? (SystemClock.elapsedRealtimeNanos() - l.getElapsedRealtimeNanos()) / 1000000 :
		       -1;
	}

	public static boolean isTooOld(Location l, long ageThreshold) {

		// Compares wall-clock time with the fix UTC time: with a threshold of 120000, a fix 130 s
		// old is too old, while one exactly 120 s old is not. Every caller here passes a non-null
		// fix.
		long now = System.currentTimeMillis();
		long t = l.getTime();
		return now - t > ageThreshold;
	}

	public static String getLastGpsLocationDate(Location l) {

		// Returns "?" when there is no fix; otherwise the fix time in the fourteen-digit UTC
		// pattern.
		return (l != null ? FULL_DATE_FORMAT.format(new Date(l.getTime())) : "?");
	}

	public static String getLastLocationAccuracy(Location l) {

		// Accuracy in meters as a plain float string, such as "12.5"; "?" for null.
		return (l != null ? String.valueOf(l.getAccuracy()) : "?");
	}

	private void updateLocationSysVar(Location l) {

		Log.i("MclDroidJava-GPS", "update SYSVAR location :" + l);
		// A null or stale fix sets all coordinates and the provider to "?", but the accuracy line
		// below is filled for any non-null fix.
		boolean isValid = l != null && !isTooOld(l, locationAgeThreshold);
		setLocationAccuracy(getLastLocationAccuracy(l));
		// Six decimals with Locale.US, so the decimal separator is a dot on every device locale.
		setLocationLongitude(isValid ? "" + String.format(Locale.US,
		                                                  "%.6f",
		                                                  l.getLongitude()) : "?");
		setLocationLatitude(isValid ? "" + String.format(Locale.US,
		                                                 "%.6f",
		                                                 l.getLatitude()) : "?");
		setLocationAltitude(isValid ? "" + String.format(Locale.US,
		                                                 "%.6f",
		                                                 l.getAltitude()) : "?");
		setLocationProvider(isValid ? l.getProvider() : "?");
	}

	private void updateGpsSysVar(Location l) {

		Log.i("MclDroidJava-GPS", "update SYSVAR GPS location :" + l);
		// Same staleness rule as the best location, so a stale gps fix blanks the position, speed
		// and provider fields.
		boolean isValid = l != null && !isTooOld(l, locationAgeThreshold);
		setGpsAccuracy(isValid ? "" + l.getAccuracy() : "?");
		setGpsLongitude(isValid ? "" + String.format(Locale.US,
		                                             "%.6f",
		                                             l.getLongitude()) : "?");
		setGpsLatitude(isValid ? "" + String.format(Locale.US,
		                                            "%.6f",
		                                            l.getLatitude()) : "?");
		setGpsAltitude(isValid ? "" + String.format(Locale.US,
		                                            "%.6f",
		                                            l.getAltitude()) : "?");
		// Because setGpsMagVar ignores "?", this branch leaves the previous variation in place,
		// and GPS_DATA keeps reporting it.
		if (!isValid) {
			setGpsMagVar("?");
		} else {
			// Declination in degrees for the fix position, with altitude in meters and the fix
			// time in milliseconds, gives GPS_MAGVAR.
			GeomagneticField geomagneticField = new GeomagneticField((float) l.getLatitude(),
			                                                         (float) l.getLongitude(),
			                                                         (float) l.getAltitude(),
			                                                         l.getTime());
			setGpsMagVar(geomagneticField.getDeclination() + "");
		}
		// GPS_DIRECTION truncates the bearing to whole degrees, so 123.9 gives "123"; GPS_COMPASS
		// rounds to the nearest of eight points, so 123.9 gives "SE".
		setGpsDirection(!isValid || !l.hasBearing() ? "?" : "" + ((int) l.getBearing()));
		setGpsCompass(!isValid || !l.hasBearing() ? "?" : bearToDirection(l.getBearing()));
		setGpsProvider(isValid ? l.getProvider() : "?");
		// "%2f" sets a width of 2 with the default six decimals, so 10 m/s gives "36.000000" for
		// km/h, unlike the two-decimal GPS_DATA speeds.
		setGpsSpeedKnt(!isValid || !l.hasSpeed() ? "?" :
		               "" + String.format(Locale.US, "%2f", l.getSpeed() * 1.943844f));
		setGpsSpeedKph(!isValid || !l.hasSpeed() ? "?" :
		               "" + String.format(Locale.US, "%2f", l.getSpeed() * 3.6f));
		setGpsSpeedMph(!isValid || !l.hasSpeed() ? "?" :
		               "" + String.format(Locale.US, "%2f", l.getSpeed() * 3.6f * 0.621371f));
		// The satellite count is replaced only for a valid fix with extras; otherwise the previous
		// count stays.
		if (isValid && l.getExtras() != null) {
			setGpsSatCountInFix(l.getExtras().getInt("satellites", 0));
		}
		// Satellites in view come from the service and are 0 for a stale fix.
		setGpsSatView(isValid ? getSatelliteCount() : 0);
		// The timestamp is set from the fix even when the fix is stale.
		setGpsTime(getLastGpsLocationDate(l));
		// Stored last, so GPS_VALID, GPS_AGE and GPS_DATA see the new fix only after all GPS_*
		// strings are updated.
		setLastGpsLocation(l);
	}

	private void updateLastLocationSysVar(Location l) {

		Log.i("MclDroidJava-GPS", "update SYSVAR location :" + l);
		// No age check here: any non-null fix is shown, so these values remain after LOCATION_*
		// turns "?".
		setLastSystemLocationAccuracy(getLastLocationAccuracy(l));
		setLastSystemLocationLongitude(l == null ? "?" : "" + String.format(Locale.US,
		                                                                    "%.6f",
		                                                                    l.getLongitude()));
		setLastSystemLocationLatitude(l == null ? "?" : "" + String.format(Locale.US,
		                                                                   "%.6f",
		                                                                   l.getLatitude()));
		setLastSystemLocationAltitude(l == null ? "?" : "" + String.format(Locale.US,
		                                                                   "%.6f",
		                                                                   l.getAltitude()));
		setLastSystemLocationProvider(l != null ? l.getProvider() : "?");
	}

	static String bearToDirection(float b) {

		// Splits the circle into 45-degree sectors centred on each point: 100 degrees gives 2.22,
		// which rounds to 2, "E"; 350 degrees gives 7.78, which rounds to 8, the second "N".
		int bear = Math.round(b / 45f);
		return dirs[bear];
	}

	public int getSatelliteCount() {

		try {
			// Returns 0 when unbound or when the remote call fails, so callers can use the count
			// directly.
			if (binder != null) {
				return binder.getSatCount();
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Failed to retrieve sat count", e);
		}

		return 0;
	}

	@Override
	public void release() {

		if (binder != null) {
			try {
				Log.d(TAG, "release location updates");
				// Stops delivery to this listener; a remote failure is ignored because the proxy
				// is dropped in either case.
				binder.removeLocationUpdates(locationListener);
			} catch (RemoteException ignored) {
			}
			// Cleared even when removal fails, so later remote calls are skipped and GPS_ENABLE
			// reads N.
			binder = null;
		}
	}

	public Location getLastLocation() {

		// Null until the first onLastLocationUpdate, and it may come from any provider.
		return lastLocation;
	}
}
