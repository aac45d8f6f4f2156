package com.evdazo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.evdazo.android.MclAndroidApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Network state of the device: active network, IP address, Wi-Fi SSID and signal.
 */
public class Connectivity {

	/** Number of signal levels the network views show (0 to 5). */
	private static final int SIGNAL_LEVELS = 6;

	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static String getNetworkTypeName(int type) {
		switch (type) {
			case ConnectivityManager.TYPE_WIFI:
				return "WIFI";
			case ConnectivityManager.TYPE_MOBILE:
				return "MOBILE";
			case ConnectivityManager.TYPE_ETHERNET:
				return "ETHERNET";
			case ConnectivityManager.TYPE_BLUETOOTH:
				return "BLUETOOTH";
			case ConnectivityManager.TYPE_VPN:
				return "VPN";
			case ConnectivityManager.TYPE_WIMAX:
				return "WIMAX";
			default:
				return Integer.toString(type);
		}
	}

	/**
	 * @param useIPv4 true for the first IPv4 address, false for the first IPv6 one
	 * @return the address of the first network interface that is not the loopback one, or "" if none
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (addr.isLoopbackAddress()) {
						continue;
					}
					String sAddr = addr.getHostAddress();
					boolean isIPv4 = addr instanceof Inet4Address;
					if (useIPv4 && isIPv4) {
						return sAddr;
					}
					if (!useIPv4 && !isIPv4) {
						int delim = sAddr.indexOf('%'); // drop the zone suffix
						return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
					}
				}
			}
		} catch (Exception ex) {
			// no network interface readable
		}
		return "";
	}

	private static WifiInfo getWifiInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager == null ? null : wifiManager.getConnectionInfo();
	}

	/**
	 * @return the SSID of the Wi-Fi network the device is connected to, without quotes, or "" if none
	 */
	public static String getWifiSSID() {
		WifiInfo info = getWifiInfo(MclAndroidApplication.getAppContext());
		if (info == null || info.getSSID() == null) {
			return "";
		}
		String ssid = info.getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * @return the signal strength of the active network in dBm, or 0 if unknown
	 */
	public static int getSignalStrengthDbm(Context context) {
		NetworkInfo ni = getNetworkInfo(context);
		if (ni == null) {
			return 0;
		}
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiInfo info = getWifiInfo(context);
			return info == null ? 0 : info.getRssi();
		}
		if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			CellSignalStrength cell = getCellSignalStrength(context);
			return cell == null || cell.getDbm() == Integer.MAX_VALUE ? 0 : cell.getDbm();
		}
		return 0;
	}

	/**
	 * @return the signal level of the active network from 0 to 5, or -1 if unknown
	 */
	public static int getConnectionLevel(Context context) {
		NetworkInfo ni = getNetworkInfo(context);
		if (ni == null) {
			return -1;
		}
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiInfo info = getWifiInfo(context);
			return info == null ? -1 : WifiManager.calculateSignalLevel(info.getRssi(), SIGNAL_LEVELS);
		}
		if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			CellSignalStrength cell = getCellSignalStrength(context);
			// cell levels go from 0 to 4
			return cell == null ? -1 : cell.getLevel() * (SIGNAL_LEVELS - 1) / 4;
		}
		return -1;
	}

	private static CellSignalStrength getCellSignalStrength(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		SignalStrength strength = tm == null ? null : tm.getSignalStrength();
		if (strength == null || strength.getCellSignalStrengths().isEmpty()) {
			return null;
		}
		return strength.getCellSignalStrengths().get(0);
	}
}
