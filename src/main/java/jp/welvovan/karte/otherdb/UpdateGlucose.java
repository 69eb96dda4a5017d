/*
 * Takes one day's blood sugar readings from a JSON record and stores each in tb_blood_glucose
 * through DatabaseHelper. updateGlucose walks the blood_sugars array and hands every reading to
 * updateDb. updateDb maps the numeric class string to a column name and calls the update or insert
 * method depending on whether isExistByDay finds a row for that user and date. getJsonObject
 * builds one reading with the same two keys updateGlucose reads.
 */
package jp.welvovan.karte.otherdb;

import jp.welvovan.karte.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGlucose {
    /**
     * DBの血糖情報を更新する
     * @param dh
     * @param userId
     * @param jsonObj
     * @return String
     */
    public static String updateGlucose(DatabaseHelper dh, int userId, JSONObject jsonObj) {
        JSONObject objRecordData = null;
        String date = null;
        try {
            objRecordData = jsonObj.getJSONObject("record_data");
            if (objRecordData!=null) {
                if (objRecordData.isNull("blood_sugars")) {
                } else {
                    JSONArray jAry = objRecordData.getJSONArray("blood_sugars");
                    // The date is read only when readings exist, so a null or absent blood_sugars
                    // returns null, and a missing record_date throws and also returns null. Once
                    // set, the date is returned even if a later entry fails to parse after earlier
                    // entries were already handed to updateDb.
                    date = jsonObj.getString("record_date");
                    for (int i = 0; i < jAry.length(); i++) {
                        JSONObject objBlood = jAry.getJSONObject(i);
                        String sugarClass = objBlood.getString("blood_sugar_class");
                        Integer sugarInt = null;
                        // A reading with no value is passed to updateDb as null rather than
                        // skipped.
                        if (objBlood.isNull("blood_sugar")) {
                        } else {
                            sugarInt = objBlood.getInt("blood_sugar");
                        }
                        updateDb(dh, userId, date, sugarClass, sugarInt);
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
     * @param db
     * @param userId
     * @param date
     * @param sugarClass
     * @param sugarInt
     */
    public static void updateDb(DatabaseHelper db, int userId, String date, String sugarClass, Integer sugarInt) {
        // Classes "1" to "8" map in order to before_mor, after_mor, before_lunch, after_lunch,
        // before_dinner, after_dinner, before_sleep and midnight. For example, class "3" with 120
        // passes before_lunch and 120 to updateGlucoseByType or insertGlucoseByType. Any other
        // class matches none of the tests and writes nothing, and sugarClass must be non-null.
        if (sugarClass.equals("1")) {
            // The existence check receives only the user, table and date, not the column, so the
            // update-or-insert choice is made per day row.
            if (db.isExistByDay(userId, "tb_blood_glucose", date)) {
                db.updateGlucoseByType(userId, date, "before_mor", sugarInt);
            } else {
                db.insertGlucoseByType(userId, date, "before_mor", sugarInt);
            }
        }
        if (sugarClass.equals("2")) {
            if (db.isExistByDay(userId, "tb_blood_glucose", date)) {
                db.updateGlucoseByType (userId, date, "after_mor", sugarInt);
            } else {
                db.insertGlucoseByType(userId, date, "after_mor", sugarInt);
            }
        }
        if (sugarClass.equals("3")) {
            if (db.isExistByDay(userId, "tb_blood_glucose", date)) {
                db.updateGlucoseByType(userId, date, "before_lunch", sugarInt);
            } else {
                db.insertGlucoseByType(userId, date, "before_lunch", sugarInt);
            }
        }
        if (sugarClass.equals("4")) {
            if (db.isExistByDay(userId, "tb_blood_glucose", date)) {
                db.updateGlucoseByType(userId, date, "after_lunch", sugarInt);
            } else {
                db.insertGlucoseByType(userId, date, "after_lunch", sugarInt);
            }
        }
        if (sugarClass.equals("5")) {
            if (db.isExistByDay(userId, "tb_blood_glucose", date)) {
                db.updateGlucoseByType(userId, date, "before_dinner", sugarInt);
            } else {
                db.insertGlucoseByType(userId, date, "before_dinner", sugarInt);
            }
        }
        if (sugarClass.equals("6")) {
            if (db.isExistByDay(userId, "tb_blood_glucose", date)) {
                db.updateGlucoseByType(userId, date, "after_dinner", sugarInt);
            } else {
                db.insertGlucoseByType(userId, date, "after_dinner", sugarInt);
            }
        }
        if (sugarClass.equals("7")) {
            if (db.isExistByDay(userId, "tb_blood_glucose", date)) {
                db.updateGlucoseByType(userId, date, "before_sleep", sugarInt);
            } else {
                db.insertGlucoseByType(userId, date, "before_sleep", sugarInt);
            }
        }
        if (sugarClass.equals("8")) {
            if (db.isExistByDay(userId, "tb_blood_glucose", date)) {
                db.updateGlucoseByType(userId, date, "midnight", sugarInt);
            } else {
                db.insertGlucoseByType(userId, date, "midnight", sugarInt);
            }
        }
    }

    /**
     * jsonObject のrecorddataを取得する
     * @param sugarClass
     * @param sugarInt
     * @return JSONObject
     */
    public static JSONObject getJsonObject(String sugarClass, Integer sugarInt){
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("blood_sugar_class", sugarClass);
            // A null sugarInt goes to the Object overload of put, which on Android removes the key
            // instead of writing JSON null; updateGlucose still reads an absent blood_sugar as
            // null through isNull.
            jObj.put("blood_sugar", sugarInt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }
}
