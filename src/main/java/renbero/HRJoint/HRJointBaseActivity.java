/*
 * Reads health-device NFC tags and hands their records to a subclass as DataHRJoint lists.
 * onCreate builds one shared detector array and picks a tag manager: Android reader mode first,
 * then an MfcNfcTagManager if that fails. onResume and onPause start and stop detection. Tags
 * found through the reader callback or through an NFC intent are read on a MyReadTag thread.
 * Readings come back through mListener.dataRead into dispatchTag, which converts blood pressure,
 * glucose, pedometer and scale records and calls getNFCResult. The static helpers at the end
 * format readings and bytes as text for display or logging.
 */
package renbero.HRJoint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.draratro.nfc.AndroidNfcTagManager;
import com.draratro.nfc.DeviceInfo;
import com.draratro.nfc.MfcNfcTagManager;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.NfcTagDetector;
import com.draratro.nfc.NfcTagDetectorUtil;
import com.draratro.nfc.NfcTagListener;
import com.draratro.nfc.NfcTagManager;
import com.draratro.nfc.bpmonitor.BloodPressureData;
import com.draratro.nfc.bpmonitor.BpMonitorEsH700D;
import com.draratro.nfc.bpmonitor.BpMonitorEsH700DData;
import com.draratro.nfc.bpmonitor.BpMonitorEsH700DDetector;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.glucosemeter.GlucoseData;
import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201;
import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201Data;
import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201Detector;
import com.draratro.nfc.pedometer.PedometerData;
import com.draratro.nfc.pedometer.PedometerMtKt02;
import com.draratro.nfc.pedometer.PedometerMtKt02Data;
import com.draratro.nfc.pedometer.PedometerMtKt02Detector;
import com.draratro.nfc.pulseoximeter.PulseOximeterData;
import com.draratro.nfc.pulseoximeter.PulseOximeterZsNs05Detector;
import com.draratro.nfc.thermometer.ThermometerData;
import com.draratro.nfc.thermometer.ThermometerEtC215SDetector;
import com.draratro.nfc.thermometer.ThermometerW520Detector;
import com.draratro.nfc.wscale.WScaleWtB100Dz;
import com.draratro.nfc.wscale.WScaleWtB100DzDetector;
import com.draratro.nfc.wscale.WeighingScaleData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses supply getNFCResult. All NFC setup, lifecycle handling and conversion live here,
 * driven by Activity callbacks.
 */
public abstract class HRJointBaseActivity extends AppCompatActivity {

    private final static String TAG = "SampleApp";

    /**
     * These two values are applied to each MfcNfcTagManager this class creates, both in onCreate
     * and in the fallback inside startDetect. The Android reader-mode manager never receives them.
     */
    private int TYPE3_SELECT_TIMEOUT = 30;
    private int TYPE3_TIMEOUT = 200;

    /**
     * Holds whichever manager was created: AndroidNfcTagManager or MfcNfcTagManager. It is null if
     * both constructors failed. startDetect can replace it, so type checks against it are repeated
     * at each use.
     */
    private NfcTagManager mNfcTagManager;
    /**
     * Built once in onCreate and passed unchanged to every startDetect and readTag call.
     */
    private NfcTagDetector[] mTagDetectors;

    /**
     * Gate checked by startDetect and detect. It is set true in onCreate and never cleared by the
     * code shown.
     */
    private boolean mStart = true;
    /**
     * True while the manager's detection is running. startDetect skips work when it is already
     * true, and stopDetect only acts when it is true.
     */
    private boolean mStartDetect = false;
    // AndroidNfcTagManager.ReaderCallback
    AndroidNfcTagManager.ReaderCallback mReaderCallback = new AndroidNfcTagManager.ReaderCallback() {
        @Override
        public void onTagDiscovered(Tag tag) {
            Log.d(TAG, "onTagDiscovered()");
            // Reads only happen when the current manager is the Android one. After a switch to
            // MfcNfcTagManager, reader-mode callbacks are ignored.
            if (tag != null && mNfcTagManager != null && AndroidNfcTagManager.class.isAssignableFrom(
                    mNfcTagManager.getClass())) {
                // A new thread per discovered tag keeps the blocking readTag call off the
                // callback's caller.
                MyReadTag thread = new MyReadTag(tag);
                thread.start();
            }
        }
    };

    /**
     * Called once per dispatched tag with the converted records. It may be called with an empty
     * list, for example when every pedometer record is older than the cutoff. Per the listener
     * note above, with the Android manager this call arrives off the main thread.
     */
    public abstract void getNFCResult(List<DataHRJoint> listResult);


    // NfcTagListener
    // NfcTagManagerからのイベント通知を受けるリスナー設定。
    // MfcNfcTagManagerでは通知はメインスレッドで行われるが、
    // AndroidNfcTagManagerでは通知専用のスレッドで行われる。
    private final NfcTagListener mListener = new NfcTagListener() {

        // Exceptions reported here are dropped. Only dataRead produces output.
        @Override
        public void errorOccurred(NfcTagException e) {
        }

        @Override
        public void tagDetected(NfcTag nfcTag) {
            // データ未取得のタグを検出した
        }

        @Override
        public void dataRead(NfcTag nfcTag) {
            // Every successful read, from either manager, goes through the same conversion path.
            dispatchTag(nfcTag);
            // タグからデータを読み取った
            // nfcTagをdispatchTag()に渡してデータを取り出す
        }

        @Override
        public void started() {
        }

        @Override
        public void stopped() {
        }
    };

    /**
     * {@inheritDoc}
     *
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        mStart = true;
        // mNfcTagManager is still null at this point, so this first call returns without starting
        // anything. Detection actually begins in onResume, which runs after onCreate has created
        // the manager.
        startDetect();

        // 検索対象タグの切り替え
        BpMonitorEsH700DDetector bpmDetector = new BpMonitorEsH700DDetector(2);
        GlucoseMeterMsFr201Detector glucoseDetector = new GlucoseMeterMsFr201Detector();
        PedometerMtKt02Detector pedoMeterDetector = new PedometerMtKt02Detector(2, 14);
        PulseOximeterZsNs05Detector poDetector = new PulseOximeterZsNs05Detector();
        ThermometerEtC215SDetector tEtc215sDetector = new ThermometerEtC215SDetector();
        ThermometerW520Detector t520Detector = new ThermometerW520Detector();
        // The seven device detectors come first in the combined array. They are followed by the
        // library's standard detectors and a dynamic-tag detector, and this order is what the
        // manager receives.
        WScaleWtB100DzDetector wScaleDetector = new WScaleWtB100DzDetector(1);

        //ここでタグを追加。
        mTagDetectors = NfcTagDetectorUtil.append(new NfcTagDetector[]{
                        bpmDetector,             // 血圧計 ES-H700D
                        glucoseDetector,         // 血糖値測定器 MS-FR201
                        pedoMeterDetector,       // 万歩計 MT-KT02
                        poDetector,              // 酸素飽和度メータ ZS-NS05
                        tEtc215sDetector,        // 体温計 ET-C215S
                        t520Detector,            // 体温計 W520
                        wScaleDetector           // 体組成計 WT-B100Dz
                },
                // 各種規格のタグ
                NfcTagDetectorUtil.getRegularDetectors(),
                // Dynamicタグ
                new NfcTagDetector[]{new NfcDynamicTagDetector()}
        );

        // NfcTagManagerを作成する
        mNfcTagManager = null;
        // まずはAndroidNfcTagManagerの生成を試みる。
        try {
            // If either the constructor or setReaderMode throws, the field stays null and the Mfc
            // fallback below is tried.
            AndroidNfcTagManager nfcTagManager = new AndroidNfcTagManager(this);
            nfcTagManager.setReaderMode(mReaderCallback);

            // Assigned only after reader mode was set successfully, so the field never holds a
            // half-configured Android manager.
            mNfcTagManager = nfcTagManager;

        } catch (NfcTagException e) {
            Log.e(TAG, "Error: new AndroidNfcTagManager()");
        }
        // Reached when the Android manager could not be created. If this constructor also throws,
        // mNfcTagManager stays null, and startDetect, stopDetect and resolveIntent then do
        // nothing.
        if (mNfcTagManager == null) {
            // AndroidNfcTagManagerの作成に失敗した場合…
            // MfcNfcTagManagerの生成を試みる。
            try {
                mNfcTagManager = new MfcNfcTagManager(this, MyPermits.PERMITS, 3);
                mNfcTagManager.setType3SelectTimeout(TYPE3_SELECT_TIMEOUT);
                mNfcTagManager.setType3Timeout(TYPE3_TIMEOUT);
            } catch (NfcTagException e) {
                Log.e(TAG, "Error: new mfcNfcTagManager()");
            }
        }

        // Intentから起動された場合の処理
        resolveIntent(getIntent());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy()");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Restarts detection each time the Activity returns to the foreground. The mStartDetect
        // check prevents a double start.
        startDetect();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // Stopping here pairs with onResume, so detection only runs while the Activity is in the
        // foreground.
        stopDetect();
    }

    /**
     * {@inheritDoc}
     *
     * @param intent {@inheritDoc}
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent()");
        // Replacing the stored intent makes later getIntent calls return this tag intent rather
        // than the launch intent.
        setIntent(intent);
        resolveIntent(intent);
    }
    /**
     * ACTION_NDEF_DISCOVERED または ACTION_TECH_DISCOVERED
     * または ACTION_TAG_DISCOVERED のIntentからタグを読み込む。
     * AndroidNfcTagManagerを使用している場合のみ読み込みを行う。
     *
     * @param intent 受け取ったIntent
     */
    private void resolveIntent(Intent intent) {
        Log.d(TAG, "resolveIntent()");
        String action = intent.getAction();
        // Any other action, including a normal launcher start, is ignored.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {

            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // With the Mfc manager, intent-delivered tags are not read; that manager reports
            // through its own detection instead.
            if (tag != null && mNfcTagManager != null && AndroidNfcTagManager.class
                    .isAssignableFrom(mNfcTagManager.getClass())) {
                // バックグランドスレッドで読み込む
                MyReadTag thread = new MyReadTag(tag);
                // The read and the listener callbacks it triggers run on this thread, not the UI
                // thread.
                thread.start();
            }
        }
    }

    /**
     * バックグランドスレッドでAndroidNfcTagManagerを使ってタグを読み込む。
     * 読み取り結果はNfcTagListener#dataRead()を通して受け取る。
     */
    private class MyReadTag extends Thread {
        /**
         * The tag captured when the thread was created; each thread reads exactly one tag.
         */
        private Tag mTag;

        public MyReadTag(Tag tag) {
            mTag = tag;
        }

        @Override
        public void run() {
            Log.d(TAG, "run");
            try {
                // NfcTagManagerは複数箇所でアクセスされる可能性があるので、
                // タグの読み込み時にはsynchronizedしている。
                synchronized (mNfcTagManager) {
                    // Both places that start this thread first check that the manager is an
                    // AndroidNfcTagManager. Locking on the manager object makes reads from the
                    // reader callback and from intents run one at a time.
                    AndroidNfcTagManager nfcTagManager = (AndroidNfcTagManager) mNfcTagManager;
                    nfcTagManager.readTag(mTag, mTagDetectors, mListener);
                }
            } catch (NfcTagException e) {
                Log.e(TAG, "Error:" + e);
            }
        }
    }

    /**
     * NFCタグの検出を開始する。
     */
    private void startDetect() {
        Log.d(TAG, "startDetect");
        // Requires the start flag, no detection already running, and a manager. A repeated call
        // while running is a no-op.
        if (mStart == true && mStartDetect == false && mNfcTagManager != null) {
            // タグ検出を開始する
            try {
                // mStartDetect is set only after this returns normally. A failed start leaves the
                // flag false, so the next onResume tries again.
                mNfcTagManager.startDetect(mTagDetectors, mListener);
                mStartDetect = true;
            } catch (NfcTagIllegalModeException e) {
                Log.e(TAG, "Error:" + e);
                // AndroidNfcTagManager で例外が発生した場合は
                // MfcNfcTagManager へ切り替えて検出を再開する。
                if (AndroidNfcTagManager.class.isAssignableFrom(mNfcTagManager.getClass())) {
                    // AndroidNfcTagManagerの場合だけ対応する
                    try {
                        // MfcNfcTagManagerのインスタンスを新規作成
                        NfcTagManager nfcTagManager = new MfcNfcTagManager(this, MyPermits.PERMITS, 3);
                        // Type3 parameter
                        nfcTagManager.setType3SelectTimeout(TYPE3_SELECT_TIMEOUT);
                        nfcTagManager.setType3Timeout(TYPE3_TIMEOUT);

                        // 切り替えて再開
                        nfcTagManager.startDetect(mTagDetectors, mListener);
                        // The field is swapped only after the new manager has started. If the Mfc
                        // constructor or its start throws, the original Android manager stays in
                        // place and detection stays off.
                        mNfcTagManager = nfcTagManager;
                        mStartDetect = true;
                    } catch (NfcTagException e2) {
                        Log.e(TAG, "Error:" + e2);
                    }
                }
            } catch (NfcTagException e) {
                Log.e(TAG, "Error:" + e);
            }
        }
    }
    /**
     * NFCタグの検出を終了する。
     */
    private void stopDetect() {
        Log.d(TAG, "stopDetect");
        // Nothing happens if detection never started, for example when both managers failed.
        if (mStartDetect == true && mNfcTagManager != null) {
            // タグ検出を停止する
            try {
                mNfcTagManager.stopDetect();
            } catch (NfcTagException e) {
                Log.e(TAG, "Error:" + e);
            }
            // Cleared even if stopDetect threw, so a later startDetect attempts a fresh start.
            mStartDetect = false;
        }
    }

    /**
     * MfcNfcTagManagerでNFCタグの検出を開始する。
     */
    private void detect() {
        Log.d(TAG, "detect");
        // Same guards as startDetect plus an Mfc-only type check. This method does not set
        // mStartDetect.
        if (mStart == true && mStartDetect == false && mNfcTagManager != null && MfcNfcTagManager
                .class.isAssignableFrom(mNfcTagManager.getClass())) {
            MfcNfcTagManager nfcTagManager = (MfcNfcTagManager) mNfcTagManager;
            // タグ検出を開始する
            try {
                nfcTagManager.startDetect(mTagDetectors, mListener, true);
            } catch (NfcTagException e) {
                Log.e(TAG, "Error:" + e);
            }
        }
    }

    /**
     * Packs a date into a yyyyMMdd-shaped integer so that day order becomes integer order. For
     * example, year 12, month 0, day 7 formats to "00120007" and parses to 120007. Callers pass
     * Calendar.MONTH, which counts from zero; comparisons stay correct as long as every caller
     * does the same.
     */
    protected int makeDateInt(int year, int month, int day) {
        String lastStr = String.format("%04d%02d%02d", year, month, day);
        return Integer.parseInt(lastStr);
    }

    /**
     * 読み取ったデータを変換してgetNFCResult()に渡す。
     *
     * @param nfcTag NfcTag
     */
    private void dispatchTag(NfcTag nfcTag) {
        //個別判別
        List<DataHRJoint> datalist = new ArrayList<>();
        if (DeviceInfo.class.isAssignableFrom(nfcTag.getClass())) {
            DeviceInfo info = (DeviceInfo) nfcTag;
            info.getDeviceId();
            info.getDeviceName();
        }
        // The checks run in order and only the first matching device type is converted. Pulse
        // oximeter, thermometer and other tags produce no getNFCResult call.
        if (BpMonitorEsH700D.class.isAssignableFrom(nfcTag.getClass())) {
            BpMonitorEsH700D tag = (BpMonitorEsH700D) nfcTag;
            // 血圧データを取得
            BpMonitorEsH700DData[] BpmData = (BpMonitorEsH700DData[]) tag.getBloodPressureData();
            // A null array means no call to getNFCResult at all, whereas a non-null empty array
            // produces a call with an empty list.
            if (BpmData != null) {
                for (int i = 0; i < BpmData.length; i++) {
                    BloodPressureDataHRJoint hrjoint = new BloodPressureDataHRJoint();
                    hrjoint.setDate(BpmData[i].getDate());
                    hrjoint.setDiastolicPressure(BpmData[i].getDiastolicPressure());
                    hrjoint.setSystolicPressure(BpmData[i].getSystolicPressure());
                    hrjoint.setMeanArterialPressure(BpmData[i].getMeanArterialPressure());
                    hrjoint.setPulseRate(BpmData[i].getPulseRate());
                    datalist.add(hrjoint);
                }
                getNFCResult(datalist);
            }
        } else if (GlucoseMeterMsFr201.class.isAssignableFrom(nfcTag.getClass())) {
            GlucoseMeterMsFr201 tag = (GlucoseMeterMsFr201) nfcTag;
            // 血糖データを取得
            GlucoseMeterMsFr201Data[] GluData = (GlucoseMeterMsFr201Data[]) tag.getGlucoseData();
            if (GluData != null) {
                for (int i = 0; i < GluData.length; i++) {
                    GlucoseMeterDataHRJoint hrjoint = new GlucoseMeterDataHRJoint();
                    hrjoint.setDate(GluData[i].getDate());
                    // Integer division by 1000 keeps only whole units of a value counted in
                    // thousandths. For example, 105500 becomes 105, matching the whole part shown
                    // by appendGlucoseData.
                    hrjoint.setmBloodGlucose(GluData[i].getBloodGlucose() / 1000);
                    hrjoint.setmSequenceNum(GluData[i].getSequenceNum());
                    hrjoint.setFlag(GluData[i].getFlags());

                    datalist.add(hrjoint);
                }
                getNFCResult(datalist);
            }
        } else if (PedometerMtKt02.class.isAssignableFrom(nfcTag.getClass())) {
            PedometerMtKt02 tag = (PedometerMtKt02) nfcTag;
            // 1時間ごとの歩数データを取得
            PedometerMtKt02Data[] Pmdata = (PedometerMtKt02Data[]) tag.getHourlyData();
            if (Pmdata != null) {

                // Preferences file whose "latestDate" entry, in epoch milliseconds, decides how
                // far back pedometer records are kept.
                SharedPreferences prefs = getSharedPreferences("hrjoint", Context.MODE_PRIVATE);
                Calendar now = Calendar.getInstance();
                int nowYear = now.get(Calendar.YEAR);
                int nowMonth = now.get(Calendar.MONTH);
                int nowDate = now.get(Calendar.DAY_OF_MONTH);
                // -1 is returned when no value is stored. Any value that is not positive selects
                // the fixed 31-day window below.
                long oldTime = prefs.getLong("latestDate", -1);
                long duringDay;
                if (oldTime > 0) {
                    // Milliseconds converted to whole days with truncation toward zero. A stored
                    // time 2 days before now gives -2, and one 1.5 days before now gives -1. The
                    // result is the negative day offset used to move the cutoff back.
                    duringDay = (oldTime - now.getTimeInMillis()) / 1000 / 60 / 60 / 24;
                } else {
                    // With no stored time, the cutoff is 31 days before today.
                    duringDay = -31;
                }
                Calendar nowDateCal = Calendar.getInstance();
                nowDateCal.setTime(now.getTime());
                nowDateCal.add(Calendar.DAY_OF_MONTH, (int) duringDay);
                // Records whose day integer is below this value are skipped. It is built with the
                // same zero-based month as the per-record values, so the comparison is consistent.
                int lastDateInt = makeDateInt(nowDateCal.get(Calendar.YEAR), nowDateCal.get(Calendar.MONTH), nowDateCal.get(Calendar.DAY_OF_MONTH));
                nowDateCal.set(Calendar.HOUR_OF_DAY, 23);
                nowDateCal.set(Calendar.MINUTE, 59);
                nowDateCal.set(Calendar.SECOND, 59);

                // Running state for one calendar day: the day being summed (tempDateInt, where 0
                // means none yet) and its totals. Totals are emitted whenever the day changes.
                int tempYear = 0;
                int tempMonth = 0;
                int tempDate = 0;
                int tempDateInt = 0;
                int dataY = 0;
                int dataM = 0;
                int dataD = 0;
                int modintMin = 0;
                int distance = 0;
                int totalCalorie = 0;
                int step = 0;
                int activeStep = 0;
                int calorie = 0;
                int ex = 0;
                Calendar latestDate = null;
                // Walks the array from its last element to its first. Only adjacent records with
                // the same day are merged, so a day that reappears after another day produces a
                // second entry.
                for (int i = Pmdata.length - 1; i >= 0; i--) {
                    dataY = Pmdata[i].getDate().get(Calendar.YEAR);
                    dataM = Pmdata[i].getDate().get(Calendar.MONTH);
                    dataD = Pmdata[i].getDate().get(Calendar.DAY_OF_MONTH);
                    // Tracks the newest record date over every record, including ones skipped by
                    // the cutoff below, because this update runs before the skip.
                    if (latestDate == null || latestDate.before(Pmdata[i].getDate())) {
                        latestDate = Pmdata[i].getDate();
                    }
                    int currentDateInt = makeDateInt(dataY, dataM, dataD);
                    // Records from before the cutoff day leave the accumulators untouched.
                    if (currentDateInt < lastDateInt) {
                        continue;
                    }
                    boolean isSet = false;

                    // The first kept record opens the first day without emitting anything.
                    if (tempDateInt == 0) {
                        tempDateInt = currentDateInt;
                        tempYear = dataY;
                        tempMonth = dataM;
                        tempDate = dataD;
                    }
                    // The day changed, so the totals of the previous day are emitted before the
                    // current record starts new totals.
                    if (tempDateInt != currentDateInt) {
                        PedometerDataHRJoint pdHRJoint = new PedometerDataHRJoint();

                        // The emitted date is the finished day at 23:59:59, built from the saved
                        // year, month and day.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, tempYear);
                        cal.set(Calendar.MONTH, tempMonth);
                        cal.set(Calendar.DAY_OF_MONTH, tempDate);
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);

                        pdHRJoint.setDate(cal);
                        pdHRJoint.setmDistance(distance);
                        pdHRJoint.setmModintMin(modintMin);
                        pdHRJoint.setmTotalCalorie(totalCalorie);
                        pdHRJoint.setmStep(step);
                        pdHRJoint.setActiveStep(activeStep);
                        pdHRJoint.setCalorie(calorie);
                        pdHRJoint.setEx(ex);
                        isSet = true;

                        datalist.add(pdHRJoint);
                        // The current record becomes the opening day's values, with negative
                        // fields stored as 0, mirroring the summing rule below.
                        tempDateInt = currentDateInt;
                        tempYear = dataY;
                        tempMonth = dataM;
                        tempDate = dataD;
                        if (Pmdata[i].getDistance() > 0) {
                            distance = Pmdata[i].getDistance();
                        } else {
                            distance = 0;
                        }
                        if (Pmdata[i].getModintMin() > 0) {
                            modintMin = Pmdata[i].getModintMin();
                        } else {
                            modintMin = 0;
                        }
                        if (Pmdata[i].getTotalCalorie() > 0) {
                            totalCalorie = Pmdata[i].getTotalCalorie();
                        } else {
                            totalCalorie = 0;
                        }
                        if (Pmdata[i].getStep() > 0) {
                            step = Pmdata[i].getStep();
                        } else {
                            step = 0;
                        }
                        if (Pmdata[i].getActiveStep() > 0) {
                            activeStep = Pmdata[i].getActiveStep();
                        } else {
                            activeStep = 0;
                        }
                        if (Pmdata[i].getCalorie() > 0) {
                            calorie = Pmdata[i].getCalorie();
                        } else {
                            calorie = 0;
                        }
                        if (Pmdata[i].getEx() > 0) {
                            ex = Pmdata[i].getEx();
                        } else {
                            ex = 0;
                        }
                    } else {
                        // Same-day records are summed, with any negative field counted as 0. For
                        // example, steps 100, 50 and -1 on one day total 150.
                        distance += Pmdata[i].getDistance() > 0 ? Pmdata[i].getDistance() : 0;
                        modintMin += Pmdata[i].getModintMin() > 0 ? Pmdata[i].getModintMin() : 0;
                        // Unlike the other fields, totalCalorie is not summed. The last record
                        // visited for the day replaces it, or it is set to 0 when that record's
                        // value is negative.
                        if (Pmdata[i].getTotalCalorie() > 0) {
                            totalCalorie = Pmdata[i].getTotalCalorie();
                        } else {
                            totalCalorie = 0;
                        }
                        step += Pmdata[i].getStep() > 0 ? Pmdata[i].getStep() : 0;
                        activeStep += Pmdata[i].getActiveStep() > 0 ? Pmdata[i].getActiveStep() : 0;
                        calorie += Pmdata[i].getCalorie() > 0 ? Pmdata[i].getCalorie() : 0;
                        ex += Pmdata[i].getEx() > 0 ? Pmdata[i].getEx() : 0;
                    }
                    // Logs every kept record. The month is shown as 1-based, and the hour uses the
                    // 12-hour Calendar.HOUR field.
                    Log.d(String.format(
                            ">>>>>%d/%d/%d %d:%d",
                            dataY, dataM + 1, dataD,
                            Pmdata[i].getDate().get(Calendar.HOUR),
                            Pmdata[i].getDate().get(Calendar.MINUTE)
                    ), String.format(
                            ">>> distance:%d modinMin:%d totalCalorie:%d step:%d activeStep:%d calorie:%d",
                            Pmdata[i].getDistance(),
                            Pmdata[i].getModintMin(),
                            Pmdata[i].getTotalCalorie(),
                            Pmdata[i].getStep(),
                            Pmdata[i].getActiveStep(),
                            Pmdata[i].getCalorie()
                    ));
                }
                // 最後の送信
                if (tempDateInt != 0) {
                    // The last open day is never closed by a day change inside the loop, so it is
                    // emitted here. Its date is the newest record time seen, not 23:59:59.
                    PedometerDataHRJoint pdHRJoint = new PedometerDataHRJoint();

                    // 最新の測定日時を設定
                    pdHRJoint.setDate(latestDate);

                    pdHRJoint.setmDistance(distance);
                    pdHRJoint.setmModintMin(modintMin);
                    pdHRJoint.setmTotalCalorie(totalCalorie);
                    pdHRJoint.setmStep(step);
                    pdHRJoint.setActiveStep(activeStep);
                    pdHRJoint.setCalorie(calorie);
                    pdHRJoint.setEx(ex);

                    datalist.add(pdHRJoint);
                }
                // Called even when every record fell before the cutoff, in which case the list is
                // empty.
                getNFCResult(datalist);
            }
        } else if (WScaleWtB100Dz.class.isAssignableFrom(nfcTag.getClass())) {
            WScaleWtB100Dz tag = (WScaleWtB100Dz) nfcTag;
            // 体重データを取得
            WeighingScaleData[] WTdata = (WeighingScaleData[]) tag.getScaleData();
            // Each scale record becomes one entry. Weight is passed on in the raw units that
            // appendWScaleData formats as thousandths.
            if (WTdata != null) {
                for (int i = 0; i < WTdata.length; i++) {
                    WScaleDataHRJoint hrjoint = new WScaleDataHRJoint();
                    hrjoint.setDate(WTdata[i].getDate());
                    hrjoint.setmWeight(WTdata[i].getWeight());
                    hrjoint.setmBmi(WTdata[i].getBmi());
                    hrjoint.setmBodyFatRate(WTdata[i].getBodyFatRate());
                    hrjoint.setmBasalMetabolism(WTdata[i].getBasalMetabolism());
                    hrjoint.setUnits(WTdata[i].getUnits());
                    datalist.add(hrjoint);
                }
                getNFCResult(datalist);
            }
        }
    }

    /**
     * Writes one line with a right-aligned index and a full timestamp. The other append helpers
     * call it first for their header line.
     */
    private static void appendDate(StringBuilder txt, int cnt, Calendar cal) {
        txt.append(String.format("%2d: %04d-%02d-%02d %02d:%02d:%02d\n",
                cnt,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,                    // 0(January) to 11(December)
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND)));
    }

    /**
     * A mean pressure of -1 is printed as N/A; the other blood-pressure fields are printed as they
     * are.
     */
    private static void appendBpMonitorData(StringBuilder txt, int cnt, BloodPressureData data) {
        appendDate(txt, cnt, data.getDate());
        txt.append(String.format("     Sys: %3d mmHg\n", data.getSystolicPressure()));
        txt.append(String.format("     Dia: %3d mmHg\n", data.getDiastolicPressure()));
        txt.append("    Mean: ");
        int i = data.getMeanArterialPressure();
        if (i != -1) {
            txt.append(String.format("%3d mmHg\n", i));
        } else {
            txt.append("N/A\n");
        }
        txt.append(String.format("   Pulse: %3d /min\n", data.getPulseRate()));
    }

    /**
     * Unit code 0 is shown as mg/dL and 1 as mmol/L; any other code is shown as "?".
     */
    private static void appendGlucoseData(StringBuilder txt, int cnt, GlucoseData data) {
        appendDate(txt, cnt, data.getDate());
        String unit = "?";
        if (data.getUnit() == 0) {
            unit = "mg/dL";
        } else if (data.getUnit() == 1) {
            unit = "mmol/L";
        }
        int i = data.getBloodGlucose();
        // The value is in thousandths, split into whole and fractional parts: 105500 prints as
        // "105.500".
        txt.append(String.format("   Gluco: %3d.%03d %s\n", i / 1000, i % 1000, unit));
        txt.append(String.format("    Flag:  %8x\n", data.getFlags()));
    }

    /**
     * A value of -1 in active steps, calories or Ex prints N/A. Calories and Ex are thousandths,
     * so 12345 prints as "12.345".
     */
    private static void appendPedometerData(StringBuilder txt, int cnt, PedometerData data) {
        appendDate(txt, cnt, data.getDate());
        txt.append(String.format("    Step: %5d\n", data.getStep()));
        int i = data.getActiveStep();
        txt.append(" ActStep: ");
        if (i != -1) {
            txt.append(String.format("%5d\n", i));
        } else {
            txt.append("N/A\n");
        }
        i = data.getCalorie();
        txt.append("     Cal: ");
        if (i != -1) {
            txt.append(String.format(" %4d.%03d kcal\n", i/1000, i%1000));
        } else {
            txt.append("N/A\n");
        }
        i = data.getEx();
        txt.append("      Ex: ");
        if (i != -1) {
            txt.append(String.format(" %4d.%03d\n", i/1000, i%1000));
        } else {
            txt.append("N/A\n");
        }
    }

    private static void appendPulseOximeterData(StringBuilder txt, int cnt, PulseOximeterData data) {
        appendDate(txt, cnt, data.getDate());
        // SpO2 is in tenths of a percent, so 975 prints as "97.5 %".
        txt.append(String.format("    SpO2: %3d.%d %%\n", data.getSpO2() / 10, data.getSpO2() % 10));
        txt.append(String.format("   Pulse: %3d /min\n", data.getPulseRate()));
    }

    /**
     * Unit code 0 is shown as C and 1 as F, anything else as "?". The temperature is in
     * thousandths, so 36500 prints as "36.500".
     */
    private static void appendThermometerData(StringBuilder txt, int cnt, ThermometerData data) {
        appendDate(txt, cnt, data.getDate());
        String unit = "?";
        if (data.getUnit() == 0) {
            unit = "C";
        } else if (data.getUnit() == 1) {
            unit = "F";
        }
        int i = data.getTemperature();
        txt.append(String.format("    Temp: %3d.%03d %s\n", i / 1000, i % 1000, unit));
        txt.append(String.format("    Type:  %2d\n", data.getType()));
        txt.append(String.format("    Flag:  %8x\n", data.getFlags()));
    }

    /**
     * Unit code 0 is shown as kg and 1 as lb, otherwise "?". Weight and basal metabolism are in
     * thousandths, BMI and body fat in tenths, and -1 in the last three prints N/A.
     */
    private static void appendWScaleData(StringBuilder txt, int cnt, WeighingScaleData data) {
        appendDate(txt, cnt, data.getDate());
        String unit = "?";
        if (data.getUnits() == 0) {
            unit = "kg";
        } else if (data.getUnits() == 1) {
            unit = "lb";
        }
        int i = data.getWeight();
        txt.append(String.format("  Weight:   %3d.%03d %s\n", i / 1000, i % 1000, unit));
        i = data.getBmi();
        txt.append(String.format("     BMI: "));
        if (i != -1) {
            // BMI of 223 prints as "22.3".
            txt.append(String.format("   %2d.%1d\n", i / 10, i % 10));
        } else {
            txt.append("N/A\n");
        }
        i = data.getBodyFatRate();
        txt.append(String.format(" BodyFat: "));
        if (i != -1) {
            txt.append(String.format("  %3d.%1d %%\n", i / 10, i % 10));
        } else {
            txt.append("N/A\n");
        }
        i = data.getBasalMetabolism();
        txt.append(String.format("  BasalM: "));
        if (i != -1) {
            txt.append(String.format(" %4d.%03d kcal\n", i / 1000, i % 1000));
        } else {
            txt.append("N/A\n");
        }
    }

    /**
     * Same timestamp layout as appendDate, without the index and with a two-space indent.
     */
    private static void appendClock(StringBuilder txt, Calendar clock) {
        txt.append(String.format("  %04d-%02d-%02d %02d:%02d:%02d\n",
                clock.get(Calendar.YEAR),
                clock.get(Calendar.MONTH) + 1,                    // 0(January) to 11(December)
                clock.get(Calendar.DAY_OF_MONTH),
                clock.get(Calendar.HOUR_OF_DAY),
                clock.get(Calendar.MINUTE),
                clock.get(Calendar.SECOND)));
    }

    /**
     * 2桁の16進文字列に変換する。
     * 通常のtoHexString()は2桁に変換されないため。
     *
     * @param cmd 値
     * @return 16進文字列
     */
    static public String toHex2String(int cmd) {
        String ret;
        // Values 0 to 15 get a leading zero, so 10 gives "0a".
        if (0 <= cmd && cmd < 16) {
            ret = "0" + Integer.toHexString(cmd);
        } else {
            // Other values, including negative bytes, are masked to their low byte first: -1
            // becomes 0xff and prints "ff".
            ret = Integer.toHexString(cmd & 0x0ff);
        }
        return ret;
    }

    /**
     * N桁の16進文字列に変換する。
     * 通常のtoHexString()では必要桁数に足りない桁はスキップされるためだ。
     *
     * @param cmd 値
     * @param len 桁数
     * @return 16進文字列
     */
    static public String toHexNString(int cmd, int len) {
        // Zeros are only added on the left. A longer string is returned whole, and a negative int
        // already yields eight digits.
        String ret = Integer.toHexString(cmd);
        while (ret.length() < len) {
            ret = "0" + ret;
        }
        return ret;
    }

    /**
     * Concatenates two-digit hex for each byte, so {5, -1} gives "05ff". An empty array gives an
     * empty string.
     */
    static public String toHexString(byte[] data) {
        String ret = "";
        for (int i = 0; i < data.length; i++) {
            ret += toHex2String(data[i]);
        }
        return ret;
    }
}
