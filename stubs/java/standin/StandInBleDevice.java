// Stands in for the Bluetooth LE monitors of the A&D and Omron screens (A&D UA-651BLE, UC-352BLE scale,
// UW-302BLE wristband, Omron HEM-9200T): it offers the standard measurement service (the wristband: its
// own service with a command characteristic) and, once the app is connected, indicates the readings a
// run or test gave it (the wristband: one record, of steps, blood pressure or weight, for each read
// command the app writes), then disconnects as the device does after sending its memory.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class StandInBleDevice {
    public final String name;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic measurement;
    private final List<byte[]> readings = new ArrayList<>();
    /** The wristband's command characteristic, where the app writes the read command. */
    private BluetoothGattCharacteristic command;

    private StandInBleDevice(String name, String service, String measurement) {
        this(name, service, measurement, BluetoothGattCharacteristic.PROPERTY_INDICATE);
    }

    private StandInBleDevice(String name, String service, String measurement, int properties) {
        this.name = name;
        this.service = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        this.measurement = new BluetoothGattCharacteristic(uuid(measurement), properties, 0);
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

    /** The wristband: records are notified on its data characteristic; the read command is written to the other. */
    public static StandInBleDevice wristband() {
        StandInBleDevice d = new StandInBleDevice("A&D_UW-302_0001", wristbandUuid(0), wristbandUuid(2), BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        d.command = new BluetoothGattCharacteristic(uuid(wristbandUuid(1)),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        d.service.addCharacteristic(d.command);
        return d;
    }

    /**
     * A wristband activity record: kind 1 and two header bytes, then one 12-byte entry: the time as a 32-bit
     * word (year - 2005 split into its low 3 bits at the top and high 3 bits at the bottom, then month - 1,
     * day, hour, minute, second), steps at byte 5 and energy in tenths of kcal at byte 8.
     */
    public StandInBleDevice steps(int steps, double kcal, Calendar at) {
        int year = at.get(Calendar.YEAR) - 2005;
        long word = ((long) (year & 7) << 29) | ((long) at.get(Calendar.MONTH) << 25) | (at.get(Calendar.DAY_OF_MONTH) << 20)
                | (at.get(Calendar.HOUR_OF_DAY) << 15) | (at.get(Calendar.MINUTE) << 9) | (at.get(Calendar.SECOND) << 3) | (year >> 3);
        byte[] v = new byte[15];
        v[0] = 1;
        for (int i = 0; i < 4; i++) v[3 + i] = (byte) (word >> (24 - 8 * i));
        v[3 + 5] = (byte) steps;
        v[3 + 8] = (byte) Math.round(kcal * 10);
        readings.add(v);
        return this;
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
        return add(v, 2, 93);
    }

    /** A weight reading (0.005 kg units) with its time (flags 0x02). */
    public StandInBleDevice weight(double kg, Calendar at) {
        byte[] v = new byte[10];
        v[0] = 0x02;
        put16(v, 1, (int) Math.round(kg / 0.005));
        time(v, 3, at);
        return add(v, 3, 95);
    }

    /** A reading; the wristband holds it as a record of [kind] with the reading at [at] and a status byte after it. */
    private StandInBleDevice add(byte[] v, int kind, int at) {
        if (command != null) {
            byte[] record = new byte[at + v.length + 1];
            record[0] = (byte) kind;
            System.arraycopy(v, 0, record, at, v.length);
            v = record;
        }
        readings.add(v);
        return this;
    }

    public BluetoothGattService service() {
        return service;
    }

    /** Plays the device to the app's connection: connected, readings indicated (the wristband's as the app asks for them), disconnected. */
    @SuppressWarnings("deprecation")
    public void sendTo(BluetoothGatt gatt, BluetoothGattCallback callback) {
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The readings go out whether or not the app has written the 2902 descriptor, where a real
        // peripheral sends indications or notifications only after the client has enabled them
        // there.
        for (byte[] reading : readings) {
            // This loop does not wait, so the wristband's next record goes out only if the app
            // wrote the read command while handling the previous event; a real device answers
            // whenever the command arrives, while here the loop stops at the first one missing.
            if (command != null && !Arrays.equals(command.getValue(), new byte[]{3, 1, 88, 1})) break;
            if (command != null) command.setValue(new byte[0]);
            measurement.setValue(reading);
            callback.onCharacteristicChanged(gatt, measurement);
        }
        // Connect, readings and disconnect all happen within this one call, on the caller's
        // thread, where Android calls back on its own binder thread as each link event comes.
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

    private static String wristbandUuid(int characteristic) {
        return "233bf00" + characteristic + "-5a34-1b6d-975c-000d5690abe4";
    }

    private static UUID uuid(String shortId) {
        if (shortId.length() > 4) return UUID.fromString(shortId);
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
