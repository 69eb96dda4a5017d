package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import gt7510.MeterKeySalt;
import jp.welvovan.karte.presentation.ui.devices.gt7510.ble.ComDef;

/**
 * Stands in for an Arkray GT-7510 (model "7510B") or Sanwa Aqua glucose meter over Bluetooth LE: its serial number,
 * the challenge and key check of its security characteristic, and its command characteristic answering the app's
 * session (SYN, ENQ, R|, e|, the memory read "SSSSCCCC|" answered a record a notification, or NAK when it holds none
 * of them, D|, T|, B|) with the readings a run or test gives it. After its information frame it waits for the app's
 * answer: A1 (nothing to read) ends the link, and without one the information ends with EOT. It answers on the main
 * thread, after the app's call has returned.
 */
public final class Gt7510Meter {
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte[] CHALLENGE = "0123456789abcdef".getBytes();

    private final String model;
    private final String serial;
    private final int[][] readings;
    private boolean ending;
    /** Ends the information with EOT unless the app answers it first (real time: the app polls its writes every 500 ms). */
    private java.util.Timer infoEnd;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** A meter of [model] holding readings {sequence no, glucose mg/dL, year, month, day, hour, minute, timing}. */
    public Gt7510Meter(String model, String serial, int[]... readings) {
        this.model = model;
        this.serial = serial;
        this.readings = readings;
    }

    public BluetoothGattService[] services() {
        BluetoothGattService info = new BluetoothGattService(ComDef.INSTANCE.getDEVICE_INFO_SERVICE(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serialNo = characteristic(info, ComDef.INSTANCE.getDEVICE_INFO_CHARACTERISTIC());
        serialNo.setValue(serial.getBytes());
        BluetoothGattService custom = new BluetoothGattService(ComDef.INSTANCE.getCUSTOM_SERVICE(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(custom, ComDef.INSTANCE.getSECURITY_CHARACTERISTIC());
        characteristic(custom, ComDef.INSTANCE.getCOMMAND_CHARACTERISTIC());
        return new BluetoothGattService[]{info, custom};
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, java.util.UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(ComDef.INSTANCE.getCLIENT_CONFIG_DESCRIPTOR(),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    /** The app's GATT callback, with this meter answering what the app writes. */
    public BluetoothGattCallback attach(BluetoothGattCallback app) {
        return new BluetoothGattCallback() {
            private boolean linked;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // only a change of the link calls back: disconnecting a link that is down does not
                if (linked == (newState == BluetoothProfile.STATE_CONNECTED)) return;
                linked = !linked;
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
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
                onCharacteristicRead(gatt, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                // Android calls BluetoothGattCallback on a binder thread; here every answer, the
                // read included, is posted to the main looper and reaches the app only once that
                // looper runs it.
                main.post(() -> app.onCharacteristicRead(gatt, c, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(gatt, c, status);
                byte[] frame = c.getValue();
                if (infoEnd != null) infoEnd.cancel();
                if (frame[0] == (byte) 0xA1) {
                    main.post(gatt::disconnect);
                    return;
                }
                for (byte[] answer : answer(c.getUuid().equals(ComDef.INSTANCE.getSECURITY_CHARACTERISTIC()), frame)) {
                    send(gatt, c, answer);
                }
                if (frame[0] == 0x16) {
                    infoEnd = new java.util.Timer();
                    infoEnd.schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            send(gatt, c, new byte[]{0x04});
                        }
                    }, 1500);
                }
            }

            private void send(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] answer) {
                main.post(() -> {
                    c.setValue(answer);
                    app.onCharacteristicChanged(gatt, c);
                });
            }
        };
    }

    private byte[][] answer(boolean security, byte[] frame) {
        String text = new String(frame);
        if (security) {
            if (frame[0] == 0x50) {
                byte[] out = new byte[18];
                out[0] = 0x50;
                System.arraycopy(CHALLENGE, 0, out, 2, 16);
                return new byte[][]{out};
            }
            boolean ok = Arrays.equals(Arrays.copyOfRange(frame, 1, frame.length), authCode());
            return new byte[][]{{0x01, 0x52, (byte) (ok ? 0 : 1)}};
        } else if (frame[0] == 0x16) {
            int last = readings.length == 0 ? 0 : readings[readings.length - 1][0];
            return new byte[][]{frame(String.format("%s|%s|%04X|%04X|%04X|", model, serial, readings.length, last, 0))};
        } else if (frame.length == 9) {
            int first = Integer.parseInt(text.substring(0, 4), 16);
            int count = Integer.parseInt(text.substring(4, 8), 16);
            java.util.List<byte[]> out = new java.util.ArrayList<>();
            for (int[] r : readings) {
                if (r[0] >= first && r[0] < first + count) {
                    out.add(String.format("D|%04X%02X%02X%02d%02d%02d%02d%02d00%d 00\r\n", r[0], r[1] & 0xff, r[1] >> 8,
                            r[6], r[5], r[4], r[3], r[2] % 100, r[7]).getBytes());
                }
            }
            if (out.isEmpty()) {
                return new byte[][]{{NAK}};
            }
            out.set(out.size() - 1, frame(new String(out.get(out.size() - 1))));
            return out.toArray(new byte[0][]);
        } else if (text.equals("B|")) {
            ending = true;
        } else if (text.equals("D|") && !ending) {
            return new byte[][]{frame("20261214")};
        } else if (text.equals("T|")) {
            return new byte[][]{frame("0930")};
        }
        return new byte[][]{{ACK}};
    }

    private static byte[] frame(String text) {
        byte[] out = Arrays.copyOf(text.getBytes(), text.length() + 1);
        out[text.length()] = ACK;
        return out;
    }

    /** HMAC-SHA256 of "7510-serial" and the challenge, keyed by SHA-256 of "7510-serial" and the salt. */
    private byte[] authCode() {
        try {
            byte[] id = ("7510-" + serial).getBytes();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(id);
            digest.update(MeterKeySalt.bytes());
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(digest.digest(), "HmacSHA256"));
            mac.update(id);
            return mac.doFinal(CHALLENGE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
