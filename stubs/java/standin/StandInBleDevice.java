// Stands in for the Bluetooth LE monitors of the A&D and Omron screens (A&D UA-651BLE, UC-352BLE scale,
// Omron HEM-9200T): it offers the standard measurement service and, once the app is connected,
// indicates the readings a run or test gave it, then disconnects as the device does after sending
// its memory.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class StandInBleDevice {
    public final String name;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic measurement;
    private final List<byte[]> readings = new ArrayList<>();

    private StandInBleDevice(String name, String service, String measurement) {
        this.name = name;
        this.service = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        this.measurement = new BluetoothGattCharacteristic(uuid(measurement), BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        this.measurement.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        this.service.addCharacteristic(this.measurement);
    }

    public static StandInBleDevice bloodPressureMonitor() {
        return new StandInBleDevice("A&D_UA-651_0001", "1810", "2a35");
    }

    public static StandInBleDevice omronMonitor() {
        return new StandInBleDevice("BLEsmart_00000116", "1810", "2a35");
    }

    public static StandInBleDevice scale() {
        return new StandInBleDevice("A&D_UC-352_0001", "181d", "2a9d");
    }

    /** A blood pressure reading with its time and pulse (flags 0x06, values as SFLOAT). */
    public StandInBleDevice bloodPressure(int systolic, int diastolic, int pulse, Calendar at) {
        byte[] v = new byte[16];
        v[0] = 0x06;
        put16(v, 1, systolic);
        put16(v, 3, diastolic);
        put16(v, 5, (systolic + 2 * diastolic) / 3);
        time(v, 7, at);
        put16(v, 14, pulse);
        readings.add(v);
        return this;
    }

    /** A weight reading (0.005 kg units) with its time (flags 0x02). */
    public StandInBleDevice weight(double kg, Calendar at) {
        byte[] v = new byte[10];
        v[0] = 0x02;
        put16(v, 1, (int) Math.round(kg / 0.005));
        time(v, 3, at);
        readings.add(v);
        return this;
    }

    public BluetoothGattService service() {
        return service;
    }

    /** Plays the device to the app's connection: connected, readings indicated, disconnected. */
    @SuppressWarnings("deprecation")
    public void sendTo(BluetoothGatt gatt, BluetoothGattCallback callback) {
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        for (byte[] reading : readings) {
            measurement.setValue(reading);
            callback.onCharacteristicChanged(gatt, measurement);
        }
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    private static void time(byte[] v, int at, Calendar c) {
        put16(v, at, c.get(Calendar.YEAR));
        v[at + 2] = (byte) (c.get(Calendar.MONTH) + 1);
        v[at + 3] = (byte) c.get(Calendar.DAY_OF_MONTH);
        v[at + 4] = (byte) c.get(Calendar.HOUR_OF_DAY);
        v[at + 5] = (byte) c.get(Calendar.MINUTE);
        v[at + 6] = (byte) c.get(Calendar.SECOND);
    }

    private static void put16(byte[] v, int at, int value) {
        v[at] = (byte) value;
        v[at + 1] = (byte) (value >> 8);
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
