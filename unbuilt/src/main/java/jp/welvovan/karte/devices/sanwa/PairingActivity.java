/*
 * Runs pairing with a BLE device. After a password is entered, it scans for a fixed advertised
 * name, connects, enables notifications on the matching characteristic and writes an encrypted
 * password frame. Each notification is decrypted into the shared buffer. An ACK (last byte 6)
 * stores the two 12-byte addresses on first pairing, or else continues the exchange until a frame
 * starting 0xB3 ends it and opens DataReciveActivity; a NAK (0x15) closes the link. On API 21+ the
 * password is rewritten every two seconds until any notification arrives; below 21 it is written
 * once when the descriptor write succeeds.
 */
package jp.welvovan.karte.devices.sanwa;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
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
import jp.welvovan.karte.devices.arklay.EncDec;

public class PairingActivity extends SanwaBaseActivity{
	
	// UI Objects
    protected ImageView _animeView;
    /**
     * sendPass reads this field on every write, so text edited while pairing is running goes into
     * later frames.
     */
    protected EditText _passwordText;
    protected ImageButton _paireButton, _cancelButton, _tutrialButton;
    
    // Timer Handler
	protected Handler _handler = new Handler();
	
	// Animation
	protected AnimationDrawable _anim;
	
	// flag: device responded to pass
	protected boolean _didSendPass = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arklay_pairing);
		
		// 送信中アニメーション
		_animeView = findViewById(R.id.imageView4);
		_animeView.setBackgroundResource(R.drawable.sendding_anim);
		// The animation is started by the pair button and stopped only on an unplanned disconnect
		// or a NAK.
		_anim = (AnimationDrawable)_animeView.getBackground();
		
		_passwordText = findViewById(R.id.textView2);
		
		// All four listeners capture this one InputMethodManager to hide the keyboard.
		final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		_passwordText.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the key-down Enter event is consumed, after the keyboard is hidden; every
				// other key, and Enter's key-up, returns false so the EditText handles it as
				// usual.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(keyCode == KeyEvent.KEYCODE_ENTER) {
						inputMethodManager.hideSoftInputFromWindow(_passwordText.getWindowToken(),0);
						result = true; 
					}
				}
				return result;
			}
			
		});
		
		
		_paireButton = findViewById(R.id.imageButton2);
		_paireButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				inputMethodManager.hideSoftInputFromWindow(_passwordText.getWindowToken(),0);
				// An empty field only shows a toast; the animation and the scan start only when
				// some text is present.
				if (_passwordText.getText() != null && _passwordText.getText().length() > 0) {
					_anim.start();
					startPairing();
				} else {
					Toast toast = Toast.makeText(PairingActivity.this , "パスワードを入力してください" , Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		
		_cancelButton = findViewById(R.id.imageButton3);
		_cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(_passwordText.getWindowToken(),0);
				
				// closeBLE leaves the connection alone when no GATT is open yet or a reconnect is
				// pending, and the activity finishes in either case.
				closeBLE(_gatt);
				finish();
			}
		});
		
		_tutrialButton = findViewById(R.id.imageButton4);
		_tutrialButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				inputMethodManager.hideSoftInputFromWindow(_passwordText.getWindowToken(),0);
				// goTutrial keeps this screen on the back stack and opens the tutorial page
				// through a view intent.
				goTutrial();
				
			}
		});
		
		
	}
		
	/**
	 * API 21+ scans with BluetoothLeScanner, older versions with LeScanCallback. On API 21+ a
	 * callback left from an earlier attempt is stopped and dropped, so each attempt builds a fresh
	 * one. The LeScanCallback is built once and reused while non-null; closeBLE nulls it, so the
	 * next attempt gets a fresh one.
	 */
	protected void startPairing() {
		initBLE();
		// Cleared so that the resend timer started after service discovery keeps writing until
		// this attempt's first notification.
		_didSendPass = false;
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			if (_callback != null) {
				_bleScanner.stopScan(_callback);
				_callback = null;
			}
			if (_callback == null) {
				_callback = new ScanCallback() {
					private boolean isFind = false;

					@Override
					public void onScanResult(int callbackType, ScanResult result) {
						// isFind is read and set under the activity's lock, so when several
						// results carry the name, only the first stops the scan and connects.
						synchronized(PairingActivity.this) {
							super.onScanResult(callbackType, result);
							
							if (result != null) {
								if (result.getDevice() != null) {
									BluetoothDevice device = result.getDevice();
									if (device != null && device.getName() != null) {
										// Devices are matched only by their exact advertised name;
										// the scanner is given no filter.
										if (device.getName().equals("GlutestNeoAlpha") && ! isFind) {
											isFind = true;
											_bleScanner.stopScan(_callback);
											connectDevice(device);
										}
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
						// Uses the same name test as the API 21+ path, and the scan is stopped
						// before connecting.
						if (device.getName() != null && device.getName().equals("GlutestNeoAlpha")) {
							_bleAdapter.stopLeScan(_leCallback);
							connectDevice(device);
						}
					}
				};
			}
			_bleAdapter.startLeScan(_leCallback);
		}
	}

	protected void connectDevice(BluetoothDevice device) {
		// _device is kept so that gattReconnect can connect to the same device again.
		_device = device;
        BluetoothGattCallback callback = new BluetoothGattCallback() {
        	// 接続状態の変化イベント
        	@Override
        	public void onConnectionStateChange(final BluetoothGatt gatt,int status, int newState) {
        		super.onConnectionStateChange(gatt, status, newState); 
        		if(newState == BluetoothGatt.STATE_CONNECTED){
        			// _gatt has to be set first, because discoverService calls discoverServices on
        			// the field rather than on the callback argument.
        			_gatt = gatt;
        			discoverService();
        		}else{
        			// gattが有効
        			if(_gatt != null){
        				// 意図的な切断じゃない場合(再接続時は意図的にconnectされる)
	        			if(_isREconnectGatt == false){
	        				// A disconnect while _isREconnectGatt is set comes from
	        				// gattReconnect's own disconnect, so the GATT is kept and only the
	        				// flag is reset. Any other disconnect with an open GATT tears
	        				// everything down and stops the animation.
	        				closeBLE(gatt);
	        				_anim.stop();
	        			}
        			}
        			// もとに戻す
        			_isREconnectGatt = false;
        		}
        	}
        	
        	// サービス発見イベント
        	@Override 
        	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        		super.onServicesDiscovered(gatt, status);
        		// Only a successful discovery is handled; on failure the link stays connected and
        		// no password is sent.
        		if (status == BluetoothGatt.GATT_SUCCESS) {
        			// 取得
        			_gatt = gatt;
        			
        			List<BluetoothGattService> serviceList = gatt.getServices();
        			
        			// Inside GT1830_SERVICE_UUID, a characteristic is taken if it equals
        			// GT1830_CHAR_UUID, or if its upper-cased UUID string starts with
        			// GT1830_CHAR_OLD_UUID. _is120Farm records which kind was taken so that
        			// onDescriptorWrite matches the same one.
        			for (int i=0; i<serviceList.size(); i++) {
        				BluetoothGattService sv = serviceList.get(i);
        				if (sv.getUuid().equals(GT1830_SERVICE_UUID)) {
        					
        					List<BluetoothGattCharacteristic> charactsL = sv.getCharacteristics();
        					for(int j = 0 ; j < charactsL.size(); j ++ ){
        						BluetoothGattCharacteristic chra = charactsL.get(j);
        						if(chra != null){
        							if(chra.getUuid().equals(GT1830_CHAR_UUID)){
		        						// 120の処理
		        						_is120Farm = true;
		        						
		        						_characteristic = chra;
		        						
		        						// 通知の許可
		    		    				boolean result = gatt.setCharacteristicNotification(chra, true);
		    		    				
		    		    				if(result){
		    		    					// Notifications need both the local
		    		    					// setCharacteristicNotification and a write of the
		    		    					// enable value to the device's client configuration
		    		    					// descriptor. That write's onDescriptorWrite drives
		    		    					// the password write below API 21.
		    		    					BluetoothGattDescriptor descriptor = chra.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		    		    	    			if (descriptor != null) {
		    		    	    				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		    		    	    				gatt.writeDescriptor(descriptor);
		    		    	    				
		    		    	    				if (android.os.Build.VERSION.SDK_INT >= 21) {
		    		    	    					// On API 21+ the password is not tied to
		    		    	    					// onDescriptorWrite; the timer writes it two seconds
		    		    	    					// later and repeats until a notification arrives.
		    		    	    					sendPassLoop();
		    		    	    				}
		    		    	    				// The break leaves the characteristic loop only
		    		    	    				// after notifications were requested. If
		    		    	    				// setCharacteristicNotification fails or the
		    		    	    				// descriptor is absent, the loop goes on to later
		    		    	    				// characteristics.
		    		    	    				break;
		    		    	    			}
		    		    				}
        							}else if(chra.getUuid().toString().toUpperCase().startsWith(GT1830_CHAR_OLD_UUID)){
        								// 旧バージョンの処理
        								_is120Farm = false;
        								
        								_characteristic = chra;
        								
        								// Android 5.1以上では接続不可
        								if(Build.VERSION.SDK_INT >= 22){
        									
        									_handler.post(new Runnable() {
												@Override
												public void run() {
													Toast toast = Toast.makeText(PairingActivity.this, "このバージョンの測定器は接続できません" , Toast.LENGTH_SHORT);
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
												}
											});
        									
        									closeBLE(_gatt);
        									finish();
        									break;
        									
        								}else{
        									// 通知の許可
            								boolean result = gatt.setCharacteristicNotification(chra, true);
            								
            								if(result){
            									BluetoothGattDescriptor descriptor = chra.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            									if (descriptor != null) {
            										descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            										gatt.writeDescriptor(descriptor);
		    		    	    				
            										if (android.os.Build.VERSION.SDK_INT >= 21) {
            											sendPassLoop();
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
        			
        	// キャラアクト・リードイベント
        	@Override 
        	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        		super.onCharacteristicRead(gatt, characteristic, status);
        	}
        	
        	// キャアクト・ライトイベント
        	@Override
        	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        		//デバイスへ向けた書き込み命令を読み取る
        		characteristic.getValue();
        		super.onCharacteristicWrite(gatt, characteristic, status);
        	}
        	
        	// キャアクト・変更イベント
        	@Override
        	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        		// Every notification sets this flag, including one dropped below, and so stops the
        		// API 21+ resend loop.
        		_didSendPass = true;
        		byte[] data = characteristic.getValue();
        		
        		// 復号
        		EncDec ed = new EncDec();
        		
        		byte[] decData = (data != null) ? ed.Decrypt(data) : null;
        		
        		// A null result from decryption, an empty one, or one longer than the buffer's
        		// 256-byte capacity is dropped before the buffer is touched.
        		if (decData == null || decData.length == 0 || decData.length > _byteBuff.capacity()) {
        			super.onCharacteristicChanged(gatt, characteristic);
        			return;
        		}
        		
        		// Chunks accumulate in _byteBuff. When the next chunk would not fit, the buffer is
        		// emptied and restarts at 0. For example, with 250 of 256 bytes used, a 10-byte
        		// chunk clears it and lands in positions 0-9.
        		if (decData.length > _byteBuff.remaining()) {
        			_byteBuff.clear();
        		}
        		_byteBuff.put(decData,0,decData.length);
        		
        		// Only the last byte of the latest chunk picks the branch, but the address read
        		// below uses everything accumulated in the buffer.
        		if( decData[decData.length - 1] == 6){//ACK // 通信がアック
        			try {
        				// bluetoothDeviceの保存
					if (getSlaveBD() != null) { // 2度目以降
						// With addresses already stored, a chunk starting 0xB3 finishes pairing:
						// 200 ms later the link is dropped and terminatePairing switches screens
						// after a further 500 ms. Any other ACK gets the password again, with the
						// 0xB2 header from sendPass(false).
						if(decData[0] == (byte)0xB3){
							_handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									gatt.disconnect();
									closeBLE(gatt);
									// These are nulled even when closeBLE skipped its own cleanup,
									// so no object from this link is reused by the next initBLE.
									_bleScanner = null;								
									_callback = null;									
									_leCallback = null;
									_bleAdapter = null;
									_characteristic = null;
									_gatt = null;
									terminatePairing();
								}
							}, 200);
							
						}else{
        					// 次の命令
        					_characteristic = characteristic;
        					_gatt = gatt;
        					characteristic.setValue(sendPass(false)); // パスワード送る
    						gatt.writeCharacteristic(characteristic);
						}
						
					} else { // 初めて => BDアドレスを保存する
						byte[] byt = new byte[12]; //Byteの配列を 12　 = slaveBD
						// The buffer is never flipped, so its limit stays at 256 and these reads
						// take absolute positions: header at 0, slave address at 1-12 and master
						// address at 13-24 of the bytes put since the last clear.
						_byteBuff.position(1); // Byteバッファの読み込み位置をセット
						_byteBuff.get(byt, 0, 12);
						
						// Decoding with a named charset declares UnsupportedEncodingException; it
						// is caught below with everything else and only printed.
						String slaveBD = new String(byt, "UTF-8");
						
						_byteBuff.position(13); // Byteバッファの読み込み位置をセット
						_byteBuff.get(byt, 0, 12);
						String masterBD = new String(byt, "UTF-8");
						
						// BDアドレスを保存
						setBluetoothDevice(slaveBD, masterBD);
						
						_byteBuff.clear(); // Byteバッファをクリア
						
						// After the addresses are saved, the password is written again on the
						// stored _characteristic with the 0xB2 header.
						_characteristic.setValue(sendPass(false)); // パスワード送る
						_gatt.writeCharacteristic(_characteristic);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
        		}else if (decData[decData.length - 1] == 0x15) { // NAK: パスワード不正
        			System.err.println(">>> auth error ");
        			// A NAK closes the link and stops the animation; tapping pair again then runs
        			// initBLE and a fresh scan, because closeBLE nulled the adapter, scanner and
        			// callbacks.
        			closeBLE(gatt);
        			
        			_anim.stop();
        			// パスワードエラー
        			
        			_handler.post(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(PairingActivity.this , "パスワードを確認してください" , Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
						}
					});
				}
        		
        		super.onCharacteristicChanged(gatt, characteristic);
        	}
        			
        	// DESCトリプト・リードイベント
        	@Override
        	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        		super.onDescriptorRead(gatt, descriptor, status);
        	}
        			
        	// DESCトリプト・ライトイベント
        	@Override
        	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        		super.onDescriptorWrite(gatt, descriptor, status);
        		// Below API 21 this success is the only trigger for the first password write
        		// (header 0xB0); on 21+ it only refreshes the fields, and the timer does the
        		// writing.
        		if (status == BluetoothGatt.GATT_SUCCESS) {
        			if (descriptor.getUuid().equals(CLIENT_CHARACTERISTIC_CONFIG)) {
        				
        				// 120処理
        				if (_is120Farm) {
        					if (descriptor.getCharacteristic().getUuid().equals(GT1830_CHAR_UUID)) {
        						_gatt = gatt;
        						_characteristic = descriptor.getCharacteristic();
        	    				
        						if (android.os.Build.VERSION.SDK_INT < 21) {
        							_characteristic.setValue(sendPass(true)); // パスワード送る
        							_gatt.writeCharacteristic(_characteristic);
        						}
        					}
        				// 旧バージョン処理
        				}else{
        					if (descriptor.getCharacteristic().getUuid().toString().toUpperCase().startsWith(GT1830_CHAR_OLD_UUID)){
        						_gatt = gatt;
        						_characteristic = descriptor.getCharacteristic();
        						
        						if (android.os.Build.VERSION.SDK_INT < 21) {
        							_characteristic.setValue(sendPass(true)); // パスワード送る
        							_gatt.writeCharacteristic(_characteristic);
        						}
        					}
        				}
        			}
        		} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
        			// Below API 21 an authentication failure on the descriptor write asks the user
        			// to bond with the device first, and then reconnects.
        			if (android.os.Build.VERSION.SDK_INT < 21) {
        				gattReconnect();
        			}
        		}
        	}

        	@Override
        	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        		// トランザクション成功後に呼び出されるコールバック
        		super.onReliableWriteCompleted(gatt, status);
        	}

        	@Override
        	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        		// signal強度読み込み成功後に呼び出されるコールバック
        		super.onReadRemoteRssi(gatt, rssi, status);
        	}

			@Override
			public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
				super.onMtuChanged(gatt, mtu, status);
			}
        };
        
        BluetoothGatt gatt;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // API 21+ forces the LE transport; autoConnect false makes this a direct connection
            // attempt.
            gatt = device.connectGatt(getApplicationContext(), false, callback, BluetoothDevice.TRANSPORT_LE); //LOW_ENERGY
        } else {
        	gatt = device.connectGatt(getApplicationContext(), false, callback);
        }
        
		gatt.connect();
	}
	
	/**
	 * Shows the dialog through the handler. Confirming sets _isREconnectGatt before disconnecting
	 * so that the disconnect callback and closeBLE keep the GATT fields, then connects to the same
	 * _device with a new callback.
	 */
	protected void gattReconnect() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(PairingActivity.this)
					.setTitle("ペアリング確認")
					.setMessage("先に計測器とのペアリングを行ってください")
					.setPositiveButton("ペアリング済み", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_isREconnectGatt = true;
							_gatt.disconnect();
							connectDevice(_device);
						}
					})
					.show();
			}
		});
	}
	
	// **********************************************************************
	// Pass
	// **********************************************************************
	protected void sendPassLoop() {
		// Each run checks _didSendPass after 2000 ms and, while no notification has arrived,
		// writes through sendPassLoopDelay, which schedules the next check. The first write thus
		// comes about 2 s after discovery, then one every 2 s.
		_handler.postDelayed(new Runnable() {
			public void run() {
				if (! _didSendPass) {
					sendPassLoopDelay();
				}
			} }, 2000);
	}
	
	protected void sendPassLoopDelay() {
		// The loop also ends once _gatt or _characteristic is null, as it is after closeBLE.
		if (_characteristic != null && _gatt != null) {
			_characteristic.setValue(sendPass(true));
			_gatt.writeCharacteristic(_characteristic);
			if (! _didSendPass) {
				sendPassLoop();
			}
		}
	}
	
	protected byte[] sendPass(boolean isFirsttime){ // パスワード送信用データを作る
		String str = null;
		if(_passwordText.getText() != null){
			str = _passwordText.getText().toString();
		}
		
		// The frame before encryption is a header byte, the password and a trailing 0x7C. For
		// example, password "abcd" gives 6 bytes: 0xB0 or 0xB2, the four characters, then 0x7C.
		byte[] data = new byte[str.length() + 2]; // 先頭 + str長 + 終端
		if (isFirsttime) {
			// The descriptor callback and the resend timer use 0xB0; replies to ACKs use 0xB2.
			data[0] = (byte)0xB0;
		} else {
			data[0] = (byte)0xB2;
		}
		System.arraycopy(str.getBytes(), 0, data, 1, str.length());
		data[str.length()+1] = (byte)0x7C; //終端 "|"
		
		// 暗号化
		EncDec ed = new EncDec();
		data = ed.Encrypt(data);
		
		return data;
	}

	protected void discoverService(){
        _gatt.discoverServices();
	}
	
	// デバイスペアリング終了時の処理
	protected void terminatePairing(){
		// data-reciveActivityへ遷移
		_handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// Runs 500 ms after being scheduled, which makes it 700 ms after the 0xB3 ACK.
				Intent i = new Intent( PairingActivity.this, DataReciveActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				// setFlags replaces the earlier value rather than adding to it, so the intent
				// carries NEW_TASK and CLEAR_TASK, which clear the task before DataReciveActivity
				// starts.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK); 
				startActivity(i);
				finish();
			}
		}, 500);
		
	}
}
