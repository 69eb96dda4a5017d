// Stands in for an Elecom HCM-AS01 blood-pressure monitor over Bluetooth LE: the one service and
// characteristic of the SDK stand-in (com.calrovia.ble.BleManager), its users ("U:1,2"), binding a user
// ("OK:" with its id, password and firmware version), and its memory read: a "D:" line for each reading a run or test gives it, then "E",
// and the monitor disconnects.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.calrovia.ble.BleManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ElecomMonitor {
    public static final String NAME = BleManager.MONITOR_PREFIX + "AS01";
    private final List<String> readings = new ArrayList<>();

    /** A reading: "yyyy-MM-dd HH:mm:ss" and its pressures and pulse. */
    public ElecomMonitor reading(String date, int systolic, int diastolic, int pulse) {
        readings.add("D:" + date + "," + systolic + "," + diastolic + "," + pulse);
        return this;
    }

    public BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(BleManager.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(BleManager.DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(BleManager.CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return service;
    }

    /** The app's GATT callback, with this monitor answering what the app writes. */
    public BluetoothGattCallback attach(BluetoothGattCallback app) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(gatt, c, status);
                String frame = new String(c.getValue(), StandardCharsets.UTF_8);
                List<String> answer = new ArrayList<>();
                if (frame.equals("P")) {
                    answer.add("U:1,2");
                } else if (frame.startsWith("B:")) {
                    answer.add("OK:HCM" + frame.substring(2) + ",0000,1.0");
                } else if (frame.startsWith("R:")) {
                    answer.addAll(readings);
                    answer.add("E");
                }
                // Each answer reaches the app inside the write callback, before it returns, and
                // they all go through the one characteristic, whose value each answer overwrites,
                // so an app that keeps that object sees only the last answer; a device's
                // notifications come later, each in its own callback.
                for (String a : answer) {
                    c.setValue(a.getBytes(StandardCharsets.UTF_8));
                    app.onCharacteristicChanged(gatt, c);
                }
            }
        };
    }
}
