/*
 * Reads stored glucose records from a meter over NFC for one of two models picked by the
 * "meter_model" extra (0 or 1), then hands them to HomeActivity. onCreate builds NfcHelper and
 * MeterReader, passes any tag already in the launching intent to the helper, and schedules
 * Gt1840PollTask to run every 500 ms after one second. Foreground dispatch delivers tags to
 * onNewIntent, which handles only the first and starts nfcReader on a separate thread. The reader
 * runs three handshake steps, checks the meter model, reads records newer than the saved sequence
 * number, parses each with addRecord and launches home; since it is off the main thread, status
 * text changes are posted through handler.
 */
package jp.welvovan.karte.devices.gt1840;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.home.HomeActivity;

import lombok.SneakyThrows;

import nfc.MeterReader;
import nfc.NfcHelper;

import listeners.BackButtonListener;

import org.apache.commons.lang.time.DateUtils;

public class Gt1840DataReceiveActivity extends NfcBaseActivity {
	public static final int TAG_CODE = 0;


    /**
     * NFCヘルパ.
     */
    public NfcHelper nfcHelper;

    /**
     * 測定器リーダー.
     */
    public MeterReader meterReader;

    /**
     * 読み取りモード.
     */
    public int readMode;

    /**
     * Timer時間.
     */
    private static final int NFC_CYCLE = 500;


    /**
     * 取得した数.
     */
    public int recordCount = 0;

	/**
	 * NFC読み込みイベントの判定フラグ.
	 */
	public boolean finished = false;

	/**
	 * Nfc読み込み処理中フラグ
	 */
	public boolean isReading = false;


    /**
     * 測定データリスト.
     */
    public final java.util.ArrayList<HashMap> records = new ArrayList<HashMap>();

    /**
     * ハンドラ.
     */
    public Handler handler;

    /**
     * タイトル.
     */
    public TextView titleText;

    /**
     * ステータスメッセージ.
     */
    public TextView statusText;

	/**
	 * Nfc読み込み処理中のメッセージ
	 */
	public TextView subtitleText;


    @Override
    public final void onCreate(final Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gt1840_data_receive);

        // インテントから測定器モデル取得
        Intent intent = getIntent();
        // Gives -1 when the extra is missing; that value matches neither switch case, so no image
        // or title is set and launchHome attaches no records.
        this.meterModel = intent.getIntExtra("meter_model", -1);

        // 初期化
        this.titleText = findViewById(R.id.gt_1840_activity_title);
        this.statusText = findViewById(R.id.gt_1840_activity_correspondence_information);
		this.subtitleText = findViewById(R.id.gt_1840_activity_title_message);
        this.handler = new Handler();

        // 測定器モデルで表示切替
        ImageView deviceImage = findViewById(R.id.home_device_image);
		switch (meterModel) {
            case 0: // Arklay Gt1840
                // 画像
                // タイトル
                deviceImage.setImageResource(R.mipmap.device_arklay);
                titleText.setText(R.string.meter_arklay_gt1840_title);
                break;
            case 1: // Sanwa GT1840
                // 画像
                // タイトル
                deviceImage.setImageResource(R.mipmap.device_sanwa);
                titleText.setText(R.string.meter_sanwa_gt1840_title);
                break;
            default:
                break;
        }

		// キャンセルボタン
		findViewById(R.id.gt_1840_back_home_btn).setOnClickListener(new BackButtonListener(this));

        // リクエスト準備
        this.readMode = 1;
        this.nfcHelper = new NfcHelper(this);
        // The reader wraps the same helper, so the handshake and the record reads go through one
        // NFC connection.
        this.meterReader = new MeterReader(this.nfcHelper);

        // 初期のインテントでタグが渡されていたら、それを処理する。
        intent = getIntent();
        // getAction can be null, e.g. for an explicit launch intent, so it is checked before
        // equals.
        if (intent.getAction() != null) {
            if (intent.getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
                this.nfcHelper.handleIntent(intent);
            }
        }

        // The timer is created from a posted Runnable, after onCreate returns; Timer(false) uses a
        // non-daemon thread, and the task first runs after 1000 ms, then every NFC_CYCLE (500 ms).
        handler.post(new Runnable() {
			@Override
			public void run() {
				// タイマの設定
				Timer timer = new Timer(false);
				timer.schedule(new Gt1840PollTask(Gt1840DataReceiveActivity.this), 1000, NFC_CYCLE);
			}
		});
    }

    @Override
    public final void onResume() {

    	// Once a tag has been handled, resuming no longer enables dispatch here.
    	if (this.finished == false) {
    		// フォアグラウンドディスパッチを有効化
    		synchronized (this.nfcHelper) {
    			if (this.nfcHelper.isAdapterReady()) {
    				this.nfcHelper.adapter.enableForegroundDispatch(this, this.nfcHelper.pendingIntent,
    						this.nfcHelper.intentFilters, this.nfcHelper.techLists);
    			}
    		}

			// The flag is set even when the adapter is not ready and dispatch was not enabled.
			this.nfcHelper.dispatchEnabled = true;
		}

        super.onResume();
    }


    @Override
    public final void onNewIntent(final Intent intent) {
    	super.onNewIntent(intent);
		// finished is set before any work, so tag intents after the first are ignored; isReading
		// also keeps a second reader thread from starting.
		if (!this.finished) {
			this.finished = true;

			this.nfcHelper.handleIntent(intent);

			if (!this.isReading) {
				// リクエスト開始
				this.isReading = true;
				Thread nfcReadThread = new Thread(this.nfcReader, "NfcRead");
				nfcReadThread.start();

				statusText.setText(R.string.connecting);
			}
		}
	}

    @Override
    public final void onPause() {

        // Dispatch stays enabled across ordinary pauses and is turned off only when the activity
        // is finishing.
        if (this.isFinishing()) {
        	this.nfcHelper.dispatchEnabled = false;
        	// フォアグラウンドディスパッチを無効化
        	synchronized (this.nfcHelper) {
        		if (this.nfcHelper.isAdapterReady()) {
        			this.nfcHelper.adapter.disableForegroundDispatch(this);
        		}
        	}
        }

        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * NFC読み込み.
     */
    public final Runnable nfcReader = new Runnable() {
        public void run() {
    		// Each step that fails posts a status message with its own code (001, 002, 003, or -1
    		// for any exception) and returns, leaving the screen on that message.
    		try {
    			// Aシーケンス
    			nfcHelper.connect();
    			// A one-second wait after connecting comes before the first response check.
    			Thread.sleep(1000L);
    			if (!nfcHelper.checkResponse(5)) {
					handler.post(new Runnable() {
						public void run() {
							statusText.setText("キャンセルボタンを押して再度読み取りを行ってください (001)");
						}
					});
    				return;
    			}

    			// Bシーケンス
    			nfcHelper.sendCommand(21);
    			if (!nfcHelper.checkResponse(4)) {
					handler.post(new Runnable() {
						public void run() {
							statusText.setText("キャンセルボタンを押して再度読み取りを行ってください (002)");
						}
					});
    				return;
    			}

    			// Cシーケンス
    			nfcHelper.sendCommand(5);
    			if (!nfcHelper.checkResponse(6)) {
					handler.post(new Runnable() {
						public void run() {
							statusText.setText("キャンセルボタンを押して再度読み取りを行ってください (003)");
						}
					});
    				return;
    			}

				// onCreate sets readMode to 1, so this is the branch that reads and delivers
				// records.
				if (Gt1840DataReceiveActivity.this.readMode == 1) {
					if (Gt1840DataReceiveActivity.checkModelMismatch(Gt1840DataReceiveActivity.this)) {
						handler.post(new Runnable() {
							public void run() {
								statusText.setText(R.string.wrong_meter);
							}
						});
						return;
					}

					// [測定器モデルから、前回最新シーケンスNoを取得]
					Integer lastSequenceNo = null;
					// Each model keeps its last sequence number in its own preferences file; -1
					// means none has been saved, and any other model leaves the value null.
					switch (meterModel) {
						case 0: // Arklay Gt1840
							SharedPreferences spLatestArk = getSharedPreferences("ArklayDataGT1840", Context.MODE_PRIVATE);
							lastSequenceNo = spLatestArk.getInt("gt_1840_latest_seq_no", -1);
							break;
						case 1: // Sanwa GT1840
							SharedPreferences spLatestSanwa = getSharedPreferences("SanwaDataGT1840", Context.MODE_PRIVATE);
							lastSequenceNo = spLatestSanwa.getInt("gt_1840_latest_seq_no", -1);
							break;
						default:
							break;
					}

					ArrayList<String> resp = meterReader.readRecords(lastSequenceNo);
					// The connection is closed once the records are read and before parsing, which
					// needs no NFC access.
					nfcHelper.close();

					// An empty result shows the no-data message and keeps the user on this screen.
					if (resp.size() == 0) {
						handler.post(new Runnable() {
							public void run() {
								statusText.setText(R.string.no_vital_data);
							}
						});

						return;
					}

					// addRecord skips strings that are not exactly 24 characters, so records may
					// hold fewer entries than resp.
					for (String rec : resp) {
						addRecord(Gt1840DataReceiveActivity.this, rec);
					}

					launchHome(Gt1840DataReceiveActivity.this);
    			}

    		} catch (final Exception e) {
				// Any exception in the sequence, including checked ones thrown through
				// @SneakyThrows in checkModelMismatch, ends here with code -1.
				handler.post(new Runnable() {
					public void run() {
						statusText.setText("キャンセルボタンを押して再度読み取りを行ってください (-1)");
					}
				});
    			e.printStackTrace();
    		}
        }
    };

    /**
     * 測定器の型番が選択中のモデルと一致しないか判定.
     * @return 一致しない場合 true
     */
    @SneakyThrows
    public static boolean checkModelMismatch(Gt1840DataReceiveActivity activity) {
		// The reply must be at least 9 bytes; the five bytes from offset 4 are compared with the
		// expected model text, "1840A" for model 0 and "1840B" for model 1.
		byte[] ex = activity.meterReader.nfcHelper.transceive("R|P|".getBytes(), 208);
		byte[] be10 = new byte[5];
		System.arraycopy(ex, 4, be10, 0, 5);
		String modelMul = new String(be10);
		if (activity.meterModel == 0 && modelMul.equals("1840A")) {
			return false;
		}
		if (activity.meterModel == 1 && modelMul.equals("1840B")) {
			return false;
		}
		// Any other combination, including an unknown model, counts as a mismatch.
		return true;
	}

	public static void launchHome(Gt1840DataReceiveActivity activity) {
		Intent homeIntent = new Intent(activity, HomeActivity.class);
		// The extra name depends on the model; for any other model the intent carries no records.
		switch (activity.meterModel) {
			case 0: // Arklay Gt1840
				homeIntent.putExtra("arklays", activity.records);
				break;
			case 1: // Sanwa GT1840
				homeIntent.putExtra("sanwas", activity.records);
				break;
			default:
				break;
		}
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// setFlags replaces the earlier value, so the intent ends up with NEW_TASK and CLEAR_TASK,
		// clearing the task before HomeActivity starts.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(homeIntent);
	}

	public static void addRecord(Gt1840DataReceiveActivity activity, String max) {
		// Strings of any length other than 24 characters are skipped without notice.
		if (max.length() == 24) {
			String seqHex = max.substring(0, 4);
			String glu2 = max.substring(4, 6);
			String glu1 = max.substring(6, 8);
			String minute = max.substring(8, 10);
			String hourHex = max.substring(10, 12);
			String day = max.substring(12, 14);
			String monthHex = max.substring(14, 16);
			String yearHex = "20" + max.substring(16, 18);

			int recordSequence = Integer.parseInt(seqHex, 16);
			// Glucose is stored low byte first and swapped before parsing: "0A00" gives glu2 "0A"
			// and glu1 "00", so "000A" is 10.
			int bloodSugar = Integer.parseInt(glu1 + glu2, 16);

			// dateStr keeps the raw two-digit text, e.g. year text "24" becomes "2024", giving
			// "2024/03/15 09:30".
			String dateStr = String.format("%s/%s/%s %s:%s",
										   yearHex,
										   monthHex,
										   day,
										   hourHex,
										   minute);
			// 13 is Calendar.SECOND; truncating there zeroes the milliseconds that
			// Calendar.getInstance carries from the current time, so comparisons with the
			// boundaries below are exact.
			final int RR_SECOND = 13;
			Calendar dateTime = Calendar.getInstance();
			// The date parts are parsed as decimal, so non-digit characters throw
			// NumberFormatException, which nfcReader catches.
			dateTime.set(Integer.valueOf(yearHex), Integer.valueOf(monthHex), Integer.valueOf(day),
					Integer.valueOf(hourHex), Integer.valueOf(minute), 0);
			Date dt = DateUtils.truncate(dateTime, RR_SECOND).getTime();

			// record_timingでの場合分け用の計算（記録日の各時刻）
			Integer yy = dateTime.get(Calendar.YEAR);
			Integer MM = dateTime.get(Calendar.MONTH);
			Integer dd = dateTime.get(Calendar.DAY_OF_MONTH);

			// Boundaries on the record's own day are midnight and 1, 5, 8, 11, 13, 16, 18 and 22
			// o'clock, plus the next midnight, reached with add so month and year roll over.
			Calendar cMidnight = Calendar.getInstance();
			cMidnight.set(yy, MM, dd, 0, 0, 0);
			Date dMidnight = DateUtils.truncate(cMidnight, RR_SECOND).getTime();
			Calendar c0 = Calendar.getInstance();
			c0.set(yy, MM, dd, 1, 0, 0);
			Date d0 = DateUtils.truncate(c0, RR_SECOND).getTime();
			Calendar c8 = Calendar.getInstance();
			c8.set(yy, MM, dd, 5, 0, 0);
			Date d8 = DateUtils.truncate(c8, RR_SECOND).getTime();
			Calendar c1 = Calendar.getInstance();
			c1.set(yy, MM, dd, 8, 0, 0);
			Date d1 = DateUtils.truncate(c1, RR_SECOND).getTime();
			Calendar c2 = Calendar.getInstance();
			c2.set(yy, MM, dd, 11, 0, 0);
			Date d2 = DateUtils.truncate(c2, RR_SECOND).getTime();
			Calendar c3 = Calendar.getInstance();
			c3.set(yy, MM, dd, 13, 0, 0);
			Date d3 = DateUtils.truncate(c3, RR_SECOND).getTime();
			Calendar c4 = Calendar.getInstance();
			c4.set(yy, MM, dd, 16, 0, 0);
			Date d4 = DateUtils.truncate(c4, RR_SECOND).getTime();
			Calendar c5 = Calendar.getInstance();
			c5.set(yy, MM, dd, 18, 0, 0);
			Date d5 = DateUtils.truncate(c5, RR_SECOND).getTime();
			Calendar c6 = Calendar.getInstance();
			c6.set(yy, MM, dd, 22, 0, 0);
			Date d6 = DateUtils.truncate(c6, RR_SECOND).getTime();
			Calendar c24 = Calendar.getInstance();
			c24.set(yy, MM, dd, 0, 0, 0);
			c24.add(Calendar.DAY_OF_MONTH, 1);
			Date d24 = DateUtils.truncate(c24, RR_SECOND).getTime();

			String vitalTimeKind = "";
			// Slots include their start: 1 to 5 gives "8", 5 to 8 "1", 8 to 11 "2", 11 to 13 "3",
			// 13 to 16 "4", 16 to 18 "5", 18 to 22 "6"; 22:00 onward reaches the final else and
			// gives "7", as does 0:00 to 1:00, so 12:30 gives "3" and 23:15 gives "7".
			if (dt.compareTo(dMidnight) < 0 || dt.compareTo(d0) >= 0) {
				if (dt.compareTo(d0) >= 0 && dt.compareTo(d8) < 0) {
					vitalTimeKind = "8";
				} else if (dt.compareTo(d8) >= 0 && dt.compareTo(d1) < 0) {
					vitalTimeKind = "1";
				} else if (dt.compareTo(d1) >= 0 && dt.compareTo(d2) < 0) {
					vitalTimeKind = "2";
				} else if (dt.compareTo(d2) >= 0 && dt.compareTo(d3) < 0) {
					vitalTimeKind = "3";
				} else if (dt.compareTo(d3) >= 0 && dt.compareTo(d4) < 0) {
					vitalTimeKind = "4";
				} else if (dt.compareTo(d4) >= 0 && dt.compareTo(d5) < 0) {
					vitalTimeKind = "5";
				} else if (dt.compareTo(d5) >= 0 && dt.compareTo(d6) < 0) {
					vitalTimeKind = "6";
				} else if (dt.compareTo(d6) < 0 || dt.compareTo(d24) >= 0) {
					vitalTimeKind = "0";
				} else {
					vitalTimeKind = "7";
				}
			} else {
				// 0時台
				vitalTimeKind = "7";
			}

			HashMap recordSet = new HashMap();
			recordSet.put("sequence_no", String.valueOf(recordSequence));
			recordSet.put("blood_sugar", String.valueOf(bloodSugar));
			recordSet.put("record_date", dateStr);
			recordSet.put("record_timing", vitalTimeKind);
			// manufacture_code is the same text for both meter models.
			recordSet.put("manufacture_code", "GT-1840");

			// Records are appended in the order MeterReader returned them.
			activity.records.add(recordSet);
		}
	}
}
