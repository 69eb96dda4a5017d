// Stands in for the Calrovia BLE SDK's manager (Elecom HCM-AS01), which cannot be had here: only what
// devices/elecom calls, on Android's Bluetooth calls. Its frames (text, on one characteristic) are those
// the stand-in monitor answers: "P" asks for the users ("U:1,2"), "B:n" binds user n ("OK:id,password,firmware"), "R:n"
// reads user n's memory ("D:yyyy-MM-dd HH:mm:ss,sys,dia,pulse" each, then "E").
package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.DeviceUserInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ManagerStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    public static final UUID SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The name prefix a blood-pressure monitor advertises. */
    public static final String MONITOR_PREFIX = "HCM-";

    private static final BleManager INSTANCE = new BleManager();

    private Context context;
    private volatile ManagerStatus status = ManagerStatus.FREE;
    private final Map<String, Integer> users = new HashMap<>();
    private ScanCallback scan;
    private BluetoothGatt gatt;
    private LsDeviceInfo measureDevice;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Monitor search: each monitor found once. */
    public abstract static class SearchCallback {
        public abstract void onSearchResults(LsDeviceInfo device);
    }

    /** Pairing: the monitor's users, then the result (0 when paired). */
    public abstract static class PairCallback {
        public void onDiscoverUserInfo(String macAddress, List<Object> users) {
        }

        public abstract void onPairResults(LsDeviceInfo device, int status);
    }

    /** Data receiving: each reading, and the connection state. */
    public abstract static class ReceiveCallback {
        public abstract void onReceiveBloodPressureData(BloodPressureData data);

        public void onConnectStateChanged(String macAddress, DeviceConnectState state) {
        }
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isInitialized() {
        return context != null;
    }

    public ManagerStatus getStatus() {
        return status;
    }

    public boolean isBluetoothAvailable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Starts a search from FREE with Bluetooth on; otherwise nothing happens. */
    public synchronized void searchDevices(List<DeviceType> types, BroadcastType broadcastType, SearchCallback callback) {
        if (!isInitialized() || status != ManagerStatus.FREE || !isBluetoothAvailable()) {
            return;
        }
        status = ManagerStatus.DEVICE_SEARCH;
        scan = new ScanCallback() {
            private final List<String> found = new ArrayList<>();

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                String name = device.getName();
                if (name == null || !name.startsWith(MONITOR_PREFIX) || !types.contains(DeviceType.SPHYGMOMANOMETER)
                        || found.contains(device.getAddress())) {
                    return;
                }
                found.add(device.getAddress());
                LsDeviceInfo info = new LsDeviceInfo();
                info.macAddress = device.getAddress();
                info.deviceName = name;
                info.deviceType = DeviceType.SPHYGMOMANOMETER.name();
                info.broadcastID = device.getAddress().replace(":", "");
                info.protocolType = "STANDARD";
                callback.onSearchResults(info);
            }
        };
        adapter().getBluetoothLeScanner().startScan(scan);
    }

    public synchronized void stopSearch() {
        if (scan != null) {
            adapter().getBluetoothLeScanner().stopScan(scan);
            scan = null;
        }
        if (status == ManagerStatus.DEVICE_SEARCH) {
            status = ManagerStatus.FREE;
        }
    }

    /** Connects to [device]: the users it reports go to the callback, and a bound user completes the pairing. */
    public synchronized void pairDevice(LsDeviceInfo device, PairCallback callback) {
        stopSearch();
        status = ManagerStatus.DEVICE_PAIR;
        connect(device.macAddress, "P", (frame, g) -> {
            if (frame.startsWith("U:")) {
                List<Object> list = new ArrayList<>();
                for (String n : frame.substring(2).split(",")) {
                    list.add(new DeviceUserInfo(Integer.parseInt(n), null));
                }
                callback.onDiscoverUserInfo(device.macAddress, list);
            } else if (frame.startsWith("OK:")) {
                String[] v = frame.substring(3).split(",");
                device.deviceId = v[0];
                device.password = v[1];
                device.firmwareVersion = v[2];
                close(ManagerStatus.FREE);
                callback.onPairResults(device, 0);
            }
        }, () -> {
            if (status == ManagerStatus.DEVICE_PAIR) {
                close(ManagerStatus.FREE);
                callback.onPairResults(device, -1);
            }
        });
    }

    public synchronized void cancelPairing(LsDeviceInfo device) {
        close(ManagerStatus.FREE);
    }

    /** Binds user [userNumber] to the monitor at [macAddress]; during pairing, the monitor is told. */
    public synchronized void bindDeviceUser(int userNumber, String macAddress, String userName) {
        users.put(macAddress, userNumber);
        if (status == ManagerStatus.DEVICE_PAIR && gatt != null) {
            write(gatt, "B:" + userNumber);
        }
    }

    public synchronized void setMeasureDevice(LsDeviceInfo device) {
        measureDevice = device;
    }

    /** Reads the bound user's readings from the measure device, then reports the disconnection. */
    public synchronized void startDataReceive(ReceiveCallback callback) {
        if (!isInitialized() || status != ManagerStatus.FREE || measureDevice == null) {
            return;
        }
        status = ManagerStatus.DATA_RECEIVE;
        String mac = measureDevice.macAddress;
        Integer user = users.get(mac);
        connect(mac, "R:" + (user == null ? 1 : user), (frame, g) -> {
            if (frame.startsWith("D:")) {
                String[] v = frame.substring(2).split(",");
                BloodPressureData data = new BloodPressureData();
                data.deviceId = measureDevice.deviceId;
                data.broadcastId = measureDevice.broadcastID;
                data.date = v[0];
                data.systolic = Float.parseFloat(v[1]);
                data.diastolic = Float.parseFloat(v[2]);
                data.pulseRate = Float.parseFloat(v[3]);
                data.userId = user == null ? 1 : user;
                data.unit = "mmHg";
                callback.onReceiveBloodPressureData(data);
            } else if (frame.equals("E")) {
                g.disconnect();
            }
        }, () -> callback.onConnectStateChanged(mac, DeviceConnectState.DISCONNECTED));
    }

    public synchronized void stopDataReceive() {
        close(ManagerStatus.FREE);
    }

    private interface Frames {
        void on(String frame, BluetoothGatt gatt);
    }

    private void connect(String mac, String first, Frames frames, Runnable disconnected) {
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int s, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    disconnected.run();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int s) {
                BluetoothGattCharacteristic c = g.getService(SERVICE).getCharacteristic(DATA);
                g.setCharacteristicNotification(c, true);
                BluetoothGattDescriptor d = c.getDescriptor(CONFIG);
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(d);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) {
                write(g, first);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                frames.on(new String(c.getValue(), StandardCharsets.UTF_8), g);
            }
        });
    }

    private static void write(BluetoothGatt g, String frame) {
        BluetoothGattCharacteristic c = g.getService(SERVICE).getCharacteristic(DATA);
        c.setValue(frame.getBytes(StandardCharsets.UTF_8));
        g.writeCharacteristic(c);
    }

    private void close(ManagerStatus next) {
        BluetoothGatt g = gatt;
        gatt = null;
        status = next;
        if (g != null) {
            g.close();
        }
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
