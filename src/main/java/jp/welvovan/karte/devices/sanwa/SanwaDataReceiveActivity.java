/*
 * Receives glucose-meter records over Bluetooth on top of BaseDeviceActivity. onCreate starts the
 * communication animation and hands this activity to the start, cancel and done button listeners
 * and to a ReceiveCallback. The helper methods here form the crypto and parsing layer:
 * encryptCommand builds a nine-byte request from a length and a sequence number and encrypts it.
 * decryptPayload reverses the encryption for replies, and parseRecords turns decrypted text into
 * maps that it appends to records. Both crypto calls key CryptoHelper with two device addresses
 * read from the "SanwaData" preferences.
 */
package jp.welvovan.karte.devices.sanwa;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ImageView;

import bluetooth.BaseDeviceActivity;
import bluetooth.ReceiveCallback;
import bluetooth.ReceiveCancelListener;
import bluetooth.ReceiveDoneListener;
import bluetooth.ReceiveStartListener;

import arklaysupport.CryptoHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.welvovan.karte.R;

import util.HexUtil;

public class SanwaDataReceiveActivity extends BaseDeviceActivity {
    public final Handler uiHandler = new Handler();

    public boolean receiving = false;

    public ImageView animationView;

    public int retryCount = 0;
    public static final int DEFAULT_CODE = 0;

    /**
     * Grows with each call to parseRecords; this class never clears it, so repeated parses
     * accumulate.
     */
    public final ArrayList<HashMap> records = new ArrayList<>();
    public int sequenceIndex = 0;
    public int lineIndex = 0;
    public int pendingCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_sanwa_data);

        animationView = findViewById(R.id.animation_anim);
        animationView.setBackgroundResource(R.drawable.communication_animation);
        AnimationDrawable animation = (AnimationDrawable) animationView.getBackground();
        animation.start();

        ((ImageButton) findViewById(R.id.button_next)).setOnClickListener(new ReceiveStartListener(this));

        ((ImageButton) findViewById(R.id.button_back)).setOnClickListener(new ReceiveCancelListener(this));

        ((ImageButton) findViewById(R.id.button_goto)).setOnClickListener(new ReceiveDoneListener(this));

        setReceiveCallback(new ReceiveCallback(this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects at least 12 characters and groups the first 12 into colon-separated pairs:
     * "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". Shorter input throws
     * StringIndexOutOfBoundsException.
     */
    public final String formatBdAddress(String bdaddress){
        return String.format("%s:%s:%s:%s:%s:%s"
                , bdaddress.substring(0,2)
                , bdaddress.substring(2,4)
                , bdaddress.substring(4,6)
                , bdaddress.substring(6,8)
                , bdaddress.substring(8,10)
                , bdaddress.substring(10,12)
        );
    }

    /**
     * Uppercase hex, left-padded with zeros to four digits: 300 gives "12C", then " 12C", then
     * "012C". Values above 0xFFFF, and negative numbers (which give eight hex digits), return
     * null.
     */
    public final String toHexWord(int num){
        String result = Integer.toHexString(num).toUpperCase();
        String test = String.valueOf(num);
        if(result.length() > 4){
            return null;
        }
        return String.format("%4s",result).replace(" ","0");
    }

    public final byte[] encryptPayload(byte[] payload){
        CryptoHelper helper = new CryptoHelper();
        // The slave and master addresses must already be stored under "slaveBD" and "masterBD". A
        // missing key gives null, which formatBdAddress cannot handle.
        SharedPreferences pref = getSharedPreferences("SanwaData", Context.MODE_PRIVATE);
        String bdSlave = formatBdAddress(pref.getString("slaveBD",null));
        String bdMaster = formatBdAddress(pref.getString("masterBD",null));
        System.err.println("encrypt >> slave:" + bdSlave + " master:" + bdMaster);
        // The master address is passed first, then the slave; decryptPayload uses the same order
        // so that both sides agree.
        helper.setAddresses(bdMaster,bdSlave);
        byte[] ret = helper.encrypt(payload);

        return ret;
    }

    /**
     * Mirrors encryptPayload, with the same stored addresses and the same order, so a reply
     * encrypted for this pair decrypts here.
     */
    public final byte[] decryptPayload(byte[] encryptedData){
        CryptoHelper helper = new CryptoHelper();
        SharedPreferences pref = getSharedPreferences("SanwaData", Context.MODE_PRIVATE);
        String bdSlave = formatBdAddress(pref.getString("slaveBD", null));
        String bdMaster = formatBdAddress(pref.getString("masterBD", null));
        System.err.println("decrypt >> slave:" + bdSlave + " master:" + bdMaster);
        helper.setAddresses(bdMaster,bdSlave);
        byte[] ret = helper.decrypt(encryptedData);

        return  ret;
    }

    /**
     * Payload layout: bytes 0–3 hold the length as ASCII hex, bytes 4–7 the sequence, and byte 8
     * is 0x7C. For example, length 16 and sequence 1 give "0010", "0001" and then 0x7C. A value
     * above 0xFFFF makes toHexWord return null, and getBytes then throws NullPointerException.
     */
    public final byte[] encryptCommand(int length, int sequence){
        byte[] payload = new byte[9];
        byte[] length_byte = null;
        byte[] sequence_byte = null;

        length_byte = toHexWord(length).getBytes();
        sequence_byte = toHexWord(sequence).getBytes();
        try {
            System.arraycopy(length_byte,0,payload,0,length_byte.length);
            System.arraycopy(sequence_byte,0,payload,length_byte.length,sequence_byte.length);
            payload[8] = 0x7C;

            String debug = new String(payload, "US-ASCII");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        return encryptPayload(payload);
    }

    /**
     * The input is read as ASCII text and split on CRLF. Every piece except the last is parsed, so
     * "r1\r\nr2\r\nX" handles r1 and r2 only. Because split drops trailing empty strings, text
     * ending in CRLF also leaves its last record unparsed.
     */
    public final void parseRecords(byte[] encryptedData) {

        try {
            String recData = new String(encryptedData,"US-ASCII");
            String[] record = recData.split("\r\n", 0);
            int endLine = record.length - 1;

            String.valueOf(record.length);


            for(int i = 0; i < endLine; i++){
                HashMap item = new HashMap(); //項目追加

                //1レコードごとの取得
                String[] acuChekRec = record[i].split("\\|",0);

            /*
            血糖値Memoryレコードは以下のように構成される(単位:char)
            |連番(4)|L血糖値(2)|H血糖値(2)|分(2)|時(2)|日(2)|月(2)|年(2)|DeviceFlag(2)|記録 Timing(1)|
            記録Course(1)|
            */
                String str = acuChekRec[1];
                String recValue = "";

                // DeviceFragを取得
                int deviceFlagPo = 18;
                int deviceFlagLength = 2;
                String deviceFlag = str.substring(deviceFlagPo,deviceFlagPo+deviceFlagLength);
                if(deviceFlag == null || deviceFlag.length() != 2){
                    throw new IllegalArgumentException(
                            "flgValueOfHex require 2 length. actual is " + deviceFlag);
                }
                // binary変換
                recValue = HexUtil.hexToBinary(deviceFlag);
                int deviceFlag0 = recValue.charAt(recValue.length() - 1) == '1'
                        ? 1 : 0;
                // 血糖値リスト作成
                if(deviceFlag0 == 0) {
                    // 連番取得
                    int sequenceNoPo = 0;
                    int sequenceNoLength = 4;
                    recValue = str.substring(sequenceNoPo, sequenceNoPo + sequenceNoLength);
                    // The sequence number is read as four hex digits: "000A" gives 10.
                    int sequenceNo = Integer.parseInt(recValue,16);
                    // H値+L値取得
                    int bloodSugarPo = 4;
                    int bloodSugarLength = 4;
                    recValue = str.substring(bloodSugarPo,bloodSugarPo + bloodSugarLength);
                    // The two bytes are stored low first, so they are swapped before parsing:
                    // "3C00" becomes "003C", which is 60.
                    recValue = String.format("%s%s",recValue.substring(2,4),recValue.substring(0,2));
                    int bloodSugar = Integer.parseInt(recValue,16);

                    // 時分を取得
                    int recTimePo = 8;
                    int recTimeLength = 4;
                    // Minute and hour are copied as text without being parsed.
                    recValue = str.substring(recTimePo,recTimePo + recTimeLength);
                    String recTimeMinute = recValue.substring(0,2);
                    String recTimeHour = recValue.substring(2,4);
                    // 年月日を取得
                    int recDatePo = 12;
                    int recDateLength = 6;
                    recValue = str.substring(recDatePo,recDatePo + recDateLength);
                    String recTimeDay = recValue.substring(0,2);
                    String recTimeMonth = recValue.substring(2,4);
                    // The date field is ordered day, month, two-digit year. Only the year is
                    // parsed, as a decimal number, with 2000 added.
                    int recTimeYear = Integer.parseInt(recValue.substring(4,6)) + 2000;
                    // 日付フォーマット整形
                    String recordDate = String.format("%d/%s/%s %s:%s"
                            ,recTimeYear
                            ,recTimeMonth
                            ,recTimeDay
                            ,recTimeHour
                            ,recTimeMinute
                    );
                    // 記録 Timing取得
                    int recTimingPo = 20;
                    int recTimingLength = 1;
                    recValue = str.substring(recTimingPo,recTimingPo+recTimingLength);
                    String recordTiming = recValue;
                    // 記録Course取得
                    int recCoursePo = 21;
                    int recCourseLength = 1;
                    recValue= str.substring(recCoursePo,recCoursePo+recCourseLength);
                    String recordCourse =  recValue;

                    String deviceFlag_value = String.valueOf(Integer.parseInt(deviceFlag,16));

                    item.put("sequence_no" , String.valueOf(sequenceNo));
                    item.put("blood_sugar" , String.valueOf(bloodSugar));
                    item.put("record_date" , recordDate);
                    // Stored as the raw two-digit hex text, not as a decimal value.
                    item.put("device_flg" , deviceFlag);
                    item.put("record_timing" , recordTiming);
                    item.put("record_course" , recordCourse);

                    records.add(item);
                }
            }
        } catch (UnsupportedEncodingException e){
            // US-ASCII is a charset that every Java platform must support, so this branch is not
            // expected to run.
            e.printStackTrace();
        }
    }
}
