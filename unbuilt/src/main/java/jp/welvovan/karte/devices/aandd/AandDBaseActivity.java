/*
 * Base activity for Bluetooth LE device screens. On creation it checks for an adapter, asks the
 * user to turn Bluetooth on if it is off, and on Android 6.0+ requests location permission, either
 * at once or after the enable request returns in onActivityResult. Subclasses call initBLE to fill
 * the shared adapter and scanner fields, keep the chosen device and GATT in the protected fields,
 * and call closeBLE to disconnect and clear them. pairingWait polls bonded devices on a background
 * thread until the selected device appears, and pairingDone does one check and stops that thread
 * through _cancel. A per-model connected flag is kept in preferences.
 */
package jp.welvovan.karte.devices.aandd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.Set;

/**
 * AandDデバイス接続の基本クラス
 */
public class AandDBaseActivity extends AppCompatActivity {

    // A&D体組成計UC-352のモデル
    public static final String WeightScaleModel = "UC352";
    // A&D血圧計UA-651のモデル
    public static final String BloodPressureModel = "UA651";

    // Bluetooth onのIntent用
    protected int REQUEST_ENABLE_BLUETOOTH = 1;
    // Bluetoothはサポートされているか
    protected boolean _isSupportBluetooth = false;
    // Bluetooth接続用のアダプタ
    protected BluetoothAdapter _bleAdapter = null;
    // Bluetooth接続用のスキャナ(API21以降で使用)
    protected BluetoothLeScanner _bleScanner = null;
    // スキャン結果を受けるコールバック(API21以降で使用)
    protected ScanCallback _callback = null;
    // スキャン結果を受けるコールバック(API20以前は下記を使う)
    protected BluetoothAdapter.LeScanCallback _leCallback = null;
    // 接続したデバイスを保持
    protected BluetoothDevice _device = null;
    // デバイスのGATT
    protected BluetoothGatt _gatt = null;
    // データ要求したキャラクタリスティック
    protected BluetoothGattCharacteristic _characteristic = null;
    // スキャンやコネクト用の
    protected Handler _handler = new Handler();
    // ペアリング待ち用のスレッド
    protected Thread _thread = null;
    // ペアリング待ちをキャンセルしたい場合にセットする
    protected boolean _cancel = false;

    /**
     * _isSupportBluetooth becomes true here only when an adapter exists and is already enabled; if
     * it is off, the flag and the permission step are handled in onActivityResult instead, and
     * with no adapter only a toast is shown and the flag stays false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BluetoothApterの取得
        BluetoothAdapter Bt = BluetoothAdapter.getDefaultAdapter();
        // Bluetoothアダプタがあるかチェック
        if (Bt != null) {
            // 使用できるか "有効になってますか？"
            if(Bt.isEnabled()) {
                // 使用可能
                _isSupportBluetooth = true;
                // API23以降の場合はLocationの権限取得を行う
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and later, BLE scanning needs location permission, so it is
                    // requested as soon as Bluetooth is known to be on.
                    checkLocationPermission();
                }
            }
            else {
                // 使用できないのでBluetoothをオンにするようにお願いするインテント発行
                Intent btOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The user's answer comes back in onActivityResult with request code
                // REQUEST_ENABLE_BLUETOOTH (1).
                startActivityForResult(btOn , REQUEST_ENABLE_BLUETOOTH);
            }
        }
        else {
            // Bluetoothがサポートされていない
            Toast.makeText(getApplicationContext(),"Bluetoothがサポートされていません" ,Toast.LENGTH_SHORT).show();
        }
    }

    // API23以降で権限を取得
    // Androi AApp 6.0 Bluetooth device persmission
    @TargetApi(Build.VERSION_CODES.M)
    protected void checkLocationPermission() {
        // @TargetApi only affects lint, so this runtime check is what keeps the permission request
        // to API 23 and later.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            // 権限があるか問い合わせる
            if( ContextCompat.checkSelfPermission( this , android.Manifest.permission.ACCESS_COARSE_LOCATION  ) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission( this , android.Manifest.permission.ACCESS_FINE_LOCATION  ) != PackageManager.PERMISSION_GRANTED  ) {
                // パーミッションの許可をユーザで選択してもらう
                String[] permissions = { android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION  };
                // Both permissions are requested together if either one is missing; request code 0
                // is not looked at in onRequestPermissionsResult.
                ActivityCompat.requestPermissions( this, permissions, 0);
            }
        }
    }

    // 権限の問い合わせ結果をユーザが選択した後の処理
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Any outcome other than both granted shows the toast, including an empty result array
        // from an interrupted dialog; index 0 is coarse and 1 is fine, matching the order of the
        // request array.
        if( grantResults.length < 2
                || grantResults[0] != PackageManager.PERMISSION_GRANTED
                || grantResults[1] != PackageManager.PERMISSION_GRANTED ) {
            // Only a toast is shown; no field changes when permission is refused.
            Toast.makeText(getApplicationContext(),"Bluetoothがオフになっています" ,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the enable-Bluetooth request code is handled; results for any other request are
     * ignored.
     */
    protected void onActivityResult(int requestCode, int ResultCode, Intent date) {
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (ResultCode == Activity.RESULT_OK) {
                // BluetoothをONにしてもらった
                _isSupportBluetooth = true;
                // Same permission step onCreate takes when the adapter is already on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkLocationPermission();
                }
            } else {
                // BluetoothをONにしてもらえなかった
                Toast.makeText(getApplicationContext(), "Bluetoothがオフになっています", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ScanCallbackとLeScanCallback及びBluetoothLeScannerを使う準備を初期化する。
    protected void initBLE() {
        // BluetoothApterの取得
        if(_bleAdapter == null) {
            // Each field is fetched only while still null, so repeated calls reuse the same
            // adapter and scanner, and a call after closeBLE has cleared them fetches fresh ones;
            // the callback fields are not set here.
            BluetoothManager bluetoothManager = (BluetoothManager)getApplicationContext().getSystemService(getApplicationContext().BLUETOOTH_SERVICE);
            _bleAdapter = bluetoothManager.getAdapter();
        }
        // OSがLollipop以降ならscannerを取得
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            if (_bleScanner == null) {
                // Below API 21 _bleScanner stays null, so scanning there has to go through the
                // adapter and _leCallback.
                _bleScanner = _bleAdapter.getBluetoothLeScanner();
            }
        }
    }

    // Bluetoothの利用が終わったら呼び出してください。
    protected void closeBLE(BluetoothGatt gatt) {
        // Everything happens only for a non-null gatt: it is disconnected, then closed, and the
        // shared scanner, callbacks, adapter, characteristic and GATT are cleared; with null
        // nothing is reset, and _device and _thread are kept either way.
        if(gatt != null) {
            gatt.disconnect();
            gatt.close();
            _bleScanner = null;
            _callback = null;
            _leCallback = null;
            _bleAdapter = null;
            _characteristic = null;
            _gatt = null;
        }
    }

    // 選択したデバイスとペアリングが完了しているか
    protected boolean pairingDone() {
        // Setting _cancel before checking makes a running pairingWait thread leave its loop at its
        // next check, whatever this call returns.
        if(_thread != null)
            _cancel = true;
        if(_bleAdapter != null && _device != null) {
            Set<BluetoothDevice> pairedDevice = _bleAdapter.getBondedDevices();
            for (BluetoothDevice d : pairedDevice) {
                // Matching is by device name, so any bonded device with the same name as _device
                // counts as paired.
                if(_device.getName().equals(d.getName())) {
                    return true;
                }
            }
        }
        else {
            // _cancel is not set back to false anywhere in this class, so once it is true a later
            // pairingWait thread ends at its first loop check.
            _cancel = true;
        }
        return false;
    }

    // ペアリングが完了するまで待つ。
    // ペアリング済みになったらGATTを切断する。
    protected void pairingWait() {
        // Only one poll thread runs at a time; calls while it runs do nothing, and the thread
        // clears _thread itself when it ends.
        if(_thread == null) {
            _thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass checks the bonded set once, then sleeps one second, until the
                    // device is found, _cancel is set, or the adapter or device is null.
                    while (_cancel != true) {
                        boolean find = false;
                        if(_bleAdapter != null && _device != null) {
                            Set<BluetoothDevice> pairedDevice = _bleAdapter.getBondedDevices();
                            for (BluetoothDevice d : pairedDevice) {
                                if (_device.getName().equals(d.getName())) {
                                    find = true;
                                    break;
                                }
                            }
                            // Disconnecting the GATT is how completion is signalled; it is skipped
                            // if cancellation arrived during the scan of bonded devices.
                            if (find == true) {
                                if (_cancel != true)
                                    _gatt.disconnect();
                                break;
                            }
                            try {
                                // The sleep is skipped once cancelled so the loop ends without a
                                // further one-second wait.
                                if (_cancel != true)
                                    Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            _cancel = true;
                            break;
                        }
                    }
                    // Clearing the reference lets the next pairingWait start a new thread.
                    _thread = null;
                }
            });
            _thread.start();
        }
    }

    // A＆Dデータが接続済みか記録する。
    protected void setStatus(String model , boolean status) {
        // One preferences file per model, named "AandDData" plus the model, e.g. "AandDDataUA651"
        // for the blood pressure model, holding a single boolean "status"; commit after apply
        // writes it synchronously.
        String Name = "AandDData" + model;
        SharedPreferences pkgNamePrefs = getSharedPreferences(Name , MODE_PRIVATE);
        SharedPreferences.Editor editor = pkgNamePrefs.edit();
        editor.putBoolean("status", status);
        editor.apply();
        editor.commit();
    }

    // A＆Dデータが接続済みかチェックする。
    public static final boolean isPairing(Context context , String model) {
        String Name = "AandDData" + model;
        SharedPreferences pkgNamePrefs = context.getSharedPreferences(Name, MODE_PRIVATE);
        boolean status = pkgNamePrefs.getBoolean("status", false);
        return status;
    }

    // 設定を消去する。
    protected void removePair(String model) {
        String Name = "AandDData" + model;
        SharedPreferences pkgNamePrefs = getSharedPreferences(Name, MODE_PRIVATE);
        SharedPreferences.Editor editor = pkgNamePrefs.edit();
        // Clearing drops "status", so isPairing returns false for this model afterwards.
        editor.clear();
        editor.commit();
    }

    // チュートリアルPDFを開く
    protected void goTutrial(String model) {
        Uri uri = null;
        // A model matching neither constant gives a null uri, and nothing is opened.
        if(model.equals(BloodPressureModel))
            uri = Uri.parse("http://healthapp.example/wp-content/uploads/2016/08/AandD_bp.pdf");
        else if(model.equals(WeightScaleModel))
            uri = Uri.parse("http://healthapp.example/wp-content/uploads/2016/08/AandD_weight.pdf");
        if(uri != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    }


    // Android6.0以降か返す。
    protected boolean needDelayForAndroid6() {
        // True on API 23 and later; the length of any delay is left to the caller.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return true;
        return false;
    }



}
