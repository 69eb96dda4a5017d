package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import arklaysupport.BaseActivity;
import arklaysupport.CryptoHelper;

/**
 * Stands in for an Arkray GT-1830 (or Sanwa Neo) glucose meter over Bluetooth LE: its one service and
 * characteristic, pairing with the PIN it shows (it answers with its own and the phone's address, then
 * B3 ACK, or NAK for a wrong PIN), and its memory read "LLLLOOOO|" (count and offset, 4 hex digits each):
 * a line "D|record" for each reading a run or test gives it, then the number left, ACK; all in 20-byte
 * notifications ciphered by the app's CryptoHelper.
 */
public final class Gt1830Meter {
    private static final String SLAVE = "0011223344AA";
    private static final String MASTER = "665544332211";

    private final String pin;
    private final int[][] readings;

    /** A meter showing [pin] and holding readings {sequence no, glucose mg/dL, year, month, day, hour, minute}. */
    public Gt1830Meter(String pin, int[]... readings) {
        this.pin = pin;
        this.readings = readings;
    }

    public BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(BaseActivity.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(BaseActivity.CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(BaseActivity.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(c);
        return service;
    }

    /** The app's GATT callback, with this meter answering what the app writes. */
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
                CryptoHelper crypto = new CryptoHelper();
                byte[] frame = crypto.decrypt(c.getValue());
                if (frame[0] != (byte) 0xB0 && frame[0] != (byte) 0xB2) {
                    crypto.setAddresses(colons(MASTER), colons(SLAVE));
                    frame = crypto.decrypt(c.getValue());
                }
                byte[] answer = answer(frame);
                for (int i = 0; i < answer.length; i += 20) {
                    c.setValue(crypto.encrypt(Arrays.copyOfRange(answer, i, Math.min(answer.length, i + 20))));
                    app.onCharacteristicChanged(gatt, c);
                }
            }
        };
    }

    private byte[] answer(byte[] frame) {
        String text = new String(frame, 1, frame.length - 2);
        if (frame[0] == (byte) 0xB0 || frame[0] == (byte) 0xB2) {
            if (!text.equals(pin)) {
                return new byte[]{0x15};
            }
            return frame[0] == (byte) 0xB2 ? new byte[]{(byte) 0xB3, 0x06} : ("\u0001" + SLAVE + MASTER + "\u0006").getBytes();
        }
        int count = Integer.parseInt(new String(frame, 0, 4), 16);
        int offset = Integer.parseInt(new String(frame, 4, 4), 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int end = Math.min(readings.length, offset + count);
        for (int i = offset; i < end; i++) {
            int[] r = readings[i];
            out.writeBytes(String.format("D|%04X%02X%02X%02d%02d%02d%02d%02d0010\r\n", r[0], r[1] & 0xff, r[1] >> 8,
                    r[6], r[5], r[4], r[3], r[2] % 100).getBytes());
        }
        byte[] tail = String.format("%04X\r\n\u0006", readings.length - end).getBytes();
        out.write(tail, 0, tail.length);
        return out.toByteArray();
    }

    private static String colons(String address) {
        return address.replaceAll("(..)(?!$)", "$1:");
    }
}
