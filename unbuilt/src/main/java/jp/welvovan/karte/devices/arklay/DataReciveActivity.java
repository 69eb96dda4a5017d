/*
 * Finds a nearby Bluetooth LE meter by its advertised name, connects over GATT, and reads one
 * blood-sugar record from it through an encrypted request/response exchange. The path runs from
 * onResume into startDataRecieve, which starts the scan. The scan callback calls connectDevice,
 * and the GATT callbacks then discover the service, enable notifications and start the repeating
 * sendSyn writes. From there onCharacteristicChanged advances a small state machine on each
 * decrypted notification. The callbacks share _gatt, _characteristic, _byteBuff and _dataStatus,
 * and the scan and notification handlers lock on the activity. The first complete record is parsed
 * and handed to Home2Activity as the "arklay" extra.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import jp.welvovan.karte.R;
import jp.welvovan.karte.ui.activity.Home2Activity;

public class DataReciveActivity extends ArklayBaseActivity {

	/**
	 * Keys of _vitalData, the map that parseVital fills and sends to Home2Activity.
	 */
	public static final String KEY_MANUFACTURE_CODE = "manufacture_code";
	public static final String KEY_SERIAL_NO = "serial_no";
	public static final String KEY_DEVICE_MODE = "device_mode";
	public static final String KEY_SEQUENCE_NO = "sequence_no";
	public static final String KEY_BLOOD_SUGAR = "blood_sugar";
	public static final String KEY_RECORD_DATE = "record_date";
	public static final String KEY_DEVICE_FLG = "device_flg";
	public static final String KEY_RECORD_TIMING = "record_timing";
	public static final String KEY_RECORD_COURSE = "record_course";
	public static final String KEY_SEQUENCE_ALL = "sequence_all_no";
	public static final String KEY_REGIST_DATE = "regist_date";
	public static final String KEY_TIMING_AFTER = "timing_after";

	/**
	 * Created during construction on the UI thread, so the runnables posted here (SYN retries,
	 * dialogs, delayed teardown) run on that thread rather than on the Bluetooth callback thread.
	 */
	protected Handler _handler = new Handler();

	/**
	 * Set by the first notification received. Until then sendSyn keeps rescheduling itself every 3
	 * seconds.
	 */
	protected boolean _didSendSyn = false;

	/**
	 * Exchange step. It starts at 0 and rises through 1 to 4 as each expected reply arrives, then
	 * becomes -1 once teardown is scheduled. No branch in onCharacteristicChanged matches -1, so
	 * later notifications only pile into the buffer.
	 */
	protected int _dataStatus = 0;

	/**
	 * Reused across records. parseVital overwrites the same keys and then passes the whole map to
	 * the next activity.
	 */
	protected HashMap<String, String> _vitalData = new HashMap<String, String>();

	protected ImageView _animeView;
	protected AnimationDrawable _anim;

	protected ImageButton _pairCancelButton;
	protected ImageButton _cancelButton;
	protected ImageButton _tutrialButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arklay_data_recive);

		_animeView = findViewById(R.id.imageView4);
		_animeView.setBackgroundResource(R.drawable.sendding_anim);
		_anim = (AnimationDrawable)_animeView.getBackground();

		_anim.start();

		_pairCancelButton = findViewById(R.id.imageButton2);
		_pairCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPairCancel();
			}
		});

		_cancelButton = findViewById(R.id.imageButton3);
		_cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Releases the GATT connection before leaving, so the device is not left connected
				// once this screen is gone.
				closeBLE(_gatt);
				finish();
			}
		});

		_tutrialButton = findViewById(R.id.imageButton4);
		_tutrialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTutrial();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so returning to this screen starts a fresh scan and a fresh
		// connection attempt.
		if(_isSupportBluetooth) {
			startDataRecieve();
		}
	}

	/**
	 * On confirmation, removeBD is called and the task is restarted at Home2Activity. Choosing the
	 * negative button only dismisses the dialog.
	 */
	protected void confirmPairCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("ペアリングを解除します。よろしいですか？");
		builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeBD();

				Intent intent = new Intent(DataReciveActivity.this, Home2Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
						Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton("いいえ", null);
		builder.show();
	}

	/**
	 * initBLE is called first because both scan paths use the scanner or adapter it provides. API
	 * 21 and later use the ScanCallback-based scanner; older versions use the legacy
	 * LeScanCallback. Each callback is created once and kept in a field, so stopScan can be passed
	 * the same instance.
	 */
	protected void startDataRecieve() {
		initBLE();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(_callback == null) {
				_callback = new ScanCallback() {
					// Guards against a second connect. Scan results already queued can still
					// arrive after stopScan, and without this flag the device would be connected
					// twice.
					private boolean isFind = false;
					@Override
					public void onScanResult(int callbackType, ScanResult result) {
						synchronized (DataReciveActivity.this) {
							super.onScanResult(callbackType, result);
							if (result != null) {
								if (result.getDevice() != null) {
									BluetoothDevice device = result.getDevice();
									if (device != null) {
										if (device.getName() != null && device.getName().equals("GT-1830")) {
											if (!isFind) {
												isFind = true;
												_bleScanner.stopScan(_callback);
												connectDevice(device);
											}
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
			// If _callback survived from an earlier run, its isFind is still true, and further
			// matches from that instance are ignored.
			_bleScanner.startScan(_callback);
		} else {
			if(_leCallback == null) {
				_leCallback = new BluetoothAdapter.LeScanCallback() {
					@Override
					public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
						if(device.getName() != null && device.getName().equals("GT-1830")) {
							_bleAdapter.stopLeScan(_leCallback);
							connectDevice(device);
						}
					}
				};
			}
			_bleAdapter.startLeScan(_leCallback);
		}
	}

	/**
	 * Stores the device in _device so gattReconnect can connect to it again, then opens a
	 * connection with autoConnect off. On API 21 and later the LE transport is forced.
	 */
	protected void connectDevice(BluetoothDevice device) {
		_device = device;
		BluetoothGattCallback cb = new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				super.onConnectionStateChange(gatt, status, newState);
				// A connect triggers service discovery. Any other state closes the connection
				// unless a deliberate reconnect is in progress.
				if(newState == BluetoothProfile.STATE_CONNECTED) {
					_gatt = gatt;
					discoverService();
				} else {
					// The reconnect flag is cleared on every non-connected event, so it protects
					// exactly one disconnect.
					if (_gatt != null && !_isREconnectGatt) {
						gatt.setCharacteristicNotification(_characteristic, false);
						closeBLE(gatt);
					}
					_isREconnectGatt = false;
				}
			}

			// Scans the discovered services for GT1830_SERVICE_UUID and picks the first matching
			// characteristic that accepts notifications and has a CCC descriptor. The descriptor
			// write sets onDescriptorWrite going. break only leaves the characteristic loop; it
			// keeps a second descriptor write from being issued while the first is still pending.
			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				super.onServicesDiscovered(gatt, status);
				if(status == BluetoothGatt.GATT_SUCCESS) {
					_gatt = gatt;
					List<BluetoothGattService> services = gatt.getServices();
					for(int i = 0; i < services.size(); i++) {
						BluetoothGattService service = services.get(i);
						if(service.getUuid().equals(GT1830_SERVICE_UUID)) {
							List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
							for(int j = 0; j < chars.size(); j++) {
								BluetoothGattCharacteristic cc = chars.get(j);
								if(cc != null) {
									if(cc.getUuid().equals(GT1830_CHAR_UUID)) {
										// _is120Farm records which of the two characteristic kinds
										// was chosen, so onDescriptorWrite can check the same kind
										// before sending SYN.
										_is120Farm = true;
										_characteristic = cc;
										boolean isRegistered = gatt.setCharacteristicNotification(cc, true);
										if(isRegistered) {
											BluetoothGattDescriptor descriptor =
													cc.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
											if(descriptor != null) {
												descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
												gatt.writeDescriptor(descriptor);
												break;
											}
										}
									} else if (cc.getUuid().toString().toUpperCase().startsWith("00002A4D")){
										// The alternative match is on a UUID prefix string,
										// compared after upper-casing so that letter case does not
										// matter.
										_is120Farm = false;
										_characteristic = cc;
										boolean isRegistered = gatt.setCharacteristicNotification(cc, true);
										if(isRegistered) {
											BluetoothGattDescriptor descriptor =
													cc.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
											if(descriptor != null) {
												descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
												gatt.writeDescriptor(descriptor);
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

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				super.onCharacteristicRead(gatt, characteristic, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				super.onCharacteristicWrite(gatt, characteristic, status);
			}

			// Every non-empty notification is decrypted and appended to _byteBuff. The last byte
			// of the decrypted packet, together with _dataStatus, decides whether to reply and
			// which step comes next. Packets that match no step only accumulate, so one record can
			// arrive in several notifications.
			@Override
			public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
				synchronized (DataReciveActivity.this) {
					// Any notification, even an empty one, stops the SYN retry loop.
					_didSendSyn = true;

					final byte[] data = characteristic.getValue();
					if (data == null || data.length == 0) {
						super.onCharacteristicChanged(gatt, characteristic);
						return;
					}
					byte[] decData = decrypt(data);
					if (decData == null || decData.length == 0) {
						super.onCharacteristicChanged(gatt, characteristic);
						return;
					}
					// A packet that would overflow the buffer discards everything gathered so far
					// as well as the packet itself, and the step stays the same.
					if (decData.length > _byteBuff.remaining()) {
						_byteBuff.clear();
						super.onCharacteristicChanged(gatt, characteristic);
						return;
					}
					_byteBuff.put(decData, 0, decData.length);

					// the last byte of each decrypted packet drives the transfer state
					if (_dataStatus == 0 && decData[decData.length - 1] == 0x06) {
						// The step is advanced before parseVital runs. parseVital starts
						// Home2Activity and finishes this activity, but the NAK reply below is
						// still written.
						_dataStatus = 1;

						// position() equals the number of bytes gathered. Reading them back from
						// index 0 copies exactly the accumulated record.
						byte[] vital = new byte[_byteBuff.position()];
						_byteBuff.position(0);
						_byteBuff.get(vital);
						parseVital(vital);
						_byteBuff.clear();

						_characteristic = characteristic;
						_gatt = gatt;
						characteristic.setValue(nakData());
						gatt.writeCharacteristic(characteristic);
					} else if (_dataStatus == 1 && decData[decData.length - 1] == 0x04) {
						// From here on the buffer is cleared at each step, because only the last
						// byte of each reply matters.
						_dataStatus = 2;
						_byteBuff.clear();
						_characteristic = characteristic;
						_gatt = gatt;
						characteristic.setValue(enqData());
						gatt.writeCharacteristic(characteristic);
					} else if (_dataStatus == 2 && decData[decData.length - 1] == 0x06) {
						_dataStatus = 3;
						_byteBuff.clear();
						_characteristic = characteristic;
						_gatt = gatt;
						characteristic.setValue(BData());
						gatt.writeCharacteristic(characteristic);
					} else if (_dataStatus == 3 && decData[decData.length - 1] == 0x06) {
						_dataStatus = 4;
						_byteBuff.clear();
						_characteristic = characteristic;
						_gatt = gatt;
						characteristic.setValue(DData());
						gatt.writeCharacteristic(characteristic);
					} else if (_dataStatus == 4 && decData[decData.length - 1] == 0x06) {
						_byteBuff.clear();
						_dataStatus = -1;
						// The 200 ms delay lets the preceding write go out before disconnecting.
						// All Bluetooth fields are then nulled, so the next onResume rebuilds them
						// through initBLE.
						_handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								gatt.disconnect();
								closeBLE(gatt);
								_bleScanner = null;
								_callback = null;
								_leCallback = null;
								_bleAdapter = null;
								_characteristic = null;
								_gatt = null;

							}
						}, 200);
					}

					super.onCharacteristicChanged(gatt, characteristic);
				}
			}

			@Override
			public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				super.onDescriptorRead(gatt, descriptor, status);
			}

			// A successful CCC write on the chosen characteristic starts the SYN loop. The check
			// must agree with _is120Farm so that a write to some other descriptor does not start
			// it.
			@Override
			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				super.onDescriptorWrite(gatt, descriptor, status);

				if(status == BluetoothGatt.GATT_SUCCESS) {
					if(descriptor.getUuid().equals(CLIENT_CHARACTERISTIC_CONFIG)) {
						_isREconnectGatt = false;
						if (_is120Farm) {
							if(descriptor.getCharacteristic().getUuid().equals(GT1830_CHAR_UUID)) {
								_gatt = gatt;
								_characteristic = descriptor.getCharacteristic();
								sendSyn();
							}
						} else {
							if(descriptor.getCharacteristic().getUuid().toString().toUpperCase().startsWith("00002A4D")) {
								_gatt = gatt;
								_characteristic = descriptor.getCharacteristic();
								sendSyn();
							}
						}
					}
				} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					// Only before API 21 does an authentication failure arm the reconnect flag and
					// keep the gatt and characteristic for a later retry.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						_isREconnectGatt = true;
						_gatt = gatt;
						_characteristic = descriptor.getCharacteristic();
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
		BluetoothGatt gatt;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			gatt = device.connectGatt(getApplicationContext(), false, cb, BluetoothDevice.TRANSPORT_LE);
		else
			gatt = device.connectGatt(getApplicationContext(), false, cb);

		// connectGatt already starts the connection, and this call asks for it again on the
		// returned object.
		gatt.connect();
	}

	/**
	 * The dialog is built through the handler so it is shown on the UI thread even when called
	 * from a Bluetooth callback. Setting _isREconnectGatt before disconnect keeps
	 * onConnectionStateChange from closing the GATT, and connectDevice then opens a new one to the
	 * same _device.
	 */
	protected void gattReconnect() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(DataReciveActivity.this)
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

	/**
	 * The first SYN goes out 3 seconds after notifications are enabled, not at once. It is skipped
	 * if a notification has arrived in the meantime.
	 */
	protected void sendSyn() {
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!_didSendSyn) {
					sendSynLoopDelay();
				}
			}
		}, 3000);
	}

	/**
	 * Writes one encrypted SYN and schedules the next, so a device that stays silent gets a SYN
	 * every 3 seconds until a notification arrives. If _gatt or _characteristic has been nulled,
	 * the loop ends.
	 */
	protected void sendSynLoopDelay() {
		if(_characteristic != null && _gatt != null) {
			_characteristic.setValue(synData());
			_gatt.writeCharacteristic(_characteristic);

			if (!_didSendSyn) {
				sendSyn();
			}
		}
	}

	/**
	 * Each of these builders encrypts a fixed one- or two-byte command with the same
	 * stored-address key.
	 */
	protected byte[] synData() {
		byte[] origin = {0x16};
		byte[] enc = encrypt(origin);

		return  enc;
	}

	protected byte[] nakData() {
		byte[] origin = {0x15};
		byte[] enc = encrypt(origin);

		return  enc;
	}

	protected byte[] enqData() {
		byte[] origin = {0x05};
		byte[] enc = encrypt(origin);

		return  enc;
	}

	protected byte[] BData() {
		byte[] origin = {0x42, 0x7C};
		byte[] enc = encrypt(origin);

		return  enc;
	}

	protected byte[] DData() {
		byte[] origin = {0x44, 0x7C};
		byte[] enc = encrypt(origin);

		return  enc;
	}

	protected void discoverService() {
		_gatt.discoverServices();
	}


	/**
	 * A new EncDec is made for each packet, and its key is derived again from the two stored
	 * addresses. Both prefs entries are therefore required before any packet is encrypted or
	 * decrypted.
	 */
	protected byte[] encrypt(byte[] data) {
		EncDec ed = new EncDec();

		SharedPreferences sp = this.getSharedPreferences("ArklayData",
				Context.MODE_PRIVATE);

		String slaveBD = addColon(sp.getString("slaveBD", null));
		String masterBD = addColon(sp.getString("masterBD", null));

		ed.CalcCommonKey(masterBD, slaveBD);
		byte[] encData = ed.Encrypt(data);
		return encData;
	}

	protected byte[] decrypt(byte[] enc) {
		EncDec ed = new EncDec();

		SharedPreferences sp = this.getSharedPreferences("ArklayData",
				Context.MODE_PRIVATE);

		String slaveBD = addColon(sp.getString("slaveBD", null));
		String masterBD = addColon(sp.getString("masterBD", null));

		ed.CalcCommonKey(masterBD, slaveBD);
		byte[] decData = ed.Decrypt(enc);
		return decData;
	}

	/**
	 * Expects 12 hex characters and inserts colons. For example, "0123456789AB" becomes
	 * "01:23:45:67:89:AB".
	 */
	private String addColon(String strAddress) {

		return String.format("%s:%s:%s:%s:%s:%s",
				strAddress.substring(0, 2),
				strAddress.substring(2, 4),
				strAddress.substring(4, 6),
				strAddress.substring(6, 8),
				strAddress.substring(8, 10),
				strAddress.substring(10, 12));
	}

	/**
	 * The record is ASCII text with fields separated by "|". Field 0 is ignored, fields 1–3 and 5
	 * are copied as-is, and field 4 must have at least 24 characters, which are sliced at fixed
	 * offsets. If there are too few fields, or the record field is too short, it returns with
	 * nothing stored and no navigation. A number that fails to parse is logged and also causes no
	 * navigation.
	 */
	protected void parseVital(byte[] vital) {

		try {
			String vital_str = new String(vital, "US-ASCII");

			String[] data = vital_str.split("\\|");
			if (data.length < 6 || data[4].length() < 24) {
				return;
			}

			_vitalData.put(KEY_MANUFACTURE_CODE, data[1]);
			_vitalData.put(KEY_SERIAL_NO, data[2]);
			_vitalData.put(KEY_DEVICE_MODE, data[3]);
			_vitalData.put(KEY_SEQUENCE_ALL, data[5]);

			String record = data[4];

			// Characters 0–3 are hex, so "002A" gives sequence 42.
			int sequenceNo = hex2Dec(record.substring(0, 4));

			// The reading's two hex bytes come low byte first, so they are swapped before parsing.
			// "7800" becomes "0078", which is 120.
			int bloodSugar = Integer.parseInt(
					String.format("%s%s",
							record.substring(6, 8),
							record.substring(4, 6)), 16);

			/*
				mi - minute
				hh - hour
				dd - day
				mm - month
				yy - year
			 */
			String mi = record.substring(8, 10);
			String hh = record.substring(10, 12);
			String dd = record.substring(12, 14);
			String mm = record.substring(14, 16);
			// The year is parsed as decimal, not hex, and 2000 is added to it. The other date
			// parts stay as two-character strings.
			int yy = Integer.parseInt(record.substring(16, 18))+2000;

			// Two forms of the same date are built: recDate with slashes plus the time, and
			// regDate with dashes and no time.
			String recDate = String.format("%d/%s/%s %s:%s", yy, mm, dd, hh, mi);

			String deviceFlg = record.substring(18, 20);
			String recTiming = record.substring(20, 21);
			String recCouse = record.substring(21, 22);
			String regDate = String.format("%d-%s-%s", yy, mm, dd);
			// Characters 22–23 are hex. "1E" gives 30.
			int timingAfter = hex2Dec(record.substring(22, 24));

			_vitalData.put(KEY_SEQUENCE_NO, String.valueOf(sequenceNo));
			_vitalData.put(KEY_BLOOD_SUGAR, String.valueOf(bloodSugar));
			_vitalData.put(KEY_RECORD_DATE, recDate);
			_vitalData.put(KEY_REGIST_DATE, regDate);
			_vitalData.put(KEY_DEVICE_FLG, deviceFlg);
			_vitalData.put(KEY_RECORD_TIMING, recTiming);
			_vitalData.put(KEY_RECORD_COURSE, recCouse);
			_vitalData.put(KEY_RECORD_COURSE, recCouse);
			_vitalData.put(KEY_TIMING_AFTER, String.valueOf(timingAfter));

			// The navigation flags reset the task so Home2Activity becomes the only screen,
			// holding the map under the "arklay" extra.
			Intent intent = new Intent(this, Home2Activity.class);
			intent.putExtra("arklay", _vitalData);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
					Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a base-16 string. Bad input throws NumberFormatException, which parseVital catches.
	 */
	private int hex2Dec(String hex) {
		return Integer.parseInt(hex, 16);
	}
}
