/*
 * Converts between server blood-pressure JSON and the local tb_blood_pressure table.
 * updateBloodPressure reads one day's readings and writes each through updateDb, which chooses the
 * morning or evening, first or second column set. getJsonObject builds the JSON for posting a
 * single reading. The HashMap-based method reshapes a device reading's string map into another
 * JSON layout, with fixed empty fields and the current time.
 */
package jp.welvovan.karte.otherdb;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;

import jp.welvovan.karte.constants.Constants;
import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.utils.DateFormatUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBloodPressure {

    /**
     * サーバから取得したJSON形式の血圧データからデータベースに登録する
     * 血圧データがある場合は日付をセットする
     * それ以外はNullで返す
     * @param dh
     * @param userId
     * @param jsonObj
     * @return
     */
    public static String updateBloodPressure(DatabaseHelper dh, int userId, JSONObject jsonObj) {

        // Stays null when record_data is missing or has no blood_pressures. Once set, it is
        // returned even if a later entry fails to parse.
        String date = null;

        try {
            JSONObject objRecordData = jsonObj.getJSONObject("record_data");
            if (objRecordData != null && !objRecordData.isNull("blood_pressures")) {
                JSONArray jAry = objRecordData.getJSONArray("blood_pressures");
                date = jsonObj.getString("record_date");
                for (int i = 0; i < jAry.length(); i++) {
                    JSONObject objBlood = jAry.getJSONObject(i);
                    String pressureClass = objBlood.getString("blood_pressure_class");
                    Integer pressureIndex = objBlood.getInt("blood_pressure_index");
                    String time = objBlood.getString("blood_pressure_time");
                    Integer high = null;
                    if (!objBlood.isNull("blood_pressure_systolic")) {
                        high = objBlood.getInt("blood_pressure_systolic");
                    }
                    Integer low = null;
                    if (!objBlood.isNull("blood_pressure_diastolic")) {
                        low = objBlood.getInt("blood_pressure_diastolic");
                    }

                    // Each entry is written as soon as it is parsed, so entries before a failing
                    // one remain stored.
                    updateDb(dh, userId, date, pressureClass, pressureIndex, time, high, low);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Only class "1" or "2" with index 1 or 2 is stored. For example, class "2" with index 2
     * writes eve2_time, eve2_high and eve2_low, while class "3" or index 3 is dropped without
     * notice. The first reading of a day inserts the row and later readings update it.
     */
    public static void updateDb(DatabaseHelper mDb, int mUserId, String date, String pressureClass, Integer pressureIndex, String time, Integer high, Integer low) {
        // 朝1回目
        if (pressureClass.equals("1") && pressureIndex == 1) {
            if (mDb.isExistByDay(mUserId, "tb_blood_pressure", date)) {
                mDb.updateBloodPressureByType(mUserId, date, "mor1_time", "mor1_high", "mor1_low", time, high, low);
            } else {
                mDb.insertBloodPressureByType(mUserId, date, "mor1_time", "mor1_high", "mor1_low", time, high, low);
            }
            // 朝2回目
        } else if (pressureClass.equals("1") && pressureIndex == 2) {

            if (mDb.isExistByDay(mUserId, "tb_blood_pressure", date)) {
                mDb.updateBloodPressureByType(mUserId, date, "mor2_time", "mor2_high", "mor2_low", time, high, low);
            } else {
                mDb.insertBloodPressureByType(mUserId, date, "mor2_time", "mor2_high", "mor2_low", time, high, low);
            }
            // 夜1回目
        } else if (pressureClass.equals("2") && pressureIndex == 1) {
            if (mDb.isExistByDay(mUserId, "tb_blood_pressure", date)) {
                mDb.updateBloodPressureByType(mUserId, date, "eve1_time", "eve1_high", "eve1_low", time, high, low);
            } else {
                mDb.insertBloodPressureByType(mUserId, date, "eve1_time", "eve1_high", "eve1_low", time, high, low);
            }
            // 夜2回目
        } else if (pressureClass.equals("2") && pressureIndex == 2) {

            if (mDb.isExistByDay(mUserId, "tb_blood_pressure", date)) {
                mDb.updateBloodPressureByType(mUserId, date, "eve2_time", "eve2_high", "eve2_low", time, high, low);
            } else {
                mDb.insertBloodPressureByType(mUserId, date, "eve2_time", "eve2_high", "eve2_low", time, high, low);
            }
        }
    }

    /**
     * サーバーにポストするための血圧データのJSONObjectの作成
     *
     * @param pressureClass
     * @param pressureIndex
     * @param pressureTime
     * @param high
     * @param low
     * @param pulse
     * @return
     */
    public static JSONObject getJsonObject(String pressureClass, Integer pressureIndex, String pressureTime, Integer high, Integer low, Integer pulse) {
        JSONObject jObj = new JSONObject();
        try {
            // A null pressureClass makes put remove the key, so it is absent rather than JSON
            // null.
            jObj.put("blood_pressure_class", pressureClass);

            // The index has three cases: null is sent as JSON null,
            // Constants.DEVICE_STP_INDEX_NONE leaves the key out entirely, and any other value is
            // sent as given.
            if (pressureIndex == null) {
                jObj.put("blood_pressure_index", JSONObject.NULL);
            } else {
                if (pressureIndex.equals(Constants.DEVICE_STP_INDEX_NONE)) {
                    Log.d("update blood pressure", "nothing to add blood pressure index");
                } else {
                    jObj.put("blood_pressure_index", pressureIndex);
                }
            }

            // The remaining fields are always present, with JSONObject.NULL used for a missing
            // value.
            if (pressureTime == null) {
                jObj.put("blood_pressure_time", JSONObject.NULL);
            } else {
                jObj.put("blood_pressure_time", pressureTime);
            }
            if (high == null) {
                jObj.put("blood_pressure_systolic", JSONObject.NULL);
            } else {
                jObj.put("blood_pressure_systolic", high);
            }
            if (low == null) {
                jObj.put("blood_pressure_diastolic", JSONObject.NULL);
            } else {
                jObj.put("blood_pressure_diastolic", low);
            }
            if (pulse == null) {
                jObj.put("pulse", JSONObject.NULL);
            } else {
                jObj.put("pulse", pulse);
            }

            return jObj;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null is returned only when a put throws JSONException.
        return null;
    }

    /**
     * オムロン家庭用血圧計を使った時のJSONをサーバーにポストする形式に変換する
     */
    public static JSONObject getJsonObjForOmronHEM9200(HashMap<String, String> map) {
        // Map values are copied as strings under the output key names, with JSONObject.NULL for
        // any absent entry.
        JSONObject jObj = new JSONObject();
        try {
            if (map.get("diastolicVal") == null) {
                jObj.put("BPMDiastoric", JSONObject.NULL);
            } else {
                jObj.put("BPMDiastoric", map.get("diastolicVal"));
            }

            if (map.get("pulse") == null) {
                jObj.put("PulseRate", JSONObject.NULL);
            } else {
                jObj.put("PulseRate", map.get("pulse"));
            }

            if (map.get("meanArterialPressure") == null) {
                jObj.put("MeanAP", JSONObject.NULL);
            } else {
                jObj.put("MeanAP", map.get("meanArterialPressure"));
            }
            // battery, userid, BodyMoveStatus and IrregularPulseStatus are always sent as empty
            // strings.
            jObj.put("battery", "");

            if (map.get("timestamp") == null) {
                jObj.put("BPMDate", JSONObject.NULL);
            } else {
                jObj.put("BPMDate", map.get("timestamp"));
            }
            jObj.put("userid", "");
            jObj.put("BodyMoveStatus", "");
            jObj.put("IrregularPulseStatus", "");
            // CurrentDate is the time this method runs, formatted by
            // DateFormatUtils.getTimestampDialog. The reading's own timestamp goes to BPMDate
            // instead.
            jObj.put("CurrentDate", DateFormatUtils.getTimestampDialog(new Date()));

            if (map.get("systolicVal") == null) {
                jObj.put("BPMSystolic", JSONObject.NULL);
            } else {
                jObj.put("BPMSystolic", map.get("systolicVal"));
            }

            return jObj;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
