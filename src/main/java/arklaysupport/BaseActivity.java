/*
 * Runs the meter's BLE exchange. startBle scans until a device whose name starts with deviceName()
 * appears, then connects. gattCallback discovers the service, enables notifications on its single
 * characteristic and, once the descriptor is written, calls receiveCallback.onReady on the UI
 * thread; every notification then reaches receiveCallback.onReceive, also on the UI thread. A
 * screen installs its Receiver first, either the pairing one that pair builds or one from
 * recordsReceiver, and send writes requests to the same characteristic. closeBle ends the scan and
 * the connection, and onDestroy calls it as well.
 */
package arklaysupport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.UnaryOperator;

import jp.welvovan.karte.R;

/**
 * Base of the Arkray GT-1830 screens (and, through bluetooth.BaseDeviceActivity, the Sanwa ones): finds
 * the meter by its Bluetooth name, connects, turns on its notifications and hands what it sends to the
 * screen's receive callback; keeps the paired addresses in the screen's preferences.
 */
public class BaseActivity extends AppCompatActivity {

    public static final UUID SERVICE_UUID = UUID.fromString("040F9E5C-A38E-4F10-B44C-71C3E8B5477B");
    public static final UUID CHAR_UUID = UUID.fromString("DE5AC50D-7031-4BA4-BDB8-9A4F204B1507");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** What a screen does with the meter once it listens, and with each thing it sends. */
    public interface Receiver {
        void onReady();

        void onReceive(byte[] data);
    }

    /**
     * Both GATT callbacks invoke it through runOnUiThread; setting a new one sends all later
     * packets to it.
     */
    public Receiver receiveCallback;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    private BluetoothLeScanner scanner;
    /**
     * Non-null only while a scan runs; the scan-result handler and closeBle both clear it when the
     * scan stops.
     */
    private ScanCallback scanCallback;

    /** The preferences that hold the paired addresses. */
    protected String prefsName() {
        return "ArklayData";
    }

    /** The Bluetooth name the meter shows. */
    protected String deviceName() {
        return "GT-1830";
    }

    public void setReceiveCallback(Receiver callback) {
        receiveCallback = callback;
    }

    public boolean isPaired() {
        // Paired means a slaveBD address is stored; masterBD is not checked.
        return getSharedPreferences(prefsName(), MODE_PRIVATE).getString("slaveBD", null) != null;
    }

    public void setBluetoothDevice(String slaveBD, String masterBD) {
        getSharedPreferences(prefsName(), MODE_PRIVATE).edit().putString("slaveBD", slaveBD).putString("masterBD", masterBD).apply();
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** Looks for the meter and connects to it; false (with a message) when Bluetooth is off. */
    public boolean startBle() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With no adapter or with Bluetooth off, no scan starts and the caller gets false, which
        // ArklayStartClickListener stores as receiving.
        if (adapter == null || !adapter.isEnabled()) {
            showMessage(R.string.arklay_bluetooth_off);
            return false;
        }
        scanner = adapter.getBluetoothLeScanner();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                // The identity check drops results that arrive after this scan was stopped or
                // replaced; unnamed devices never match.
                if (scanCallback == this && device.getName() != null && device.getName().startsWith(deviceName())) {
                    scanner.stopScan(this);
                    scanCallback = null;
                    gatt = device.connectGatt(getApplicationContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                }
            }
        };
        scanner.startScan(scanCallback);
        return true;
    }

    public void send(byte[] data) {
        characteristic.setValue(data);
        // Precondition: onReady has run, because characteristic is set only during service
        // discovery.
        gatt.writeCharacteristic(characteristic);
    }

    public void closeBle() {
        // Each step is skipped once done, so a second closeBle (from the end button and then
        // onDestroy, for example) does nothing.
        if (scanCallback != null) {
            scanner.stopScan(scanCallback);
            scanCallback = null;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Pairs with the PIN the meter shows: the first packet asks for pairing, the meter answers with
     * its own and this phone's address, which are kept; the second confirms and the meter answers
     * B3 ... ACK. A NAK means a wrong PIN. Then [next] is opened.
     */
    public void pair(Function<Boolean, byte[]> packet, Class<?> next) {
        setReceiveCallback(new Receiver() {
            private final ByteArrayOutputStream answer = new ByteArrayOutputStream();

            @Override
            public void onReady() {
                // true builds the pairing request; false builds the confirmation sent after the
                // addresses arrive.
                send(packet.apply(true));
            }

            @Override
            public void onReceive(byte[] data) {
                // Packets are decrypted one at a time and collected in answer until one ends in
                // ACK or NAK.
                byte[] dec = new CryptoHelper().decrypt(data);
                answer.write(dec, 0, dec.length);
                byte last = dec[dec.length - 1];
                // 0x15 is NAK: the session closes, and the screen stays open for another PIN.
                if (last == 0x15) {
                    closeBle();
                    showMessage(R.string.arklay_check_password);
                } else if (last == 0x06) {
                    byte[] all = answer.toByteArray();
                    answer.reset();
                    // An answer starting with 0xB3 is the confirmation's; any other complete
                    // answer is taken as the address reply.
                    if (all[0] == (byte) 0xB3) {
                        closeBle();
                        startActivity(new Intent(BaseActivity.this, next));
                        finish();
                    } else {
                        // After its first byte the answer holds two 12-byte fields: bytes 1 to 12
                        // are stored as slaveBD and bytes 13 to 24 as masterBD.
                        setBluetoothDevice(new String(all, 1, 12), new String(all, 13, 12));
                        send(packet.apply(false));
                    }
                }
            }
        });
        // The Receiver is set before scanning, so the onReady that follows the descriptor write
        // already sends the pairing request.
        startBle();
    }

    /**
     * Reads the meter's memory page by page: [request] asks for the records after the ones read so
     * far; the meter answers with one record a line ("x|record") and a last line with the number of
     * records it still holds (4 hex digits), then ACK. [parse] takes each answer; [done] follows the
     * last one.
     */
    public Receiver recordsReceiver(IntFunction<byte[]> request, UnaryOperator<byte[]> decrypt, Consumer<byte[]> parse, Runnable done) {
        return new Receiver() {
            private final ByteArrayOutputStream answer = new ByteArrayOutputStream();
            private int read = 0;

            @Override
            public void onReady() {
                send(request.apply(read));
            }

            @Override
            public void onReceive(byte[] data) {
                byte[] dec = decrypt.apply(data);
                answer.write(dec, 0, dec.length);
                // Packets are only buffered until one ends in ACK.
                if (dec[dec.length - 1] != 0x06) {
                    return;
                }
                byte[] all = answer.toByteArray();
                answer.reset();
                // The ACK byte is dropped; parse gets the records and the count line together.
                byte[] records = java.util.Arrays.copyOf(all, all.length - 1);
                parse.accept(records);
                // For example, "a|1\r\nb|2\r\n0003" gives three lines: read grows by 2, and the
                // count of 3 asks for another page; a count of 0000 closes the session and runs
                // done.
                String[] lines = new String(records).split("\r\n");
                read += lines.length - 1;
                if (Integer.parseInt(lines[lines.length - 1].trim(), 16) > 0) {
                    send(request.apply(read));
                } else {
                    closeBle();
                    done.run();
                }
            }
        };
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = g;
                g.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            // A failed discovery or a missing service leaves the session idle, and onReady is
            // never called.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            characteristic = service.getCharacteristic(CHAR_UUID);
            // The descriptor is written only if notifications could be routed locally; the result
            // of that write triggers onReady.
            if (g.setCharacteristicNotification(characteristic, true)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // A failed descriptor write never calls onReady, so nothing is sent.
            if (status == BluetoothGatt.GATT_SUCCESS && receiveCallback != null) {
                runOnUiThread(receiveCallback::onReady);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Null or empty values are dropped, so the receivers' last-byte checks always have a
            // byte to read.
            byte[] data = c.getValue();
            if (data != null && data.length > 0 && receiveCallback != null) {
                runOnUiThread(() -> receiveCallback.onReceive(data));
            }
        }
    };

    @Override
    protected void onDestroy() {
        closeBle();
        super.onDestroy();
    }
}
