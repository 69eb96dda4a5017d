/*
 * Builds the JSON bodies for health records. Each record builder puts record_date at the top level
 * and nests the measurements under record_data, keyed by record kind (weights, blood_pressures,
 * blood_sugars, walkings, food_images, action_plans, specimen, cavi). Weight entries get a BMI
 * worked out by getBmi and calculateBmi from the current user's stored height. Two helpers add a
 * device_unique_id, taken from DatabaseHelper.getUserId(), to an existing object. record_data is
 * filled completely before it is attached, so a failed put leaves an object with record_date but
 * no record_data. Absent values are written as JSONObject.NULL because org.json removes a key
 * whose value is Java null.
 */
package jp.welvovan.karte.utils;

import android.content.Context;

import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.models.Cavi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Wraps one weight entry in a one-element weights array. A null time or weight is sent as JSON
     * null, and a null weight also sends bmi as null without reading the height.
     */
    public static JSONObject getWeightJsonObject(Context context, String recordDate, String weightClass, String time, Float weight) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObjWeight = new JSONObject();
            JSONObject jObjRecordData = new JSONObject();
            JSONArray jAry = new JSONArray();
            jsonObj.put("record_date", recordDate);
            jObjWeight.put("weight_class", weightClass);
            if (time == null) {
                jObjWeight.put("weight_time", JSONObject.NULL);
            } else {
                jObjWeight.put("weight_time", time);
            }
            if (weight == null) {
                jObjWeight.put("weight", JSONObject.NULL);
                jObjWeight.put("bmi", JSONObject.NULL);
            } else {
                jObjWeight.put("weight", weight);
                // getBmi runs inside the try, so a database or arithmetic failure is caught after
                // weight is set but before the entry reaches the array, which leaves only
                // record_date in the result.
                jObjWeight.put("bmi", JsonUtils.getBmi(context, weight));
            }

            jAry.put(jObjWeight);
            jObjRecordData.put("weights", jAry);
            jsonObj.put("record_data", jObjRecordData);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Opens a DatabaseHelper, reads the current user id and then that user's height, and passes
     * the height to calculateBmi. A null stored height makes the unboxing in calculateBmi throw
     * NullPointerException.
     */
    public static Float getBmi(Context context, Float weight) {
        Float bmi = null;
        DatabaseHelper db = new DatabaseHelper(context);
        int userId = db.getUserId();
        Float height = db.getHeight(userId);
        bmi = calculateBmi(height, weight);
        return bmi;
    }

    /**
     * Takes height in centimetres, as the division by 100 shows, and returns weight over height in
     * metres squared, rounded by FormatUtils.roundBmi. Both arguments are unboxed, so neither may
     * be null, and a height of 0 makes the quotient infinite before rounding.
     */
    public static Float calculateBmi(Float height, Float weight) {
        Float bmi = null;

        // Example: height 170 gives 1.7 m, the square is 2.89, and weight 65 gives 65 / 2.89 ≈
        // 22.49 before rounding.
        Float heightMeter = height / Float.valueOf(100);
        bmi = weight / (heightMeter * heightMeter);
        bmi = FormatUtils.roundBmi(bmi);
        return bmi;
    }

    /**
     * Stores the caller's array as is under action_plans, and the comment under
     * action_plan_comment, with a null comment sent as JSON null.
     */
    public static JSONObject getActionJsonObject(String recordDate, JSONArray jAry, String comment, String recordedAt) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObjRecordData = new JSONObject();

            jsonObj.put("record_date", recordDate);
            jObjRecordData.put("action_plans", jAry);
            if (comment == null) {
                jObjRecordData.put("action_plan_comment", JSONObject.NULL);
            } else {
                jObjRecordData.put("action_plan_comment", comment);
            }
            jsonObj.put("record_data", jObjRecordData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Stores the caller's array under blood_pressures, and adds device_sid and recorded_at at the
     * top level only when a device id is given.
     */
    public static JSONObject getBloodPressureJsonObject(String recordDate, JSONArray jAry, String deviceSid, String recordedAt) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObjRecordData = new JSONObject();

            jsonObj.put("record_date", recordDate);
            // With a device id but a null recordedAt, put removes recorded_at instead of writing
            // null, so the object carries device_sid alone.
            if (deviceSid != null) {
                jsonObj.put("device_sid", deviceSid);
                jsonObj.put("recorded_at", recordedAt);
            }
            jObjRecordData.put("blood_pressures", jAry);
            jsonObj.put("record_data", jObjRecordData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Uses the same layout as getBloodPressureJsonObject but also adds device_unique_id as a JSON
     * number, whereas getJsonObjForDevice writes that key as a string.
     */
    public static JSONObject getBPJsonObjForHEM9200(int userId, String recordDate, JSONObject bloodPressure, String deviceSid, String recordedAt) {
        // The single reading is wrapped in an array here, so callers pass the bare reading object.
        JSONArray jAry = new JSONArray();
        jAry.put(bloodPressure);
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObjRecordData = new JSONObject();

            jsonObj.put("record_date", recordDate);
            if (deviceSid != null) {
                jsonObj.put("device_sid", deviceSid);
                jsonObj.put("recorded_at", recordedAt);
            }
            jsonObj.put("device_unique_id", userId);
            jObjRecordData.put("blood_pressures", jAry);
            jsonObj.put("record_data", jObjRecordData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Puts the food image array under food_images. The top level holds only record_date and
     * record_data.
     */
    public static JSONObject getFoodJsonObject(String recordDate, JSONArray jAry, String deviceSid, String recordedAt) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObjRecordData = new JSONObject();
            jsonObj.put("record_date", recordDate);

            jObjRecordData.put("food_images", jAry);
            jsonObj.put("record_data", jObjRecordData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Handles the device fields as getBloodPressureJsonObject does, with the caller's array stored
     * under blood_sugars.
     */
    public static JSONObject getGlucoseJsonObject(String recordDate, JSONArray jAry, String deviceSid, String recordedAt) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObjRecordData = new JSONObject();
            jsonObj.put("record_date", recordDate);
            if (deviceSid != null) {
                jsonObj.put("device_sid", deviceSid);
                jsonObj.put("recorded_at", recordedAt);
            }
            jObjRecordData.put("blood_sugars", jAry);
            jsonObj.put("record_data", jObjRecordData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Handles the device fields as getBloodPressureJsonObject does, storing a caller-built array
     * under weights. Unlike getWeightJsonObject it computes no BMI, so entries are sent exactly as
     * the caller built them.
     */
    public static JSONObject getWrightJsonObject(String recordDate, JSONArray jAry, String deviceSid, String recordedAt) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObjRecordData = new JSONObject();
            jsonObj.put("record_date", recordDate);
            if (deviceSid != null) {
                jsonObj.put("device_sid", deviceSid);
                jsonObj.put("recorded_at", recordedAt);
            }
            jObjRecordData.put("weights", jAry);
            jsonObj.put("record_data", jObjRecordData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Handles the device fields the same way, with the caller's array stored under walkings.
     */
    public static JSONObject getMotionJsonObject(String recordDate, JSONArray jAry, String deviceSid, String recordedAt) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObjRecordData = new JSONObject();
            jsonObj.put("record_date", recordDate);
            if (deviceSid != null) {
                jsonObj.put("device_sid", deviceSid);
                jsonObj.put("recorded_at", recordedAt);
            }
            jObjRecordData.put("walkings", jAry);
            jsonObj.put("record_data", jObjRecordData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Builds a single specimen object that, whenever the build succeeds, carries every measurement
     * key. Each null argument becomes JSON null rather than a missing key. Integer and Float
     * values go out as JSON numbers, and the String values as JSON strings.
     */
    public static JSONObject getSpecimensJsonObject(String recordDate, String deviceSid, String recordedAt,
                                                    Integer casualBloodSugar,
                                                    Float hba1c,
                                                    Float glycoalbumin,
                                                    Integer cholesterolTotal,
                                                    Integer cholesterolHdl,
                                                    Integer cholesterolLdl,
                                                    Integer cholesterolLdlF,
                                                    Integer neutralFat,
                                                    Integer ast,
                                                    Integer alt,
                                                    Integer bun,
                                                    Float serumCreatinine,
                                                    Float egfr,
                                                    Integer albuminuriaIndex,
                                                    String urinarySugar,
                                                    String urineProteinQuality,
                                                    Integer urineProteinQuantity,
                                                    Float urineCreatinine,
                                                    Float uricAcid,
                                                    String urineKetoneBody,
                                                    Integer gammaGtp,
                                                    String nephropathy,
                                                    Integer bloodAmylase,
                                                    Integer bapwv,
                                                    Float abi) {
        JSONObject jsonObj = new JSONObject();

        try {
            JSONObject jObjSpecimen = new JSONObject();
            JSONObject jObjRecordData = new JSONObject();
            jsonObj.put("record_date", recordDate);

            if (casualBloodSugar == null) {
                jObjSpecimen.put("casual_blood_sugar", JSONObject.NULL);
            } else {
                jObjSpecimen.put("casual_blood_sugar", casualBloodSugar);
            }
            if (hba1c == null) {
                jObjSpecimen.put("hba1c", JSONObject.NULL);
            } else {
                jObjSpecimen.put("hba1c", hba1c);
            }
            if (glycoalbumin == null) {
                jObjSpecimen.put("glycoalbumin", JSONObject.NULL);
            } else {
                jObjSpecimen.put("glycoalbumin", glycoalbumin);
            }
            if (cholesterolTotal == null) {
                jObjSpecimen.put("cholesterol_total", JSONObject.NULL);
            } else {
                jObjSpecimen.put("cholesterol_total", cholesterolTotal);
            }
            if (cholesterolHdl == null) {
                jObjSpecimen.put("cholesterol_hdl", JSONObject.NULL);
            } else {
                jObjSpecimen.put("cholesterol_hdl", cholesterolHdl);
            }
            if (cholesterolLdl == null) {
                jObjSpecimen.put("cholesterol_ldl", JSONObject.NULL);
            } else {
                jObjSpecimen.put("cholesterol_ldl", cholesterolLdl);
            }
            if (cholesterolLdlF == null) {
                jObjSpecimen.put("cholesterol_ldl_f", JSONObject.NULL);
            } else {
                jObjSpecimen.put("cholesterol_ldl_f", cholesterolLdlF);
            }
            if (neutralFat == null) {
                jObjSpecimen.put("neutral_fat", JSONObject.NULL);
            } else {
                jObjSpecimen.put("neutral_fat", neutralFat);
            }
            if (ast == null) {
                jObjSpecimen.put("ast", JSONObject.NULL);
            } else {
                jObjSpecimen.put("ast", ast);
            }
            if (alt == null) {
                jObjSpecimen.put("alt", JSONObject.NULL);
            } else {
                jObjSpecimen.put("alt", alt);
            }
            if (bun == null) {
                jObjSpecimen.put("bun", JSONObject.NULL);
            } else {
                jObjSpecimen.put("bun", bun);
            }
            if (serumCreatinine == null) {
                jObjSpecimen.put("serum_creatinine", JSONObject.NULL);
            } else {
                jObjSpecimen.put("serum_creatinine", serumCreatinine);
            }
            if (egfr == null) {
                jObjSpecimen.put("egfr", JSONObject.NULL);
            } else {
                jObjSpecimen.put("egfr", egfr);
            }
            if (albuminuriaIndex == null) {
                jObjSpecimen.put("albuminuria_index", JSONObject.NULL);
            } else {
                jObjSpecimen.put("albuminuria_index", albuminuriaIndex);
            }
            if (urinarySugar == null) {
                jObjSpecimen.put("urinary_sugar", JSONObject.NULL);
            } else {
                jObjSpecimen.put("urinary_sugar", urinarySugar);
            }
            if (urineProteinQuality == null) {
                jObjSpecimen.put("urine_protein_quality", JSONObject.NULL);
            } else {
                jObjSpecimen.put("urine_protein_quality", urineProteinQuality);
            }
            if (urineProteinQuantity == null) {
                jObjSpecimen.put("urine_protein_quantity", JSONObject.NULL);
            } else {
                jObjSpecimen.put("urine_protein_quantity", urineProteinQuantity);
            }
            if (urineCreatinine == null) {
                jObjSpecimen.put("urine_creatinine", JSONObject.NULL);
            } else {
                jObjSpecimen.put("urine_creatinine", urineCreatinine);
            }
            if (uricAcid == null) {
                jObjSpecimen.put("uric_acid", JSONObject.NULL);
            } else {
                jObjSpecimen.put("uric_acid", uricAcid);
            }
            if (urineKetoneBody == null) {
                jObjSpecimen.put("urine_ketone_body", JSONObject.NULL);
            } else {
                jObjSpecimen.put("urine_ketone_body", urineKetoneBody);
            }
            if (gammaGtp == null) {
                jObjSpecimen.put("gamma_gtp", JSONObject.NULL);
            } else {
                jObjSpecimen.put("gamma_gtp", gammaGtp);
            }
            if (nephropathy == null) {
                jObjSpecimen.put("nephropathy", JSONObject.NULL);
            } else {
                jObjSpecimen.put("nephropathy", nephropathy);
            }
            if (bloodAmylase == null) {
                jObjSpecimen.put("blood_amylase", JSONObject.NULL);
            } else {
                jObjSpecimen.put("blood_amylase", bloodAmylase);
            }
            if (bapwv == null) {
                jObjSpecimen.put("bapwv", JSONObject.NULL);
            } else {
                jObjSpecimen.put("bapwv", bapwv);
            }
            if (abi == null) {
                jObjSpecimen.put("abi", JSONObject.NULL);
            } else {
                jObjSpecimen.put("abi", abi);
            }
            jObjRecordData.put("specimen", jObjSpecimen);
            jsonObj.put("record_data", jObjRecordData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Copies the left and right CAVI, ABI and age-text values from the Cavi model, writing JSON
     * null for absent ones. Only JSONException is caught here, so a null cavi argument throws
     * NullPointerException to the caller.
     */
    public static JSONObject getCaviJsonObject(Cavi cavi) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jObj = new JSONObject();
        try {
            jsonObject.put("record_date", cavi.getDate());

            if (cavi.getCaviL() == null) {
                jObj.put("cavi_l", JSONObject.NULL);
            } else {
                jObj.put("cavi_l", cavi.getCaviL());
            }
            // The age keys behave differently: they are left out entirely, not set to JSON null,
            // when the getter returns null or the text "null".
            if (cavi.getCaviLAge() != null && !"null".toLowerCase().equals(cavi.getCaviLAge()))
                jObj.put("cavi_l_age", cavi.getCaviLAge());

            if (cavi.getCaviLAgeText() == null) {
                jObj.put("cavi_l_age_text", JSONObject.NULL);
            } else {
                jObj.put("cavi_l_age_text", cavi.getCaviLAgeText());
            }

            if (cavi.getCaviAbiL() == null) {
                jObj.put("abi_l", JSONObject.NULL);
            } else {
                jObj.put("abi_l", cavi.getCaviAbiL());
            }
            if (cavi.getCaviR() == null) {
                jObj.put("cavi_r", JSONObject.NULL);
            } else {
                jObj.put("cavi_r", cavi.getCaviR());
            }
            if (cavi.getCaviRAge() != null && !"null".toLowerCase().equals(cavi.getCaviRAge()))
                jObj.put("cavi_r_age", cavi.getCaviRAge());

            if (cavi.getCaviRAgeText() == null) {
                jObj.put("cavi_r_age_text", JSONObject.NULL);
            } else {
                jObj.put("cavi_r_age_text", cavi.getCaviRAgeText());
            }

            if (cavi.getCaviAbiR() == null) {
                jObj.put("abi_r", JSONObject.NULL);
            } else {
                jObj.put("abi_r", cavi.getCaviAbiR());
            }
            JSONObject jObjCavi = new JSONObject();
            jObjCavi.put("cavi", jObj);
            jsonObject.put("record_data", jObjCavi);

            // Unlike the other record builders, this one always sets the device fields: device_sid
            // is the fixed "fkd" value also used by getJsonObjForQRCode, and recorded_at comes
            // from DateFormatUtils.getDateTimeTZ().
            jsonObject.put("device_sid", "fkd");
            jsonObject.put("recorded_at", DateFormatUtils.getDateTimeTZ());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Adds the current user id, converted to a string, under device_unique_id and returns the
     * caller's own object, since JSONObject.put returns the object it was called on. After a
     * JSONException it returns null. A null jsonObject throws NullPointerException, which is not
     * caught.
     */
    public static JSONObject getJsonObjForDevice(Context context, JSONObject jsonObject) {
        JSONObject object = null;
        try {
            DatabaseHelper dh = new DatabaseHelper(context);
            String userId = String.valueOf(dh.getUserId());
            object = jsonObject.put("device_unique_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Adds device_sid "fkd" and the user id as a string to the caller's object and returns it.
     * After a JSONException it returns null, but any keys already put stay on the caller's object,
     * because only the local reference is cleared.
     */
    public static JSONObject getJsonObjForQRCode(Context context, JSONObject jsonObject) {
        try {
            DatabaseHelper dh = new DatabaseHelper(context);
            String userId = String.valueOf(dh.getUserId());
            jsonObject.put("device_sid", "fkd");
            jsonObject.put("device_unique_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }


}
