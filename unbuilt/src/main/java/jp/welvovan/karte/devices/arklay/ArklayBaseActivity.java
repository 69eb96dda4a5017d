/*
 * Base activity for a glucose meter screen that connects over Bluetooth LE, with the same setup
 * steps as its sibling class: adapter check, enable request, location permission on 6.0+, and
 * initBLE/closeBLE managing the shared adapter, scanner, callback and GATT fields. It adds the
 * meter's service and characteristic UUIDs, the Client Characteristic Configuration descriptor
 * UUID that turns on notifications or indications, and a 256-byte buffer for incoming reading
 * bytes. A retry flag makes closeBLE keep the connection for one call. Pairing is stored as two
 * address strings in the "ArklayData" preferences, and isPairing treats the device as paired
 * whenever slaveBD is present.
 */
package jp.welvovan.karte.devices.arklay;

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

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Arkray GT1830連携の基本クラス
 */
public class ArklayBaseActivity extends AppCompatActivity {

    // GT1830のSERVICE_UUID
    public static final UUID GT1830_SERVICE_UUID = UUID.fromString("040F9E5C-A38E-4F10-B44C-71C3E8B5477B");

    // GT1830のCHAR_UUID
    public static final UUID GT1830_CHAR_UUID = UUID.fromString("DE5AC50D-7031-4BA4-BDB8-9A4F204B1507");

    // 旧CHAR_UUIDの先頭部分
    public static final String GT1830_CHAR_OLD_UUID = "00002A4D";

    // Notification/Indicationを使うためのUUID
    public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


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

    // 血糖値受信バッファ
    protected ByteBuffer _byteBuff = ByteBuffer.allocate(256);

    // 120Farm接続かどうか
    protected boolean _is120Farm = false;
    // 接続リトライ中かどうか
    protected boolean _isREconnectGatt = false;


    /**
     * Bluetooth support is recorded only when the adapter is already on; otherwise the enable
     * request's result in onActivityResult sets the flag and continues to the permission step.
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
                    // BLE scanning on API 23+ needs location permission, so it is requested as
                    // soon as Bluetooth is known to be on.
                    checkLocationPermission();
                }
            }
            else {
                // 使用できないのでBluetoothをオンにするようにお願いするインテント発行
                Intent btOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Handled in onActivityResult through REQUEST_ENABLE_BLUETOOTH (1).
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
    // LOCATION権限が必要
    @TargetApi(Build.VERSION_CODES.M)
    protected void checkLocationPermission() {
        // @TargetApi does not guard at runtime; this check keeps the request to API 23 and later.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            // 権限があるか問い合わせる
            if( ContextCompat.checkSelfPermission( this , android.Manifest.permission.ACCESS_COARSE_LOCATION  ) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission( this , android.Manifest.permission.ACCESS_FINE_LOCATION  ) != PackageManager.PERMISSION_GRANTED  ) {
                // パーミッションの許可をユーザで選択してもらう
                String[] permissions = { android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION  };
                // Both permissions are asked for if either is missing, under request code 0.
                ActivityCompat.requestPermissions( this, permissions, 0);
            }
        }
    }

    // 権限の問い合わせ結果をユーザが選択した後の処理
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The toast shows unless both results are granted, an empty array from an interrupted
        // dialog included; no field changes.
        if( grantResults.length < 2
                || grantResults[0] != PackageManager.PERMISSION_GRANTED
                || grantResults[1] != PackageManager.PERMISSION_GRANTED ) {
            Toast.makeText(getApplicationContext(),"Bluetoothがオフになっています" ,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the enable-Bluetooth request is handled; other request codes pass without effect.
     */
    protected void onActivityResult(int requestCode, int ResultCode, Intent date) {
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (ResultCode == Activity.RESULT_OK) {
                // BluetoothをONにしてもらった
                _isSupportBluetooth = true;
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
            // The adapter and scanner are fetched only while null, so repeated calls reuse them
            // until closeBLE clears them.
            BluetoothManager bluetoothManager = (BluetoothManager)getApplicationContext().getSystemService(getApplicationContext().BLUETOOTH_SERVICE);
            _bleAdapter = bluetoothManager.getAdapter();
        }
        // OSがLollipop以降ならscannerを取得
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            if (_bleScanner == null) {
                // Only on API 21+; below that _bleScanner stays null.
                _bleScanner = _bleAdapter.getBluetoothLeScanner();
            }
        }
    }

    // Bluetoothの利用が終わったら呼び出してください。
    protected void closeBLE(BluetoothGatt gatt) {
        // The guard tests the _gatt field, while disconnect and close act on the gatt argument.
        if(_gatt != null) {
            // While a reconnect is in progress nothing is closed or cleared, so the retry keeps
            // the current connection and fields.
            if(_isREconnectGatt != true){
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
        // Resetting the flag here makes the skip apply to a single closeBLE call; the next call
        // closes normally.
        _isREconnectGatt = false;
    }

    // ペアリング解除またはペアリング設定
    protected void setBluetoothDevice(String slaveBD , String masterBD) {
        // Passing null for either address removes that key, so setBluetoothDevice(null, null)
        // unpairs and makes isPairing return false.
        SharedPreferences pkgNamePrefs = getSharedPreferences("ArklayData", MODE_PRIVATE);
        SharedPreferences.Editor editor = pkgNamePrefs.edit();
        editor.putString("slaveBD", slaveBD);
        editor.putString("masterBD", masterBD);
        editor.apply();
        editor.commit();
    }

    /**
     * Null when no address has been stored or after removeBD.
     */
    protected String getSlaveBD() {
        SharedPreferences pkgNamePrefs = getSharedPreferences("ArklayData", MODE_PRIVATE);
        String slaveBD = pkgNamePrefs.getString("slaveBD", null);
        return slaveBD;
    }

    /**
     * The local named slaveBD holds the masterBD value; null when nothing is stored.
     */
    protected String getMasterBD() {
        SharedPreferences pkgNamePrefs = getSharedPreferences("ArklayData", MODE_PRIVATE);
        String slaveBD = pkgNamePrefs.getString("masterBD", null);
        return slaveBD;
    }

    // Arkrayの設定を消去する。
    protected void removeBD() {
        // Clearing drops both addresses, so the getters return null and isPairing returns false.
        SharedPreferences pkgNamePrefs = getSharedPreferences("ArklayData", MODE_PRIVATE);
        SharedPreferences.Editor editor = pkgNamePrefs.edit();
        editor.clear();
        editor.commit();
    }

    // ペアリング完了済みかどうかを返す。
    public static final boolean isPairing(Context context) {
        // Only slaveBD decides the result; a stored masterBD alone does not count as paired.
        SharedPreferences pkgNamePrefs = context.getSharedPreferences("ArklayData", MODE_PRIVATE);
        String slaveBD = pkgNamePrefs.getString("slaveBD", null);
        if(slaveBD != null)
            return true;
        return false;
    }

    // チュートリアルページを開く
    protected void goTutrial() {
        // The same tutorial page opens for every device, through an ACTION_VIEW intent.
        Uri uri = Uri.parse("http://healthapp.example/service/movie/");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

}
