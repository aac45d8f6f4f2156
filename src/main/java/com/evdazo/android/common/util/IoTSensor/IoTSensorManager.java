/*
 * Creates the single manager instance, loads sensor profiles, and keeps a registry of created
 * sensors. getProfile reads a "<name>.iot" INI resource the first time a profile is asked for,
 * builds the service, characteristic and value templates from it, and caches the result. Create
 * resolves a device address and builds an IoTSensor with that profile, registered under its
 * upper-cased name. ReadValue lets IoTSensorNamedVariableProvider fetch the latest readings by
 * sensor name.
 */
package com.evdazo.android.common.util.IoTSensor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.SimpleIni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IoTSensorManager {
    private static final String TAG = "MCL-IoTSensor";

    private static IoTSensorManager mInstance = null;
    private Context mContext = null;
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private Map<String, IoTSensorProfile> theProfiles = new HashMap<>();
    private Map<String, IoTSensor> theSensors = new HashMap<>();

    public class AlreadyCreated extends Exception {}
    public IoTSensorManager(Context context) throws AlreadyCreated {
        // Only a constructor that finds a Bluetooth adapter sets mInstance. After a failed attempt
        // a new instance can still be built, and until then getInstance returns null.
        if (mInstance != null) throw new AlreadyCreated();

        mContext = context;
        mBluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            return;
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return;
        }

        mInstance = this;
    }
    public static IoTSensorManager getInstance() { return mInstance; }

    /**
     * Finds characteristic names from sections of the form "Service.<service>.<characteristic>",
     * ignoring case. For service "env", the section "Service.Env.IR" gives "ir", and
     * "service.env.ir.obj" is skipped because of its extra dot. Names come back lower case.
     */
    String[] getCharacteristics(SimpleIni ini, String serviceName) {
        String[] sections = ini.GetAllSections();
        ArrayList<String> rc = new ArrayList();
        String s = "Service." + serviceName + ".";
        s = s.toLowerCase();
        for (String section : sections) {
            section = section.toLowerCase();
            if (section.startsWith(s)) {
                String characteristic = section.substring(s.length());
                if (!characteristic.contains(".")) {
                    rc.add(characteristic);
                }
            }
        }
        return rc.toArray(new String[0]);
    }

    /**
     * Same scan one level deeper: the sections "Service.<service>.<characteristic>.<value>" give
     * the value names, in lower case.
     */
    String[] getValues(SimpleIni ini, String serviceName, String characteristicName) {
        String[] sections = ini.GetAllSections();
        ArrayList<String> rc = new ArrayList();
        String s = "Service." + serviceName + "." + characteristicName + ".";
        s = s.toLowerCase();
        for (String section : sections) {
            section = section.toLowerCase();
            if (section.startsWith(s)) {
                String value = section.substring(s.length());
                if (!value.contains(".")) {
                    rc.add(value);
                }
            }
        }
        return rc.toArray(new String[0]);
    }

    void addProfile(IoTSensorProfile profile) {
        theProfiles.put(profile.getName(), profile);
    }

    /**
     * Expected INI layout: the section "Service" maps service names to service UUID strings. Each
     * characteristic section has Data and optional Notify, Config and Period UUIDs. Each value
     * section has Alias, Type, Offset, DivideBy and MultiplyBy. Any exception, such as a malformed
     * UUID or Offset, drops the whole profile and returns null.
     */
    IoTSensorProfile getProfile(String name) {
        IoTSensorProfile rc = theProfiles.get(name);
        if (rc == null) {
            SimpleIni ini = SimpleIni.Load(MclEngineProxy.GetFileLocation("<RES>" + name + ".iot"));
            if (ini != null) {
                try {
                    String[] services = ini.GetAllKeys("Service");
                    // With no services, rc stays null and nothing is cached, so the file is read
                    // again on the next request.
                    if ((services != null) && (services.length > 0)) {
                        rc = new IoTSensorProfile(name);
                        for (String key : services) {
                            String service = ini.GetValue("Service", key);

                            String[] characteristics = getCharacteristics(ini, key);
                            for (String characteristic : characteristics) {
                                String path = "Service." + key + "." + characteristic;
                                String data = ini.GetValue(path, "Data");

                                IoTSensorCharacteristic theCharacteristic = new IoTSensorCharacteristic(characteristic, UUID.fromString(service), UUID.fromString(data));

                                String notify = ini.GetValue(path, "Notify");
                                if (notify != null) {
                                    theCharacteristic.setNotify(UUID.fromString(notify));
                                }

                                String config = ini.GetValue(path, "Config");
                                if (config != null) {
                                    // The INI gives only the config UUID. The bytes written are
                                    // fixed: {1}, or {0x7f, 0x00} for a characteristic named
                                    // "motionsensor".
                                    byte[] configValue = {1};
                                    if ("motionsensor".equalsIgnoreCase(characteristic)) {
                                        configValue = new byte[] {(byte)0x7f, (byte)0x00 };
                                    }
                                    theCharacteristic.setConfig(UUID.fromString(config), configValue);
                                }

                                String period = ini.GetValue(path, "Period");
                                if (period != null) {
                                    // The period UUID comes from the INI, but the byte written to
                                    // it is always 10.
                                    byte[] periodValue = {10};
                                    theCharacteristic.setPeriod(UUID.fromString(period), periodValue);
                                }

                                String[] values = getValues(ini, key, characteristic);
                                for (String value : values) {
                                    path = "Service." + key + "." + characteristic + "." + value;
                                    // Defaults: the alias is the value's section name, the type is
                                    // S8 and the offset is 0.
                                    String alias = ini.GetValue(path,"Alias", value);
                                    String type = ini.GetValue(path,"Type", "S8");
                                    // A bad Offset throws out to the outer catch. A bad DivideBy
                                    // or MultiplyBy just falls back to 1.
                                    int offset = Integer.parseInt(ini.GetValue(path, "Offset", "0"));
                                    long divideBy = 1;
                                    try {
                                        divideBy = Long.parseLong(ini.GetValue(path, "DivideBy", "1"));
                                    } catch (Exception ex) { }
                                    long multiplyBy = 1;
                                    try {
                                        multiplyBy = Long.parseLong(ini.GetValue(path, "MultiplyBy", "1"));
                                    } catch (Exception ex) { }

                                    IoTSensorValueTemplate theValue = new IoTSensorValueTemplate(alias, offset, type, divideBy, multiplyBy);
                                    theCharacteristic.addValue(theValue);
                                }

                                rc.addCharacteristic(theCharacteristic);
                            }
                        }

                        // Cached under the profile name, so later Create calls skip the file.
                        addProfile(rc);
                    }
                }
                catch (Exception ex) {
                    Log.e(TAG, "getProfile", ex);
                    rc = null;
                }
                finally {
                    // Runs on both success and failure.
                    ini.Close();
                }
            }
        }

        return rc;
    }

    public IoTSensor Create(String sensorName, String address, String profileName) {
        // Null for a missing adapter, an invalid address or a profile that cannot be loaded.
        if ((mBluetoothAdapter == null) || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        IoTSensorProfile profile = getProfile(profileName);
        if (profile == null) return null;

        IoTSensor result = new IoTSensor(mContext, mBluetoothAdapter.getRemoteDevice(address), profile);
        // Reusing a sensor name replaces the earlier registry entry.
        theSensors.put(sensorName.toUpperCase(), result);
        return result;
    }

    /**
     * The sensor name lookup ignores case. The result is null for an unknown sensor or a value not
     * yet received.
     */
    Object ReadValue(String sensorName, String variable) {
        IoTSensor theSensor = theSensors.get(sensorName.toUpperCase());
        if (theSensor != null) {
            return theSensor.getValue(variable);
        }
        return null;
    }
}
