/*
 * Runs the password pairing screen. A tap on the pair button with a non-empty password scans over
 * BLE for a device with one fixed name, connects over GATT, turns on notifications for the
 * matching characteristic and writes an encrypted password frame. Replies arrive as notifications;
 * they are decrypted and gathered in the inherited `_byteBuff` until a chunk ends in 0x06 or 0x15.
 * A complete frame either stores two 12-byte strings through `setBluetoothDevice` or, once those
 * exist, ends pairing and opens `DataReciveActivity`. The scanner, callbacks, `_gatt`,
 * `_characteristic` and the buffer are base-class fields that the callbacks keep overwriting.
 */
package jp.welvovan.karte.devices.arklay;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

import jp.welvovan.karte.R;

public class PairingActivity extends ArklayBaseActivity {

    protected ImageButton _paireButton ;
    protected ImageButton _cancelButton ;
    protected EditText _passwordText ;
    protected ImageButton _tutrialButton ;

    protected ImageView _animeView ;
    protected AnimationDrawable _anim ;
    /**
     * Built on the thread that creates the activity, so the runnables that GATT callbacks post
     * here (toasts, dialogs, resend timer, teardown) run on that thread.
     */
    protected Handler _handler = new Handler() ;

    /**
     * Set true by any incoming notification, which stops the timed password resend. `startPairing`
     * clears it so each new attempt resends again.
     */
    protected boolean _didSendPass = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arklay_pairing);

        // The sending animation starts on a pair tap and stops on an unexpected disconnect or an
        // authentication failure.
        _animeView = findViewById(R.id.imageView4) ;
        _animeView.setBackgroundResource(R.drawable.sendding_anim);
        _anim = (AnimationDrawable) _animeView.getBackground();

        _passwordText = findViewById(R.id.textView2) ;
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Only the ACTION_DOWN of Enter is consumed, to hide the keyboard. The matching key-up and
        // all other keys go on to the EditText as usual.
        _passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        inputMethodManager.hideSoftInputFromWindow(_passwordText.getWindowToken(), 0);
                        consumed = true;
                    }
                }
                return consumed;
            }
        });

        _paireButton = findViewById(R.id.imageButton2) ;
        _paireButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {

                inputMethodManager.hideSoftInputFromWindow(_passwordText.getWindowToken(), 0);

                // Only a non-empty password reaches `startPairing`. `sendPass` later reads the
                // same text and relies on it being there.
                if (_passwordText.getText() != null && _passwordText.getText().length() > 0) {

                    _anim.start() ;
                    startPairing() ;

                } else {

                    Toast toast = Toast.makeText(PairingActivity.this, "パスワードを入力してください", Toast.LENGTH_SHORT) ;
                    toast.setGravity(Gravity.CENTER, 0, 0) ;
                    toast.show() ;
                }
            }
        });

        _cancelButton = findViewById(R.id.imageButton3) ;
        _cancelButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {

                inputMethodManager.hideSoftInputFromWindow(_passwordText.getWindowToken(), 0);

                // Closes any connection through the base class before leaving, so a pending scan
                // or connect is not left attached to a finished activity.
                closeBLE(_gatt);
                PairingActivity.this.finish();
            }
        });

        _tutrialButton = findViewById(R.id.imageButton4) ;
        _tutrialButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {

                inputMethodManager.hideSoftInputFromWindow(_passwordText.getWindowToken(), 0);

                goTutrial();
            }
        });
    }

    /**
     * On API 21+ this uses the BluetoothLeScanner API, otherwise the older adapter LE scan. The
     * API 21+ callback is rebuilt on each attempt; the older one is created once and reused until
     * it is nulled after pairing.
     */
    protected void startPairing() {

        // Runs the base-class BLE setup again on every attempt, before the scanner or adapter
        // fields below are used.
        initBLE();
        _didSendPass = false ;

        if (Build.VERSION.SDK_INT >= 21) {

            // Stops the previous attempt's scan before building a new callback, so two callbacks
            // never both report results.
            if (_callback != null) {
                _bleScanner.stopScan(_callback);
                _callback = null;
            }

            if (_callback == null) {

                _callback = new ScanCallback() {

                    // Blocks a second connect when several results for the device arrive before
                    // `stopScan` takes effect. Because the callback is rebuilt on each attempt,
                    // the flag starts false each time.
                    private boolean isFind = false;

                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {

                        // Locks on the activity so results delivered at the same time check and
                        // set `isFind` one after another.
                        synchronized (PairingActivity.this) {

                            super.onScanResult(callbackType, result);

                            if (result != null && result.getDevice() != null) {

                                BluetoothDevice device = result.getDevice();
                                // Matches on the advertised name only; devices without a name are
                                // skipped by the null check.
                                if (device != null && device.getName() != null && device.getName().equals("GT-1830")) {
                                    if (!isFind) {
                                        isFind = true;
                                        PairingActivity.this._bleScanner.stopScan(PairingActivity.this._callback);
                                        PairingActivity.this.connectDevice(device);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {

                        super.onBatchScanResults(results);
                    }

                    @Override
                    public void onScanFailed(int errorCode) {

                        super.onScanFailed(errorCode);
                    }
                };
            }

            _bleScanner.startScan(_callback);

        } else {


            if (_leCallback == null) {

                _leCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                        // devices may advertise without a name
                        if ("GT-1830".equals(device.getName())) {
                            // This path has no found flag, so it relies on `stopLeScan` to stop
                            // further matches.
                            PairingActivity.this._bleAdapter.stopLeScan(PairingActivity.this._leCallback);
                            PairingActivity.this.connectDevice(device);
                        }
                    }
                };
            }

            _bleAdapter.startLeScan(_leCallback) ;
        }
    }

    protected void connectDevice(BluetoothDevice device) {

        // Kept so that `gattReconnect` can connect to the same device again.
        _device = device;

        BluetoothGattCallback callback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

                super.onConnectionStateChange(gatt, status, newState);

                // On connect, the gatt is stored before `discoverService`, which reads `_gatt`.
                if (newState == BluetoothProfile.STATE_CONNECTED) {

                    PairingActivity.this._gatt = gatt;
                    PairingActivity.this.discoverService();

                } else {

                    // Any other state counts as a disconnect. It is ignored once when
                    // `gattReconnect` caused it on purpose; the flag is then cleared, so the next
                    // disconnect closes the connection and stops the animation.
                    if (PairingActivity.this._gatt != null && !PairingActivity.this._isREconnectGatt) {
                        PairingActivity.this.closeBLE(gatt);
                        PairingActivity.this._anim.stop();
                    }
                    PairingActivity.this._isREconnectGatt = false ;
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                super.onServicesDiscovered(gatt, status);

                if (status == BluetoothGatt.GATT_SUCCESS) {

                    PairingActivity.this._gatt = gatt;

                    // Searches every service for the known service UUID. Within it, the known
                    // characteristic or one whose UUID starts with 00002A4D is accepted.
                    List<BluetoothGattService> services = gatt.getServices();
                    for (int i = 0; i < services.size(); i++) {

                        BluetoothGattService service = services.get(i);

                        if (service.getUuid().equals(GT1830_SERVICE_UUID)) {

                            List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
                            for (int j = 0; j < chars.size(); j++) {

                                BluetoothGattCharacteristic characteristic = chars.get(j);
                                if (characteristic != null) {

                                    if (characteristic.getUuid().equals(GT1830_CHAR_UUID)) {

                                        // `_is120Farm` records which branch matched.
                                        // `onDescriptorWrite` uses it to decide which
                                        // characteristic's descriptor write it will act on.
                                        PairingActivity.this._is120Farm = true;
                                        PairingActivity.this._characteristic = characteristic;

                                        // Notifications need both the local registration and a
                                        // write of ENABLE_NOTIFICATION_VALUE to the peer's client
                                        // config descriptor. The result of that write arrives in
                                        // `onDescriptorWrite`.
                                        boolean registered = gatt.setCharacteristicNotification(characteristic, true);
                                        if (registered) {

                                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                                            if (descriptor != null) {

                                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                gatt.writeDescriptor(descriptor);

                                                // On API 21 and later the password goes out through
                                                // the 2-second resend loop. Below 21 it is written
                                                // once in `onDescriptorWrite`.
                                                if (Build.VERSION.SDK_INT >= 21) {
                                                    PairingActivity.this.sendPassLoop();
                                                }
                                                // Leaves only the characteristic loop; the outer
                                                // service loop keeps going.
                                                break;
                                            }
                                        }

                                    } else if (characteristic.getUuid().toString().toUpperCase().startsWith("00002A4D")) {

                                        // The alternate characteristic is remembered first; what
                                        // happens next depends on the API level.
                                        PairingActivity.this._is120Farm = false;
                                        PairingActivity.this._characteristic = characteristic;

                                        // On API 22 and later this characteristic is refused. A
                                        // centered toast is posted to the UI thread, the
                                        // connection is closed and the activity finishes.
                                        if (Build.VERSION.SDK_INT >= 22) {

                                            PairingActivity.this._handler.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    Toast toast = Toast.makeText(PairingActivity.this, "このバージョンの測定器は接続できません", Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }
                                            });
                                            PairingActivity.this.closeBLE(PairingActivity.this._gatt);
                                            PairingActivity.this.finish();

                                            break;

                                        } else {

                                            // Below API 22 the alternate characteristic gets the
                                            // same notification setup as the main one.
                                            boolean registered = gatt.setCharacteristicNotification(characteristic, true);
                                            if (registered) {

                                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                                                if (descriptor != null) {

                                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                    gatt.writeDescriptor(descriptor);
                                                    if (Build.VERSION.SDK_INT >= 21) {
                                                        PairingActivity.this.sendPassLoop();
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                super.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                characteristic.getValue();
                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

                // Set before the data is checked, so even an empty or undecryptable notification
                // stops the resend loop.
                PairingActivity.this._didSendPass = true ;

                byte[] data = characteristic.getValue();
                if (data == null || data.length == 0) {
                    return;
                }

                EncDec ed = new EncDec();
                byte[] decData = ed.Decrypt(data);
                if (decData == null || decData.length == 0) {
                    return;
                }

                // A chunk that would overflow the buffer clears it and is dropped, so the partial
                // frame built so far is lost.
                if (decData.length > PairingActivity.this._byteBuff.remaining()) {
                    PairingActivity.this._byteBuff.clear();
                    return;
                }

                // Chunks pile up until one ends in 0x06 or 0x15. For example, a 26-byte frame
                // split 20 + 6 is stored after the first chunk, because its last byte is not a
                // terminator. It is handled after the second, when the buffer holds 26 bytes. Only
                // the chunk's last byte is tested, not the buffer's.
                PairingActivity.this._byteBuff.put(decData, 0, decData.length);

                if (decData[decData.length - 1] == 0x06) {

                    try {

                        // With no stored strings yet, a complete frame is parsed for them.
                        // Otherwise the first byte of this chunk picks between finishing and
                        // replying.
                        if (PairingActivity.this.getSlaveBD() != null) {

                            // A 0xb3 first byte ends pairing. Any other first byte is answered
                            // with a password frame led by 0xb2.
                            if (decData[0] == (byte)0xb3) {

                                // Teardown waits 200 ms on the handler, then nulls the shared
                                // fields. With `_gatt` and `_characteristic` null, any pending
                                // `sendPassLoopDelay` does nothing. `terminatePairing` adds 500 ms
                                // more, so the next screen opens about 700 ms after the reply.
                                PairingActivity.this._handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        gatt.disconnect() ;
                                        closeBLE(gatt);
                                        _bleScanner = null;
                                        _callback = null;
                                        _leCallback = null;
                                        _bleAdapter = null;
                                        _characteristic = null;
                                        _gatt = null;
                                        PairingActivity.this.terminatePairing() ;
                                    }
                                }, 200) ;

                            } else {

                                PairingActivity.this._characteristic = characteristic;
                                PairingActivity.this._gatt = gatt;

                                characteristic.setValue(PairingActivity.this.sendPass(false));
                                gatt.writeCharacteristic(characteristic);
                            }

                        } else {

                            // Byte 0 of the frame is skipped. Bytes 1–12 and 13–24 become two
                            // UTF-8 strings, so the frame must hold at least 25 bytes before the
                            // terminator.
                            byte[] bd = new byte[12];

                            PairingActivity.this._byteBuff.position(1);
                            PairingActivity.this._byteBuff.get(bd, 0, 12);
                            String slaveBD = new String(bd, "UTF-8");

                            PairingActivity.this._byteBuff.position(13);
                            PairingActivity.this._byteBuff.get(bd, 0, 12);
                            String masterBD = new String(bd, "UTF-8");

                            PairingActivity.this.setBluetoothDevice(slaveBD, masterBD);

                            // Cleared before replying so the next frame is written from index 0.
                            PairingActivity.this._byteBuff.clear();

                            // Replies through the stored `_characteristic` and `_gatt` that were
                            // set during discovery.
                            PairingActivity.this._characteristic.setValue(PairingActivity.this.sendPass(false));
                            PairingActivity.this._gatt.writeCharacteristic(PairingActivity.this._characteristic);

                        }

                    } catch (Exception e) {

                        // A failure while parsing or writing is printed, and the callback still
                        // goes on to the superclass call.
                        e.printStackTrace();
                    }

                } else if (decData[decData.length - 1] == (byte)0x15) {

                    // A 0x15 terminator is handled as a rejected password: the connection is
                    // closed, the animation stops and a centered toast is posted to the UI thread.
                    System.err.println(">>> auth error ");

                    PairingActivity.this.closeBLE(gatt);
                    PairingActivity.this._anim.stop();

                    PairingActivity.this._handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Toast toast = Toast.makeText(PairingActivity.this, "パスワードを確認してください", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });

                }

                super.onCharacteristicChanged(gatt, characteristic);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

                super.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

                super.onDescriptorWrite(gatt, descriptor, status);

                // Acts only on a successful write to the client config descriptor, the last step
                // before the first password can be sent.
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    if (descriptor.getUuid().equals(CLIENT_CHARACTERISTIC_CONFIG)) {

                        // The descriptor must belong to the characteristic chosen during
                        // discovery; a descriptor write for the other kind is ignored.
                        if (PairingActivity.this._is120Farm) {

                            if (descriptor.getCharacteristic().getUuid().equals(GT1830_CHAR_UUID)) {

                                PairingActivity.this._gatt = gatt ;
                                PairingActivity.this._characteristic = descriptor.getCharacteristic();

                                // Below API 21 this is where the first password frame, led by
                                // 0xb0, is written; newer APIs send it from `sendPassLoop`.
                                if (Build.VERSION.SDK_INT < 21) {
                                    PairingActivity.this._characteristic.setValue(PairingActivity.this.sendPass(true));
                                    PairingActivity.this._gatt.writeCharacteristic(PairingActivity.this._characteristic);
                                }
                            }
                        } else {

                            if (descriptor.getCharacteristic().getUuid().toString().toUpperCase().startsWith("00002A4D")) {

                                PairingActivity.this._gatt = gatt ;
                                PairingActivity.this._characteristic = descriptor.getCharacteristic();

                                if (Build.VERSION.SDK_INT < 21) {
                                    PairingActivity.this._characteristic.setValue(PairingActivity.this.sendPass(true));
                                    PairingActivity.this._gatt.writeCharacteristic(PairingActivity.this._characteristic);
                                }
                            }
                        }
                    }

                } else if (status == 5) { // not authed

                    // Only below API 21 does this status lead to the confirmation dialog; on newer
                    // APIs it is ignored.
                    if (Build.VERSION.SDK_INT < 21) {
                        PairingActivity.this.gattReconnect();
                    }
                }
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

                super.onReliableWriteCompleted(gatt, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

                super.onReadRemoteRssi(gatt, rssi, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

                super.onMtuChanged(gatt, mtu, status);
            }
        };

        BluetoothGatt gatt = null;
        if (Build.VERSION.SDK_INT >= 21) {
            // autoConnect is false, so this is a direct connection attempt. On API 21+ the LE
            // transport is requested explicitly.
            gatt = device.connectGatt(getApplicationContext(), false, callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(getApplicationContext(), false, callback);
        }
        // `connect()` is then called on the returned gatt as well.
        gatt.connect();
    }

    /**
     * Called from a GATT callback, so the dialog is posted to the handler. Confirming sets
     * `_isREconnectGatt` so the disconnect it causes does not close BLE. It then calls
     * `connectDevice` again with the stored device, which builds a new callback and gatt.
     */
    protected void gattReconnect() {

        PairingActivity.this._handler.post(new Runnable() {
            @Override
            public void run() {

                new AlertDialog.Builder(PairingActivity.this)
                    .setTitle("ペアリング確認")
                    .setMessage("先に計測器とのペアリングを行ってください")
                    .setPositiveButton("ペアリング済み", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            PairingActivity.this._isREconnectGatt = true;
                            PairingActivity.this._gatt.disconnect();

                            PairingActivity.this.connectDevice(PairingActivity.this._device);
                        }
                    })
                    .show();
            }
        });
    }

    /**
     * Checks once after 2000 ms. If no notification has arrived, `sendPassLoopDelay` writes a
     * frame and schedules the next check, giving writes at about 2 s, 4 s, 6 s and so on until
     * `_didSendPass` turns true.
     */
    protected void sendPassLoop() {

        PairingActivity.this._handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!PairingActivity.this._didSendPass) {
                    PairingActivity.this.sendPassLoopDelay() ;
                }
            }
        }, 2000) ;
    }

    protected void sendPassLoopDelay() {

        // Stops the loop when the teardown after a 0xb3 reply has nulled these fields.
        if (_characteristic != null && _gatt != null) {
            _characteristic.setValue(sendPass(true));
            _gatt.writeCharacteristic(_characteristic);

            if (!_didSendPass) {
                sendPassLoop() ;
            }
        }
    }

    /**
     * Builds a frame of a lead byte, the password bytes and a trailing 0x7c, then passes it to
     * `EncDec.Encrypt`. 0xb0 marks the first send, 0xb2 the replies. For example, "1234" gives b0
     * 31 32 33 34 7c, six bytes before encryption.
     */
    protected byte[] sendPass(boolean isFirsttime) {

        String password = null ;
        if (_passwordText.getText() != null) {
            password = _passwordText.getText().toString() ;
        }

        // The size comes from `password.length()`. The pair button only starts pairing when the
        // text is non-empty.
        byte[] data = new byte[password.length() + 2] ;
        if (isFirsttime) {
            data[0] = (byte)0xb0 ;
        } else {
            data[0] = (byte)0xb2 ;
        }
        System.arraycopy(password.getBytes(), 0, data, 1, password.length()) ;
        data[password.length() + 1] = (byte)0x7c ;

        EncDec ed = new EncDec();
        data = ed.Encrypt(data) ;

        return data ;
    }

    /**
     * Relies on `_gatt` being set just before, in `onConnectionStateChange`; the result comes back
     * in `onServicesDiscovered`.
     */
    protected void discoverService() {
        _gatt.discoverServices();
    }

    protected void terminatePairing() {

        // After 500 ms, starts `DataReciveActivity` with task-clearing flags and finishes this
        // screen.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent i = new Intent(PairingActivity.this, DataReciveActivity.class) ;
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
                startActivity(i) ;
                PairingActivity.this.finish() ;
            }
        }, 500) ;
    }
}
