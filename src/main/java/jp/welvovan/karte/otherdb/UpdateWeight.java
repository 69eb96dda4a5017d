/*
 * Writes one day's weight from a JSON record to tb_weight through DatabaseHelper, and
 * getJsonObject builds a weight entry with the weight_class, weight_time and weight keys.
 */
package jp.welvovan.karte.otherdb;

import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWeight {
    /**
     * DBの体重情報を更新する
     * @param dh
     * @param userId
     * @param jsonObj
     * @return
     */
    public static String updateDb(DatabaseHelper dh, int userId, JSONObject jsonObj) {

        JSONObject objRecordData = null;
        String date = null;
        try {
            objRecordData = jsonObj.getJSONObject("record_data");
            if (objRecordData!=null) {
                JSONArray jAry = objRecordData.getJSONArray("weights");
                // Only the first element of weights is used; an empty or missing array throws into
                // the catch.
                JSONObject objWeight = jAry.getJSONObject(0);
                String time = objWeight.getString("weight_time");
                Float weight = ValidationUtils.getFloat(objWeight.getString("weight"));
                // The date is read last, so any parse failure above returns null and nothing is
                // written.
                date = jsonObj.getString("record_date");

                if (dh.isExistByDay(userId, "tb_weight", date)) {
                    dh.updateWeight(userId, date, time, weight);
                } else {
                    dh.insertWeight(userId, date, time, weight);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * jsonObject のrecordDataを取得する
     * @param weightClass
     * @param time
     * @param weight
     * @return JSONObject
     */
    public static JSONObject getJsonObject(String weightClass, String time, Float weight) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("weight_class", weightClass);
            jObj.put("weight_time", time);
            // updateDb does not read weight_class back, and a null Float here removes the weight
            // key rather than writing JSON null.
            jObj.put("weight", weight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }
}
