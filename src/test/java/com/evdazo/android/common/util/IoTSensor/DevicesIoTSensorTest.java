package com.evdazo.android.common.util.IoTSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.NamedVariableProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A value notified by a Bluetooth LE sensor reaches the IOTS_ named variables through the IoT sensor manager. */
@RunWith(RobolectricTestRunner.class)
public class DevicesIoTSensorTest {

    private static final UUID SERVICE = UUID.fromString("f000aa00-0451-4000-b000-000000000000");
    private static final UUID DATA = UUID.fromString("f000aa01-0451-4000-b000-000000000000");

    @Test
    public void notifiedSensorValueReachesTheNamedVariables() throws Exception {
        ReflectionHelpers.setStaticField(IoTSensorManager.class, "mInstance", null); // as in a new process
        NamedVariableProvider.init(RuntimeEnvironment.getApplication());
        NamedVariableProvider.getInstance().performRegistration(); // as the engine's start registers them
        IoTSensorManager manager = IoTSensorManager.getInstance();
        assertNotNull(manager);

        IoTSensorProfile profile = new IoTSensorProfile("THERMO");
        IoTSensorCharacteristic temperature = new IoTSensorCharacteristic("temperature", SERVICE, DATA);
        temperature.addValue(new IoTSensorValueTemplate("TEMP", 0, "S16", 10, 1));
        temperature.addValue(new IoTSensorValueTemplate("LABEL", 2, "UTF8", 1, 1));
        profile.addCharacteristic(temperature);
        manager.addProfile(profile);
        IoTSensor sensor = manager.Create("fridge", "00:11:22:33:44:55", "THERMO");
        assertNotNull(sensor);
        assertNull(manager.Create("freezer", "not an address", "THERMO"));

        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notified);
        byte[] label = "C1".getBytes(StandardCharsets.UTF_8);
        notified.setValue(new byte[]{(byte) 0xD7, 0x00, label[0], label[1]}); // 215 tenths of a degree, then "C1"
        sensor.onCharacteristicChanged(null, notified);

        assertEquals(21.5, Double.parseDouble(MclEngineProxy.GetNamedVariable("IOTS_FRIDGE_TEMP")), 0.001);
        assertEquals("C1", MclEngineProxy.GetNamedVariable("IOTS_FRIDGE_LABEL"));
        assertNull(MclEngineProxy.GetNamedVariable("IOTS_FREEZER_TEMP"));
    }
}
