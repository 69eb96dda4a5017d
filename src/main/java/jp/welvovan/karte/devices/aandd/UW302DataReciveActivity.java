/*
 * Receives measurements from a Bluetooth LE device and turns the raw hex entries in rawDataLines
 * into activity, blood pressure and weight records, then hands them to HomeActivity. onCreate
 * registers a GattReceiver, wires the buttons and adds a ConnectionCallback, and onDestroy undoes
 * both registrations. The static parse methods take this activity and change its record lists and
 * latest* fields. They drop entries that isStaleData rejects against timestamps saved in the
 * default SharedPreferences. sendResultsAndFinish closes the day still being summed and passes the
 * lists as Intent extras. It saves the newest timestamps under the same preference keys, so the
 * next session filters against them.
 */
package jp.welvovan.karte.devices.aandd;

import aa.BaseReceiveActivity;
import aa.ConnectionCallback;
import aa.DialogClickListener;
import aa.FirstButtonClickListener;
import aa.FourthButtonClickListener;
import aa.GattReceiver;
import aa.SecondButtonClickListener;
import aa.SendResultsRunnable;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.home.HomeActivity;

import util.LogoutHelper;

import analytics.AnalyticsTracker;

public class UW302DataReciveActivity extends BaseReceiveActivity {
    public static final int NONE = 0;

    public BluetoothGattService primaryService = null;
    public BluetoothGattService secondaryService = null;
    public BluetoothGattCharacteristic commandCharacteristic = null;
    public BluetoothGattCharacteristic notifyCharacteristic = null;
    public GattReceiver receiver = null;
    public boolean connecting = false;
    public boolean receiving = false;
    public boolean finished = false;

    public final Handler handler = new Handler();
    public int retryCount = 0;
    public int pendingCount = 0;
    /**
     * Each entry is a hex string, mostly two digits for one byte; the parsers read it by fixed
     * index, so its order must match the device's byte order.
     */
    public final ArrayList<String> rawDataLines = new ArrayList<>();

    public ImageButton firstButton;
    public ImageButton secondButton;
    public ImageButton thirdButton;
    public ImageButton fourthButton;
    public TextView statusText;
    public ImageView animationView;
    public AnimationDrawable animation;

    //--------------------------------------------------------------

    public String latestActivityDate = "";
    /**
     * With latestActivityDate and latestTimestamp this holds the day whose totals are being
     * summed; addActivityRecord copies all four into a record when the day changes or at finish.
     */
    public Integer latestStepCount = 0;
    public Float latestEnergy = 0f;
    public String latestTimestamp = "";
    /**
     * Each map has the keys day, step, energy, timestamp and device_sid, all values as strings, so
     * the list can go into an Intent extra.
     */
    public final ArrayList<HashMap<String,String>> activityRecords = new ArrayList<>();
    public final ArrayList<HashMap<String,String>> bloodPressureRecords = new ArrayList<>();
    public final ArrayList<HashMap<String,String>> weightRecords = new ArrayList<>();
    /**
     * Newest blood pressure and weight times seen in this session; null until a record is parsed,
     * and only non-null values are saved at finish.
     */
    public Date latestBloodPressureDate = null;
    public Date latestWeightDate = null;

    //--------------------------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_recive);

        this.receiver = new GattReceiver(this);
        // The three-argument registerReceiver with a flag exists from API 33; RECEIVER_EXPORTED
        // lets broadcasts from outside the app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.receiver, BaseReceiveActivity.buildIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(this.receiver, BaseReceiveActivity.buildIntentFilter());
        }

        this.animationView = findViewById(R.id.aandd_dr_animation);
        this.animationView.setBackgroundResource(R.drawable.card_move_animation);
        this.animation = (AnimationDrawable) animationView.getBackground();

        this.statusText = findViewById(R.id.aandd_dr_text_label);

        this.firstButton = findViewById(R.id.aandd_dr_button1);
        this.firstButton.setOnClickListener(new FirstButtonClickListener(this, 0));

        this.secondButton = findViewById(R.id.aandd_dr_button2);
        this.secondButton.setOnClickListener(new SecondButtonClickListener(this));

        this.thirdButton = findViewById(R.id.aandd_dr_button3);
        this.thirdButton.setOnClickListener(new DialogClickListener(this, 0));

        this.fourthButton = findViewById(R.id.aandd_dr_button4);
        this.fourthButton.setOnClickListener(new FourthButtonClickListener(this));

        // Registered here and removed in onDestroy with removeCallback, so a new instance always
        // starts with exactly one callback.
        this.addCallback(new ConnectionCallback(this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        this.removeCallback(this.gatt);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; onCreate always registers it, which keeps this call valid.
        this.unregisterReceiver(this.receiver);
    }

    /**
     * Splits rawDataLines into 12-entry blocks, starting from the fourth entry, with at most 20
     * blocks; a short trailing block is dropped. For example, 100 entries give 97 usable entries,
     * so 8 blocks use 96 of them and 1 is left over. Each block's steps and energy are summed into
     * the latest* fields per calendar day, and addActivityRecord is called only when the day
     * changes.
     */
    public static void parseActivityData(UW302DataReciveActivity activity){
        final ArrayList<ArrayList<String>> activities = new ArrayList<>();
        ArrayList<String> tmpActivityData = new ArrayList<>();
        int iCount = 1;
        for(String _tmpString : activity.rawDataLines) {
            // iCount starts at 1, so this skips list indices 0 to 2, the first three entries.
            if (iCount >= 4) {
                if(tmpActivityData.size() < 12) {
                    tmpActivityData.add(_tmpString);
                    if(tmpActivityData.size() == 12){
                        // A copy is stored because the clear on the next line would also empty the
                        // list just added.
                        activities.add((ArrayList<String>)tmpActivityData.clone());
                        tmpActivityData.clear();
                    }
                    if(activities.size() >= 20){
                        break;
                    }
                }
            }
            iCount++;
        }

        //活動量データ解析
        for(final List<String> activityData : activities){
            //日付が0のデータはスキップ
            if(!(activityData.get(0) + activityData.get(1) + activityData.get(2) + activityData.get(3)).equals("00000000")) {
                // The first four one-byte entries of a block form an 8-hex-digit, 32-bit packed
                // date and time.
                final String strActivityDataTime = activityData.get(0) + activityData.get(1) + activityData.get(2) + activityData.get(3);

                // Parsing as long and casting to int keeps the top bit, and toBinaryString of a
                // negative int already has 32 digits. The padding makes every string exactly 32
                // characters, so the fixed substring offsets below line up.
                String binary= String.format("%32s", Integer.toBinaryString((int)Long.parseLong(strActivityDataTime, 16))).replace(' ', '0');

                //年は下位3ビットと上位3ビットを連結
                final int iActivityDataTime_yyyy = Integer.parseInt(binary.substring((binary.length()-3), binary.length()) + binary.substring(0, 3), 2) + 2005; //2005加算により、0x0が2005になるように調整
                // Bits 3 to 6 hold a zero-based month, so the stored value 4 becomes month 5.
                final int iActivityDataTime_m = Integer.parseInt(binary.substring(3, 7), 2) + 1;                   //mm
                final int iActivityDataTime_d = Integer.parseInt(binary.substring(7, 12), 2);                        //dd
                final int iActivityDataTime_h = Integer.parseInt(binary.substring(12, 17), 2);                      //hh
                final int iActivityDataTime_min = Integer.parseInt(binary.substring(17, 23), 2);                    //mm
                final int iActivityDataTime_s = Integer.parseInt(binary.substring(23, 29), 2);                      //ss

                // Built as yyyy-MM-dd to match parseDate's pattern; only the day part is used to
                // group totals.
                String strNewSummaryDataDate = String.valueOf(iActivityDataTime_yyyy) + '-' + String.format("%02d", iActivityDataTime_m) + '-' + String.format("%02d", iActivityDataTime_d);
                //日付が不正な場合はスキップ
                Date dNewSummaryDataDate = parseDate(strNewSummaryDataDate);
                // SimpleDateFormat parses leniently by default, so out-of-range fields such as day
                // 0 roll into a nearby date instead of giving null. Null comes only from text that
                // does not fit the pattern.
                if (dNewSummaryDataDate == null) {
                    AnalyticsTracker.getInstance().log("UW-302BLE 日付データ不正(strNewSummaryDataDate): " + strNewSummaryDataDate);
                    continue;
                }
                final String strNewSummaryDataTimestamp = formatTimestamp(iActivityDataTime_yyyy, iActivityDataTime_m, iActivityDataTime_d, iActivityDataTime_h, iActivityDataTime_min, iActivityDataTime_s);

                int newStepCount = 0;
                // Steps come from one entry only, block index 5, so the range is 0 to 255; "00"
                // skips the parse.
                if(!activityData.get(5).equals("00")) {
                    newStepCount = (int) Long.parseLong(activityData.get(5), 16);
                }
                float newEnergy = 0;
                if(!activityData.get(8).equals("00")) {
                    // Energy is stored in tenths: "1e" is 30, which gives 3.0.
                    newEnergy = (int) Long.parseLong(activityData.get(8), 16) / 10.0f;
                }

                // Blocks with zero steps and zero energy are skipped entirely and never change the
                // running day.
                if(newStepCount > 0 || newEnergy > 0) {
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                    // The saved value has the form date,timestamp,steps,energy, as written in
                    // sendResultsAndFinish.
                    final String strLatestDataJoin = prefs.getString("uw302_latest_activity_data", null);
                    //比較対象の日時は、保存データがある場合に設定
                    String strLatestTimestamp = (strLatestDataJoin != null && !strLatestDataJoin.equals("")) ? strLatestDataJoin.split(",")[1] : "";

                    // First block with data in this session: the running day is seeded from the
                    // saved value. If no saved value exists, the block itself becomes the running
                    // day and is not compared further.
                    if (activity.latestActivityDate == null || activity.latestActivityDate.equals("")) {
                        // 今回初めての読み取りの場合は、前回の保存データを取得
                        if (strLatestDataJoin != null && !strLatestDataJoin.equals("") && !strLatestDataJoin.startsWith(",")) {
                            final String[] _strLatestData = strLatestDataJoin.split(",");
                            final String _strLatestActivityDate = _strLatestData[0];
                            strLatestTimestamp = _strLatestData[1];
                            final String _strLatestStepCount = _strLatestData[2];
                            final String _strLatestEnergy = _strLatestData[3];
                            activity.latestActivityDate = _strLatestActivityDate;
                            activity.latestTimestamp = strLatestTimestamp;
                            activity.latestStepCount = Integer.valueOf(_strLatestStepCount);
                            activity.latestEnergy = Float.valueOf(_strLatestEnergy);
                        } else {
                            activity.latestActivityDate = strNewSummaryDataDate;
                            activity.latestTimestamp = strNewSummaryDataTimestamp;
                            activity.latestStepCount = newStepCount;
                            activity.latestEnergy = newEnergy;
                            // Skips the comparison below so that the seeding block is not added to
                            // its own totals a second time.
                            continue;
                        }
                    }

                    // Every entry is compared with the saved timestamp, when there is one.
                    // Without it, entries are rejected only when dated too far ahead.
                    if (!isStaleData(strLatestTimestamp, strNewSummaryDataTimestamp)) {  //保存されている過去のデータとの比較
                        // Dates are compared at day precision, since both come from yyyy-MM-dd
                        // strings.
                        Date dLatestSummaryDataDate = parseDate(activity.latestActivityDate);
                        if (dLatestSummaryDataDate == null) {
                            AnalyticsTracker.getInstance().log("UW-302BLE 日付データ不正(_tmpActivityDate): " + activity.latestActivityDate);
                            continue;
                        }
                        int compareDateResult = dNewSummaryDataDate.compareTo(dLatestSummaryDataDate);

                        // A new day closes the old one. For example, with 2024-05-01 at 100 steps,
                        // a same-day block with 50 steps raises the total to 150. A later
                        // 2024-05-02 block with 30 steps then adds a 2024-05-01 record with 150
                        // steps and starts 2024-05-02 at 30.
                        if (compareDateResult != 0) {
                            //活動量データをレコード配列に追加
                            activity.addActivityRecord();
                            activity.latestActivityDate = strNewSummaryDataDate;
                            activity.latestTimestamp = strNewSummaryDataTimestamp;
                            activity.latestStepCount = newStepCount;
                            activity.latestEnergy = newEnergy;
                        } else {
                            //同じ日付の場合は、前回の値に加算
                            activity.latestActivityDate = strNewSummaryDataDate;
                            activity.latestTimestamp = strNewSummaryDataTimestamp;
                            activity.latestStepCount += newStepCount;
                            activity.latestEnergy += newEnergy;
                        }

                    }
                }
            }
        }
    }

    /**
     * Reads one reading from fixed positions 94 to 109, so rawDataLines must hold at least 110
     * entries or get throws IndexOutOfBoundsException. Multi-byte values are little-endian, so the
     * high byte's entry is put first.
     */
    public static void parseBloodPressureData(UW302DataReciveActivity activity) {
        final ArrayList<String> rawDataLines = activity.rawDataLines;
        // Two-byte year with the low byte at 100: entries "e8" at 100 and "07" at 101 give "07e8",
        // which is 2024.
        final String strBPDataYear = rawDataLines.get(101) + rawDataLines.get(100);
        final String strBPDataMonth = rawDataLines.get(102);
        final String strBPDataDay = rawDataLines.get(103);
        final String strBPDataHour = rawDataLines.get(104);
        final String strBPDataMinute = rawDataLines.get(105);
        final String strBPDataSecond = rawDataLines.get(106);

        final int iBPDataYear = (int)Long.parseLong(strBPDataYear, 16);      //西暦4桁
        final int iBPDataMonth = (int)Long.parseLong(strBPDataMonth, 16);    //月
        final int iBPDataDay = (int)Long.parseLong(strBPDataDay, 16);        //日
        final int iBPDataHour = (int)Long.parseLong(strBPDataHour, 16);      //時
        final int iBPDataMinute = (int)Long.parseLong(strBPDataMinute, 16);  //分
        final int iBPDataSecond = (int)Long.parseLong(strBPDataSecond, 16);  //秒
        // This timestamp serves the staleness check, the record and the newest-date tracking, so
        // all three share one yyyy/MM/dd HH:mm:ss form.
        String _BPDataTimestamp = formatTimestamp(iBPDataYear, iBPDataMonth, iBPDataDay, iBPDataHour, iBPDataMinute, iBPDataSecond);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        final String strLatestTimestamp = prefs.getString("uw302_latest_blood_pressure_data", null);
        // Without a saved timestamp the reading is not checked at all, not even for future dates;
        // with one, readings at or before it, or more than a day ahead, are dropped.
        if (strLatestTimestamp != null && !strLatestTimestamp.equals("")) {
            if(isStaleData(strLatestTimestamp, _BPDataTimestamp)){
                //浅いと判定されたデータは無視
                return;
            }
        }

        String strBPDataMax = rawDataLines.get(95) + rawDataLines.get(94);                  //最高血圧0x0000_mmHg
        // "07ff" marks a missing value. Each single entry is also compared, so a one-entry "07ff"
        // value is caught as well; any missing field drops the whole reading.
        if(strBPDataMax.equals("07ff") || rawDataLines.get(95).equals("07ff") || rawDataLines.get(94).equals("07ff")){
            //データなしなのでスキップ
            return;
        }
        // For example, "00" at 95 and "78" at 94 give 0x0078, a systolic value of 120.
        final int iBPDataMax = (int)Long.parseLong(strBPDataMax, 16);

        String strBPDataMin2 = rawDataLines.get(97) + rawDataLines.get(96);                 //最低血圧0x0000_mmHg
        if(strBPDataMin2.equals("07ff") || rawDataLines.get(97).equals("07ff") || rawDataLines.get(96).equals("07ff")){
            //データなしなのでスキップ
            return;
        }
        final int iBPDataMin2 = (int)Long.parseLong(strBPDataMin2, 16);

        String strBPDataPulse = rawDataLines.get(108) + rawDataLines.get(107);               //脈拍0x0000_PPM
        if(strBPDataPulse.equals("07ff") || rawDataLines.get(108).equals("07ff") || rawDataLines.get(107).equals("07ff")){
            //データなしなのでスキップ
            return;
        }
        final int iBPDataPulse = (int)Long.parseLong(strBPDataPulse, 16);

        final String strBPDataStatus = rawDataLines.get(109);
        // Converts every two hex digits of the status entry into one byte; only the first byte is
        // used below.
        byte[] barrBPDataStatus = new byte[strBPDataStatus.length() / 2];
        for (int i = 0; i < barrBPDataStatus.length; i++) {
            barrBPDataStatus[i] = (byte) Integer.parseInt(strBPDataStatus.substring(i * 2, (i + 1) * 2), 16);
        }

        int iBPDataStatus = 0;
        // Bit 0x04 of the first status byte sets ihb to 1, and otherwise it is 0.
        if((byte)(barrBPDataStatus[0] & 0x04) == 0x04){
            iBPDataStatus = 1;  //不整脈
        }
        //血圧データをレコード配列に追加
        HashMap<String, String> record = new HashMap<>();
        record.put("systolicVal", String.valueOf(iBPDataMax));
        record.put("diastolicVal", String.valueOf(iBPDataMin2));
        record.put("pulse", String.valueOf(iBPDataPulse));
        record.put("ihb", String.valueOf(iBPDataStatus));
        record.put("timestamp", _BPDataTimestamp);
        // Characters 11 to 15 of a timestamp such as "2024/05/01 08:30:00" give "08:30"; this
        // relies on a four-digit year.
        record.put("time", _BPDataTimestamp.substring(11, 16));
        record.put("device_sid", "android.aandd.uw-302ble");
        StringBuffer rawData = new StringBuffer();
        // The raw_data field keeps every received entry, separated by spaces.
        for(String d : rawDataLines){
            rawData.append(d + " ");
        }
        record.put("raw_data", rawData.toString().trim());
        activity.bloodPressureRecords.add(record);

        String _systolicVal = record.get("systolicVal"); // Systolic
        String _diastolicVal = record.get("diastolicVal"); // Diastolic
        String _pulse = record.get("pulse"); // Pulse
        String _timestamp = record.get("timestamp"); // Timestamp
        // Holds the newest reading time across calls, so it is the value saved at finish even if
        // readings arrive out of order.
        final Date _BPDate = parseDateTime(_BPDataTimestamp);
        if(_BPDate != null) {
            if (activity.latestBloodPressureDate == null) {
                activity.latestBloodPressureDate = _BPDate;
            } else if (_BPDate.compareTo(activity.latestBloodPressureDate) > 0) {
                activity.latestBloodPressureDate = _BPDate;
            }
        }
    }

    /**
     * Same layout as the blood pressure parser but shifted: the date and time are at 98 to 104 and
     * the weight is at 96 to 97, so at least 105 entries are required.
     */
    public static void parseWeightScaleData(UW302DataReciveActivity activity){
        final ArrayList<String> rawDataLines = activity.rawDataLines;
        final String strWeightDataYear = rawDataLines.get(99) + rawDataLines.get(98);
        final String strWeightDataMonth = rawDataLines.get(100);
        final String strWeightDataDay = rawDataLines.get(101);
        final String strWeightDataHour = rawDataLines.get(102);
        final String strWeightDataMinute = rawDataLines.get(103);
        final String strWeightDataSecond = rawDataLines.get(104);

        final int iWeightDataYear = (int)Long.parseLong(strWeightDataYear, 16);      //西暦4桁
        final int iWeightDataMonth = (int)Long.parseLong(strWeightDataMonth, 16);    //月
        final int iWeightDataDay = (int)Long.parseLong(strWeightDataDay, 16);        //日
        final int iWeightDataHour = (int)Long.parseLong(strWeightDataHour, 16);      //時
        final int iWeightDataMinute = (int)Long.parseLong(strWeightDataMinute, 16);  //分
        final int iWeightDataSecond = (int)Long.parseLong(strWeightDataSecond, 16);  //秒
        String _weightTimestamp = formatTimestamp(iWeightDataYear, iWeightDataMonth, iWeightDataDay, iWeightDataHour, iWeightDataMinute, iWeightDataSecond);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        final String strLatestTimestamp = prefs.getString("uw302_latest_weight_scale_data", null);
        if (strLatestTimestamp != null && !strLatestTimestamp.equals("")) {
            if(isStaleData(strLatestTimestamp, _weightTimestamp)){
                //浅いと判定されたデータは無視
                return;
            }
        }

        String strWeight = rawDataLines.get(97) + rawDataLines.get(96);
        if(strWeight.equals("07ff") || rawDataLines.get(97).equals("07ff") || rawDataLines.get(96).equals("07ff")){
            //データなしなのでスキップ
            return;
        }
        // Two little-endian bytes divided by 200: "2e" at 97 and "e0" at 96 give 0x2EE0, which is
        // 12000, and that gives 60.0.
        final float _weight = (int)Long.parseLong(strWeight, 16) / 200.0f;

        //体重データをレコード配列に追加
        HashMap<String, String> record = new HashMap<>();
        // Locale.US keeps the decimal separator a period whatever the device locale is.
        record.put("weight", String.format(Locale.US, "%.1f", _weight));
        record.put("timestamp", _weightTimestamp);
        record.put("time", _weightTimestamp.substring(11, 16));
        record.put("device_sid", "android.aandd.uw-302ble");
        activity.weightRecords.add(record);

        String _weightval = record.get("weight"); // Weight
        String _timestamp2 = record.get("timestamp"); // Timestamp
        // Tracked the same way as latestBloodPressureDate and saved under its own key at finish.
        final Date _weightDate = parseDateTime(_weightTimestamp);
        if(_weightDate != null) {
            if (activity.latestWeightDate == null) {
                activity.latestWeightDate = _weightDate;
            } else if (_weightDate.compareTo(activity.latestWeightDate) > 0) {
                activity.latestWeightDate = _weightDate;
            }
        }
    }

    /**
     * データ読み出しコマンドを送信し、送信できない場合は受信結果を返却
     */
    public static void sendReadCommand(UW302DataReciveActivity activity) {
        // Requires gatt and commandCharacteristic to be set; the command bytes are fixed.
        activity.commandCharacteristic.setValue(new byte[]{3, 1, 88, 1});
        // writeCharacteristic returns false when the write cannot be started, so the session ends
        // at once with whatever records are already collected.
        if (!activity.gatt.writeCharacteristic(activity.commandCharacteristic)) {
            activity.sendResultsAndFinish();
        }
    }

    //--------------------------------------------------------------

    /**
     * 受信結果返却処理
     */
    public final void sendResultsAndFinish() {
        // Adds the running day if it is not yet in activityRecords, then returns. With no records
        // at all, it only posts SendResultsRunnable, and only while the activity is not finishing.
        // With records, it starts HomeActivity with them as extras, saves the newest timestamps
        // and finishes.
        this.animation.stop();
        int iSize = 0;

        //読み込んだデータと、保存されている最新データを比較、違う場合は追加
        if(this.activityRecords.size() > 0){
            boolean addFlg = true;
            for(HashMap<String,String> record : this.activityRecords){
                if(record.get("day").equals(this.latestActivityDate)) {
                    addFlg = false;
                }
            }
            if(addFlg){
                addActivityRecord();
            }
        }else {
            // With no records but a running day, which may have been seeded only from the saved
            // value, that day is added.
            if(!this.latestActivityDate.equals("")){
                addActivityRecord();
            }
        }

        iSize = this.activityRecords.size() + this.bloodPressureRecords.size() + this.weightRecords.size();
        if(iSize <= 0) {
            if (!this.isFinishing()) {
                handler.post(new SendResultsRunnable(this));
            }
        }else{
            Intent intent = new Intent(this, HomeActivity.class);
            if(this.activityRecords.size() > 0) {
                // Each extra is added only when its list is non-empty, so a missing key tells the
                // receiver there were no records of that kind.
                intent.putExtra("aanddACTs", this.activityRecords);
            }
            if(this.bloodPressureRecords.size() > 0) {
                intent.putExtra("aanddBPs", this.bloodPressureRecords);
            }
            if(this.weightRecords.size() > 0) {
                intent.putExtra("aanddWSs", this.weightRecords);
            }

            if (!this.latestActivityDate.equals("")) {
                // Comma-joined in the order that parseActivityData splits it: date, timestamp,
                // steps, energy.
                LogoutHelper.putString(getApplicationContext(), "uw302_latest_activity_data", (this.latestActivityDate + "," + this.latestTimestamp + "," + this.latestStepCount + "," + this.latestEnergy));
            }
            if (this.latestBloodPressureDate != null) {
                // Uses the same pattern as isStaleData, so the next session can parse the saved
                // value back.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                LogoutHelper.putString(getApplicationContext(), "uw302_latest_blood_pressure_data", sdf.format(this.latestBloodPressureDate));
            }
            if (this.latestWeightDate != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                LogoutHelper.putString(getApplicationContext(), "uw302_latest_weight_scale_data", sdf.format(this.latestWeightDate));
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK with CLEAR_TASK starts HomeActivity in a new task and clears the existing
            // task stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Zero-pads month, day and time fields to match the yyyy/MM/dd HH:mm:ss parsers; for example,
     * (2024, 5, 1, 8, 3, 0) gives "2024/05/01 08:03:00". The year is not padded.
     */
    public static String formatTimestamp(int year, int month, int day, int hours, int minutes, int seconds){
        StringBuilder sb = new StringBuilder();
        sb.append(year)
                .append('/')
                .append(String.format("%02d", month))
                .append('/')
                .append(String.format("%02d", day))
                .append(' ')
                .append(String.format("%02d", hours))
                .append(':')
                .append(String.format("%02d", minutes))
                .append(':')
                .append(String.format("%02d", seconds));
        return sb.toString();
    }

    /**
     * Returns true, meaning the new entry is rejected, in these cases: the new timestamp is empty
     * or cannot be parsed; it is more than one whole day ahead of now; or a saved timestamp exists
     * and is equal or later. A saved timestamp that cannot be parsed also rejects.
     */
    public static boolean isStaleData(String latestTimestamp, String newTimestamp){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        //浅いデータチェック
        if(newTimestamp == null || newTimestamp.equals("")){
            return true;
        }
        Date dNewSummaryDataTimestamp;
        try {
            dNewSummaryDataTimestamp = sdf.parse(newTimestamp);
        } catch (ParseException e) {
            AnalyticsTracker.getInstance().log("UW-302BLE 日付データ不正(strLatestTimestamp,strNewSummaryDataTimestamp): "+latestTimestamp+" / "+newTimestamp+" / "+e.getMessage());
            return true;
        }
        Date dTimeNow = new Date();
        long diff = dNewSummaryDataTimestamp.getTime() - dTimeNow.getTime();
        // Integer division truncates: 47 hours ahead gives 1 and passes, so an entry is rejected
        // only when it is at least 48 hours in the future.
        long nowDays = (diff/(1000*60*60*24));
        if (nowDays > 1) {
            return true;
        } else {
            if (latestTimestamp != null && !latestTimestamp.equals("")) {
                Date dLatestSummaryDataTimestamp;
                try {
                    dLatestSummaryDataTimestamp = sdf.parse(latestTimestamp);
                } catch (ParseException e) {
                    AnalyticsTracker.getInstance().log("UW-302BLE 日付データ不正(strLatestTimestamp,strNewSummaryDataTimestamp): "+latestTimestamp+" / "+newTimestamp+" / "+e.getMessage());
                    return true;
                }
                if (dLatestSummaryDataTimestamp != null) {
                    // Equal timestamps count as stale, so the entry already saved last time is not
                    // accepted again.
                    if (dLatestSummaryDataTimestamp.compareTo(dNewSummaryDataTimestamp) >= 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null, after logging, when the text does not match yyyy-MM-dd.
     */
    public static Date parseDate(String dateString){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date result = null;
        try {
            result = sdf.parse(dateString);
        } catch (ParseException e) {
            AnalyticsTracker.getInstance().log("UW-302BLE 日付データ不正(dateString): "+dateString+" / "+e.getMessage());
        }
        return result;
    }

    /**
     * Returns null, after logging, when the text does not match yyyy/MM/dd HH:mm:ss; callers treat
     * null as having no date to compare.
     */
    public static Date parseDateTime(String dateTimeString){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date result = null;
        try {
            result = sdf.parse(dateTimeString);
        } catch (ParseException e) {
            AnalyticsTracker.getInstance().log("UW-302BLE 日付データ不正(datetimeString): "+dateTimeString+" / "+e.getMessage());
        }
        return result;
    }

    /**
     * Copies the current latest* fields into a new record; later changes to those fields do not
     * affect records already added.
     */
    public final void addActivityRecord() {
        HashMap<String, String> record = new HashMap<>();
        record.put("day", latestActivityDate);
        record.put("step", String.valueOf(latestStepCount));
        // Energy is written with one decimal and a period separator, for example 3.0.
        record.put("energy", String.format(Locale.US, "%.1f", latestEnergy));
        record.put("timestamp", latestTimestamp);
        record.put("device_sid", "android.aandd.uw-302ble");
        activityRecords.add(record);

        final String strRecordDay = record.get("day");            //yyyy-mm-dd
        final String strRecordTimestamp = record.get("timestamp"); //yyyy/mm/dd hh:mm:ss
        final String strRecordStep = record.get("step");
        final String strRecordEnergy = record.get("energy");
    }

}
