/*
 * Reports identity and connectivity facts about the device through the IMclTerminalService
 * interface. The constructor looks up the Wi-Fi, connectivity and telephony system services and
 * computes the ESN and USN strings once. GetESN and GetUSN return those cached values, while the
 * connection and MAC getters query the system on each call. Getters that depend on an active
 * network, Wi-Fi connection info or a Bluetooth adapter return null when that object is absent.
 * GetUUID is implemented in native code.
 */
package com.evdazo.android.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.evdazo.ConnectionType;
import com.evdazo.IMclTerminalService;
import com.evdazo.android.common.util.NamedVariableProvider;

public class MclTerminalService implements IMclTerminalService
{
	private String esn;
	private String usn;

	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;

	public MclTerminalService(Context ctx)
	{
		wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

		connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		// Computed only here, so GetESN and GetUSN never reflect later changes to the values they
		// were built from.
		esn = NamedVariableProvider.buildSYS_ESN(ctx);

		usn = NamedVariableProvider.buildSYS_USN(ctx);
	}

	@Override
	public String GetESN()
	{
		return esn;
	}

	@Override
	public String GetUSN()
	{
		return usn;
	}

	@Override
	public String GetDeviceName()
	{
		return NamedVariableProvider.buildDeviceName();
	}

	@Override
	public ConnectionType GetConnectionTypeId()
	{
		final ConnectionType type = NamedVariableProvider.getConnectionType();
		return type;
	}

	@Override
	public String GetConnectionTypeName()
	{
		// Null when no network is currently active, and then no type name exists.
		NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
		if (info == null)
			return null;
		return info.getTypeName();
	}

	@Override
	public String GetWifiMacAddress()
	{
		WifiInfo info = this.wifiManager.getConnectionInfo();
		if (info == null)
			return null;
		return info.getMacAddress();
	}

	@Override
	public String GetBluetoothMacAddress()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			return null;
		return adapter.getAddress();
	}

	@Override
	public native byte[] GetUUID();
}
