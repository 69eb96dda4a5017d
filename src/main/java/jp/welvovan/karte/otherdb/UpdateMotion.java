/*
 * Copies one day's walking entries from a JSON record into tb_motion through DatabaseHelper, and
 * builds such entries back from stored values. updateMotion reads the walkings array and turns
 * each entry's step_count and walking_time into nullable integers. It passes them with the
 * walking_class string to updateDb, which updates or inserts depending on whether isExistByDay
 * finds a row for the user and date.
 */
package jp.welvovan.karte.otherdb;

import jp.welvovan.karte.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMotion {
    /**
     * DBの歩数、活動量を更新する
     *
     * @param dh
     * @param userId
     * @param jsonObj
     * @return String
     */
    public static String updateMotion(DatabaseHelper dh, int userId, JSONObject jsonObj) {
        JSONObject objRecordData = null;
        String date = null;
        try {
            objRecordData = jsonObj.getJSONObject("record_data");
            if (objRecordData != null) {
                if (objRecordData.isNull("walkings")) {
                } else {
                    JSONArray jAry = objRecordData.getJSONArray("walkings");
                    // Read only when walkings is present, so a null walkings returns null; once
                    // set, the date is returned even if a later entry throws after earlier ones
                    // were written.
                    date = jsonObj.getString("record_date");
                    for (int i = 0; i < jAry.length(); i++) {
                        JSONObject objMotion = jAry.getJSONObject(i);
                        String motionClass = objMotion.getString("walking_class");
                        Integer step = null;
                        if (objMotion.isNull("step_count")) {
                        } else {
                            // getInt throws on a value that is neither a number nor a numeric
                            // string, ending the loop and skipping the remaining entries.
                            step = objMotion.getInt("step_count");
                        }
                        Integer time = null;
                        if (objMotion.isNull("walking_time")) {
                        } else {
                            time = objMotion.getInt("walking_time");
                        }
                        updateDb(dh, userId, date, motionClass, step, time);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * dbを更新する
     *
     * @param db
     * @param userId
     * @param date
     * @param motionClass
     * @param stepInt
     * @param minutesInt
     */
    public static void updateDb(DatabaseHelper db, int userId, String date, String motionClass, Integer stepInt, Integer minutesInt) {
        // Only the classes "0" and "M" are stored, and both branches pass the class through
        // unchanged; any other class string is silently ignored.
        if (motionClass.equals("0")) {
            if (db.isExistByDay(userId, "tb_motion", date)) {
                db.updateMotionByType(userId, date, motionClass, stepInt, minutesInt);
            } else {
                db.insertMotionByType(userId, date, motionClass, stepInt, minutesInt);
            }

        } else if (motionClass.equals("M")) {
            if (db.isExistByDay(userId, "tb_motion", date)) {
                db.updateMotionByType(userId, date, motionClass, stepInt, minutesInt);
            } else {
                db.insertMotionByType(userId, date, motionClass, stepInt, minutesInt);
            }
        }
    }

    /**
     * jsonObject のrecorddataを取得する.DBのまま
     *
     * @param walkingClass
     * @param walkingTime
     * @param step
     * @param calories
     * @return JSONObject
     */
    public static JSONObject getJsonObject(String walkingClass, Integer walkingTime, Integer step, Integer calories) {
        JSONObject jObj = new JSONObject();
        try {
            if (walkingClass == null) {
                jObj.put("walking_class", JSONObject.NULL);
            } else {
                jObj.put("walking_class", walkingClass);
            }
            // Zero is treated like an absent value for time, steps and calories and written as
            // JSON null, so a stored 0 and a stored null serialize the same way.
            if (walkingTime == null || walkingTime == 0) {
                jObj.put("walking_time", JSONObject.NULL);
            } else {
                jObj.put("walking_time", walkingTime);
            }
            if (step == null || step == 0) {
                jObj.put("step_count", JSONObject.NULL);
            } else {
                jObj.put("step_count", step);
            }
            if (calories == null || calories == 0) {
                jObj.put("calories", JSONObject.NULL);
            } else {
                // Calories are divided by 1000 as a float, so 2500 becomes 2.5; updateMotion does
                // not read a calories key back.
                Float caloriesf = (float) calories / 1000;
                jObj.put("calories", caloriesf);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }
}
