/*
 * Drives a glucose meter data transfer screen: it packs two 16-bit values into a 9-byte ASCII
 * command, encrypts it, decrypts replies and parses reply lines into maps appended to vitalDatas.
 * Encryption and decryption each build a fresh CryptoHelper keyed with two MAC addresses read from
 * the "ArklayData" preferences under "slaveBD" and "masterBD", so both must be stored before
 * either runs. onCreate starts the background animation and hands this activity to the start, stop
 * and third button listeners and to a ReceiveCallback. The public fields such as handler,
 * receiving, requestState and the sequence and retry counters are therefore reachable by those
 * objects.
 */
package jp.welvovan.karte.devices.arklay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ImageView;

import arklaysupport.ArklayStartClickListener;
import arklaysupport.ArklayStopClickListener;
import arklaysupport.BaseActivity;
import arklaysupport.CryptoHelper;
import arklaysupport.ReceiveCallback;
import arklaysupport.SleepFitbitCooperationClickListener;

import jp.welvovan.karte.db.DatabaseHelper;

import di.AppComponentProvider;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.inject.Inject;

import jp.welvovan.karte.R;
import jp.welvovan.karte.infra.repository.firebase.analytics.FirebaseAnalyticsRepository;

import util.HexUtil;
import util.Logger;

/**
 * Arklay 血糖データ受信Activity.
 */
public class ArklayDataReceiveActivity extends BaseActivity {
    public static final int TAG_CODE = 0;

    /** ハンドラ. */
    public final Handler handler = new Handler();

    /** 受信中フラグ. */
    public boolean receiving = false;
    /** リクエスト状態. */
    public int requestState = 0;
    /** バイタルデータリスト. */
    public final java.util.ArrayList<HashMap> vitalDatas = new java.util.ArrayList<HashMap>();
    public int sequenceCount = 0;


    public int lastSequence = 0;
    public int retryCount = 0;

    /** Analytics Repository. */
    @Inject
    public FirebaseAnalyticsRepository analyticsRepository;

    /** DBアクセスオブジェクト. */
    public DatabaseHelper vitalRepository;

    /** 背景画像. */
    public ImageView bgImage;


    /**
     * MACアドレスフォーマット.
     * @param mac MACアドレス
     * @return フォーマット済みMACアドレス
     */
    public final String formatMacAddress(final String mac) {

        // Splits the first 12 characters into six two-character groups joined by colons, e.g.
        // "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; a null argument or one shorter than 12
        // characters throws, and any characters past the twelfth are dropped.
        return String.format("%s:%s:%s:%s:%s:%s",
                mac.substring(0, 2),
                mac.substring(2, 4),
                mac.substring(4, 6),
                mac.substring(6, 8),
                mac.substring(8, 10),
                mac.substring(10, 12));
    }

    /**
     * 16進数変換（4桁左0埋め）.
     * @param data int値
     * @return Hex値（4桁を超える場合はnull）
     */
    public final String toHex4(final int data) {
        // Negative inputs produce eight hex digits and so take the null branch, as do values above
        // 0xFFFF.
        String hexVal = Integer.toHexString(data).toUpperCase();
        String queueCount = String.valueOf(data);
        String RetStr = "";

        if (hexVal.length() > 4) {
            RetStr = null;
        } else {
            // %4s right-aligns with spaces, which are then turned into zeros: 10 gives "A", then "
            // A", then "000A".
            RetStr = String.format("%4s", hexVal).replace(" ", "0");
        }
        return RetStr;
    }

    /**
     * 暗号化.
     * @param cmd 送信コマンド
     * @return 暗号化データ
     */
    public final byte[] encryptPacket(final byte[] cmd) {
        CryptoHelper mCryptoHelper = new CryptoHelper();
        // The preferences are read on every call, so a change to the stored addresses takes effect
        // on the next packet.
        SharedPreferences arklayData = getSharedPreferences("ArklayData", Context.MODE_PRIVATE);
        // getString returns null when a key is missing, and formatMacAddress then throws, so the
        // address pair must already be saved.
        String slave = formatMacAddress(arklayData.getString("slaveBD", null));
        String master = formatMacAddress(arklayData.getString("masterBD", null));
        System.err.println("encrypt >> slave:" + slave + " master:" + master);
        // The master address is passed first and the slave second; decryptPacket sets them in the
        // same order.
        mCryptoHelper.setAddresses(master, slave);

        return mCryptoHelper.encrypt(cmd);
    }

    /**
     * 送信コマンドを生成して暗号化.
     * @param cmdLength 先頭4桁に変換する値
     * @param command 続く4桁に変換する値
     * @return 暗号化データ
     */
    public final byte[] buildEncryptedCommand(final int cmdLength, final int command) {
        // Both values must fit in 0..0xFFFF; otherwise toHex4 returns null and the getBytes call
        // below throws a NullPointerException.
        String cmdLenStr = toHex4(cmdLength); // 16bitに足りない分を左0埋めにするためにString操作

        String commandVal = toHex4(command);

        // 送信パケット長9byte
        byte[] cmdLen = new byte[9];

        byte[] cmdLenStrBytes = cmdLenStr.getBytes();
        byte[] commandValBytes = commandVal.getBytes();

        // コマンドパケット生成
        try {
            // Layout is four hex digits of cmdLength, four of command, then '|': cmdLength 8 and
            // command 0x1F give the ASCII bytes "0008001F|".
            System.arraycopy(cmdLenStrBytes, 0, cmdLen, 0, cmdLenStrBytes.length);
            System.arraycopy(commandValBytes, 0, cmdLen, cmdLenStrBytes.length, commandValBytes.length);
            cmdLen[8] = (byte) 0x7C; // '|' == 0x7C
            String cmdStr = new String(cmdLen, "US-ASCII");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 暗号化
        return encryptPacket(cmdLen);
    }


    /**
     * 復号化.
     * @param resp 受信データ
     * @return 復号化データ
     */
    public final byte[] decryptPacket(final byte[] resp) {

        CryptoHelper mCryptoHelper = new CryptoHelper();
        SharedPreferences arklayData = getSharedPreferences("ArklayData", Context.MODE_PRIVATE);
        String slave = formatMacAddress(arklayData.getString("slaveBD", null));
        String master = formatMacAddress(arklayData.getString("masterBD", null));
        System.err.println("decrypt >> slave:" + slave + " master:" + master);
        mCryptoHelper.setAddresses(master, slave);

        // Keyed with the same address pair as encryptPacket, read from the same preferences.
        return mCryptoHelper.decrypt(resp);
    }


    /**
     * データ抽出.
     * @param resp データ
     */
    public final void parseVitalData(final byte[] resp) {
        try {
            String respStr = new String(resp, "US-ASCII");
            // Records are separated by CRLF, and the loop stops one short of the array length, so
            // the last element of the split is not parsed.
            String responses[] = respStr.split("\r\n");
            String responsesLength = String.valueOf(responses.length);

            for (int i = 0; i < responses.length -1; i++) {

                HashMap parsedData = new HashMap();
                // The payload is the text after the first '|'; a line with no '|' throws
                // ArrayIndexOutOfBoundsException, which is not caught here and reaches the caller.
                String data = responses[i].split("\\|")[1];

                // シーケンス番号・血糖値・記録日時
                String sequenceNo = data.substring(0, 4);
                // Glucose is stored low byte first, so the two byte pairs are swapped before hex
                // parsing: "2C01" becomes "012C", which is 300.
                String bloodSugar = data.substring(6, 8) + data.substring(4, 6);
                // Date and time fields are decimal text used as-is and only the year is converted,
                // e.g. "24" plus 2000 gives 2024; the payload needs at least 22 characters for
                // every substring here and below.
                String year = data.substring(16, 18);
                String day = data.substring(12, 14);
                String minute = data.substring(8, 10);
                String hour = data.substring(10, 12);
                String month = data.substring(14, 16);
                // デバイスフラグ
                String device_flg = data.substring(18, 20);
                if (device_flg == null || device_flg.length() != 2) {
                    throw new IllegalArgumentException("flgValueOfHex require 2 length. actual is " + device_flg);
                }
                // The flag's hex text is converted by HexUtil and only the last character of the
                // result decides whether the record is kept.
                String device_flg_2 = HexUtil.toBinaryString(device_flg);
                char device_flg_3 = device_flg_2.charAt(device_flg_2.length() - 1);

                // 変換後フラグの末尾が '1' でないデータのみ取り込む
                if (device_flg_3 != '1') {
                    // Year "24", month "03", day "15", hour "09" and minute "30" produce
                    // "2024/03/15 09:30".
                    String sensorDateString = String.format("%d/%s/%s %s:%s", (Integer.parseInt(year) + 2000), month, day, hour, minute);

                    // 記録タイミング
                    String recordTiming = data.substring(20, 21);
                    // 記録コース
                    String recordCourse = data.substring(21, 22);

                    int device_flg_hex = Integer.parseInt(device_flg, 16);
                    String device_flg_dec = String.valueOf(device_flg_hex);

                    // Sequence number and glucose are stored as decimal strings, while device_flg
                    // keeps its original two hex characters.
                    parsedData.put("sequence_no", String.valueOf(Integer.parseInt(sequenceNo, 16)));
                    parsedData.put("blood_sugar", String.valueOf(Integer.parseInt(bloodSugar, 16)));
                    parsedData.put("record_date", sensorDateString);
                    parsedData.put("device_flg", device_flg);
                    parsedData.put("record_timing", recordTiming);
                    parsedData.put("record_course", recordCourse);

                    Logger.log("### Arklay_GT_1830(R) _vitalDatas key:[sequence_no] value:[" + Integer.parseInt(sequenceNo, 16) + "] ###");
                    Logger.log("### Arklay_GT_1830(R) _vitalDatas key:[blood_sugar] value:[" + Integer.parseInt(bloodSugar, 16) + "] ###");
                    Logger.log("### Arklay_GT_1830(R) _vitalDatas key:[record_date] value:[" + sensorDateString + "] ###");
                    Logger.log("### Arklay_GT_1830(R) _vitalDatas key:[device_flg] value:[" + device_flg + "] ###");
                    Logger.log("### Arklay_GT_1830(R) _vitalDatas key:[record_timing] value:[" + recordTiming + "] ###");
                    Logger.log("### Arklay_GT_1830(R) _vitalDatas key:[record_course] value:[" + recordCourse + "] ###");

                    // Records accumulate across calls; nothing here clears vitalDatas or drops
                    // repeated sequence numbers.
                    vitalDatas.add(parsedData);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arklay_data_receive);

        this.analyticsRepository = AppComponentProvider.from(getApplicationContext()).component.analyticsRepositoryProvider.get();
        this.vitalRepository = DatabaseHelper.getInstance(this);

        bgImage = findViewById(R.id.pairing_bg);
        bgImage.setBackgroundResource(R.drawable.pairing_bg);
        // The cast needs pairing_bg to be an animation-list drawable; any other drawable type
        // throws ClassCastException.
        AnimationDrawable open = (AnimationDrawable)  bgImage.getBackground();
        open.start();

        // 開始
        ImageButton btnSend = findViewById(R.id.piaringActivity_btn_start_button);
        btnSend.setOnClickListener(new ArklayStartClickListener(this));

        // 終了
        ImageButton btnFinish = findViewById(R.id.piaringActivity_btn_emergency_stop);
        btnFinish.setOnClickListener(new ArklayStopClickListener(this));

	    ImageButton sleepFitbitCooperation = findViewById(R.id.sleepFitbitCooperation);
	    sleepFitbitCooperation.setOnClickListener(new SleepFitbitCooperationClickListener(this, 0));

        setReceiveCallback(new ReceiveCallback(this));


    }

    /**
	 * 戻るボタン.
	 *
	 * @param item アクションメニュー
	 *
	 * @return 結果
	 */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// The up arrow maps to back navigation, and super's result is still returned for every
		// item.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
