/*
 * Holds the BLE state and helpers shared with the pairing screen: the UUIDs, adapter, scanner,
 * scan callbacks, GATT, characteristic, flags and a 256-byte receive buffer. On creation it checks
 * for an enabled Bluetooth adapter, asks the user to turn it on if it is off, and on API 23+
 * requests the location permissions that scanning needs. initBLE lazily fetches the adapter and
 * scanner, and closeBLE tears a connection down and nulls them, so pairing can be repeated. The
 * two device addresses live in private preferences, where a stored slaveBD marks the device as
 * paired.
 */
package jp.welvovan.karte.devices.sanwa;

import android.Manifest;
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

public class SanwaBaseActivity extends AppCompatActivity {
	// Serviceまとめ 
	public static final String GT1830_CHAR_OLD_UUID = "00002A4D"; 
	/**
	 * GT1830_CHAR_OLD_UUID is matched as a prefix of the upper-cased UUID string, while these two
	 * are compared as whole UUIDs.
	 */
	public static final UUID GT1830_SERVICE_UUID = UUID.fromString("040F9E5C-A38E-4F10-B44C-71C3E8B5477B");
	public static final UUID GT1830_CHAR_UUID = UUID.fromString("DE5AC50D-7031-4BA4-BDB8-9A4F304B1507");  
	/**
	 * This is the standard Client Characteristic Configuration descriptor; writing its enable
	 * value turns on notifications.
	 */
	public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	
	// BluetoothRequest
	protected int REQUEST_ENABLE_BLUETOOTH = 1;
	/**
	 * Set true when the adapter is already enabled at creation, or when the user enables it
	 * through the request.
	 */
	protected boolean _isSupportBluetooth = false;
	
	// BluetoothLeScanner > 21からサポート
	protected BluetoothAdapter _bleAdapter = null;
	protected BluetoothLeScanner _bleScanner = null;
	
	/**
	 * _callback is used with _bleScanner on API 21+, and _leCallback with the adapter below 21;
	 * closeBLE nulls both.
	 */
	protected ScanCallback _callback = null;
	protected BluetoothAdapter.LeScanCallback _leCallback = null;
	
	// Bluetooth
	protected BluetoothDevice _device = null;
	/**
	 * _gatt also marks an open connection, since closeBLE acts only while it is non-null.
	 */
	protected BluetoothGatt _gatt = null;
	protected BluetoothGattCharacteristic _characteristic = null;
	
	
	// Handler 
	protected Handler _handler = new Handler();
	
	// デバイスバージョン Flag
	protected boolean _is120Farm = false;
	
	// 再接続フラグ
	protected boolean _isREconnectGatt = false;
	
	// Data Buffer
	protected ByteBuffer _byteBuff = ByteBuffer.allocate(256);
	
	/**
	 * There are three outcomes: an enabled adapter leads to the permission check, a disabled one
	 * to an enable request answered in onActivityResult, and no adapter to a toast only. The
	 * activity stays open in every case.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		
		if (adapter != null) {
			if(adapter.isEnabled()){ // アダプタが有効な場合は、
				_isSupportBluetooth = true;
				// ACCESS
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					checkLocationPermission();
				}
			}else{	
				// Bluetoothの有効化をリクエスト
				Intent btOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(btOn, REQUEST_ENABLE_BLUETOOTH);
			}
		} else {
			// サポート無し
			Toast.makeText(getApplicationContext(), "Bluetoothがサポートされていません", Toast.LENGTH_SHORT).show();
		}
	}

	// BLE scan サポート
	protected void checkLocationPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			// checkSelfPermission returns 0 for PERMISSION_GRANTED, so missing either permission
			// requests both, with request code 0.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != 0
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
				String perm[] = { Manifest.permission.ACCESS_COARSE_LOCATION,
								  Manifest.permission.ACCESS_FINE_LOCATION };
				
				ActivityCompat.requestPermissions(this, perm, 0);
			}
		}
	}
	// Bluetooth有効化リクエストの結果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
			// A refusal only shows a toast, and no further request is made.
			if (resultCode == Activity.RESULT_OK) {
				_isSupportBluetooth = true;
				// ACCESS
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					checkLocationPermission();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Bluetoothがオフになっています", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// **********************************************************************
	// BLE
	// **********************************************************************
	// BLEの初期化
	protected void initBLE(){
		
		// Only missing objects are fetched, so repeated pairing attempts reuse them until closeBLE
		// nulls them.
		if (_bleAdapter == null) {
			// 本体のBluetoothアダプタを取得する
			BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
			_bleAdapter = bluetoothManager.getAdapter();
		}
		
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			if (_bleScanner == null) {
				// BLEスキャナを利用するためのオブジェクト
				_bleScanner = _bleAdapter.getBluetoothLeScanner();
			}
		}
		
	}
	
	
	protected void closeBLE(BluetoothGatt gatt){
		// 再接続中でなければ切断して破棄
		if(_gatt != null && !_isREconnectGatt){
				gatt.disconnect();
				gatt.close();
				_bleScanner = null;
				_callback = null;
				_leCallback = null;
				_bleAdapter = null;
				_characteristic = null;
				_gatt = null;
		}
		_isREconnectGatt = false;
	}
	
	// **********************************************************************
	// 本体ストレージ保存
	// **********************************************************************
	// BluetoothDeviceの保存
	protected void setBluetoothDevice(String slaveBD, String masterBD){
		
		SharedPreferences sp = getSharedPreferences("SanwaData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("slaveBD", slaveBD);
		editor.putString("masterBD", masterBD);
		// apply queues an asynchronous write, and commit then writes synchronously; its boolean
		// result is not checked.
		editor.apply();
		editor.commit();
	}
	
	// 保存した値の出力
	protected String getSlaveBD(){
		SharedPreferences sp = getSharedPreferences("SanwaData", Context.MODE_PRIVATE);
		// Returns null when nothing has been saved; PairingActivity takes its address-saving
		// branch on that null.
		return sp.getString("slaveBD", null);
	}
	
	// 保存した値の出力
	protected String getMasterBD(){
		SharedPreferences sp = getSharedPreferences("SanwaData", Context.MODE_PRIVATE);
		return sp.getString("masterBD", null);
	}
	
	// 保存した値の削除
	protected void removeBD(){
		
		SharedPreferences sp = getSharedPreferences("SanwaData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in this preferences file, so isPairing returns false afterwards.
		editor.clear();
		editor.commit();
	}

	/**
	 * Static so that callers need only a Context; it applies the same test as getSlaveBD() !=
	 * null.
	 */
	public static final boolean isPairing(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SanwaData", Context.MODE_PRIVATE);
		return sp.getString("slaveBD", null) != null;
	}
	
	// **********************************************************************
	// Tutrial
	// **********************************************************************
	// 動画ページに飛ぶ
	protected void goTutrial(){
		
		Uri uri;
		
		uri = Uri.parse("http://videos.example/service/movie/device/");
		
		// Hands the tutorial URI to whichever app handles ACTION_VIEW; this activity stays on the
		// back stack.
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		
		startActivity(i);
	}
}
