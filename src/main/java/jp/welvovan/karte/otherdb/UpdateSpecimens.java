/*
 * Stores one day's laboratory values from a JSON record in tb_specimens through DatabaseHelper.
 * updateSpecimens reads the single specimen object and converts each of its 25 optional keys into
 * a nullable Integer, Float or String. Only after all of them parse does it make one update or
 * insert call, chosen by isExistByDay for the user and date. A key that is absent or JSON null
 * becomes Java null.
 */
package jp.welvovan.karte.otherdb;

import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSpecimens {
    /**
     * DBの検査値情報を更新する
     *
     * @param dh
     * @param userId
     * @param jsonObj
     * @return String
     */
    public static String updateSpecimens(DatabaseHelper dh, int userId, JSONObject jsonObj) {
        JSONObject objRecordData = null;
        JSONObject jObjValues = null;
        String date = null;
        try {
            objRecordData = jsonObj.getJSONObject("record_data");
            // The date is read before the specimen values, so a later parse error still returns
            // this date even though no database call was made. The return value alone does not
            // tell that case apart from a successful write.
            date = jsonObj.getString("record_date");
            if (objRecordData != null) {
                if (objRecordData.isNull("specimen")) {
                    // A day without a specimen object returns null, the same result as a missing
                    // record_data or record_date.
                    date = null;
                } else {
                    jObjValues = objRecordData.getJSONObject("specimen");
                    Integer num = null;
                    if (jObjValues.isNull("casual_blood_sugar")) {
                    } else {
                        // getInt accepts a number or a numeric string and throws otherwise; a
                        // fractional value is cut down, so 7.9 becomes 7.
                        num = jObjValues.getInt("casual_blood_sugar");
                    }
                    Float num1 = null;
                    if (jObjValues.isNull("hba1c")) {} else {
                        // Decimal values are read with getString, which also turns a JSON number
                        // into its text, and then converted by ValidationUtils.getFloat, whose
                        // result is passed on unchanged.
                        num1 = ValidationUtils.getFloat(jObjValues.getString("hba1c"));
                    }
                    Float num2 = null;
                    if (jObjValues.isNull("glycoalbumin")) {} else {
                        num2 = ValidationUtils.getFloat(jObjValues.getString("glycoalbumin"));
                    }
                    Integer num3 = null;
                    if (jObjValues.isNull("cholesterol_total")) {
                    } else {
                        num3 = jObjValues.getInt("cholesterol_total");
                    }
                    Integer num4 = null;
                    if (jObjValues.isNull("cholesterol_hdl")) {
                    } else {
                        num4 = jObjValues.getInt("cholesterol_hdl");
                    }
                    Integer num5 = null;
                    if (jObjValues.isNull("cholesterol_ldl")) {
                    } else {
                        num5 = jObjValues.getInt("cholesterol_ldl");
                    }
                    Integer num6 = null;
                    if (jObjValues.isNull("cholesterol_ldl_f")) {
                    } else {
                        num6 = jObjValues.getInt("cholesterol_ldl_f");
                    }
                    Integer num7 = null;
                    if (jObjValues.isNull("neutral_fat")) {
                    } else {
                        num7 = jObjValues.getInt("neutral_fat");
                    }
                    Integer num8 = null;
                    if (jObjValues.isNull("ast")) {
                    } else {
                        num8 = jObjValues.getInt("ast");
                    }
                    Integer num9 = null;
                    if (jObjValues.isNull("alt")) {
                    } else {
                        num9 = jObjValues.getInt("alt");
                    }
                    Integer num10 = null;
                    if (jObjValues.isNull("bun")) {
                    } else {
                        num10 = jObjValues.getInt("bun");
                    }
                    Float num11 = null;
                    if (jObjValues.isNull("serum_creatinine")) {} else {
                        num11 = ValidationUtils.getFloat(jObjValues.getString("serum_creatinine"));
                    }
                    Float num12 = null;
                    if (jObjValues.isNull("egfr")) {} else {
                        num12 = ValidationUtils.getFloat(jObjValues.getString("egfr"));
                    }
                    Integer num13 = null;
                    if (jObjValues.isNull("albuminuria_index")) {
                    } else {
                        num13 = jObjValues.getInt("albuminuria_index");
                    }
                    String num14 = null;
                    if (jObjValues.isNull("urinary_sugar")) {
                    } else {
                        Integer numInt = jObjValues.getInt("urinary_sugar");
                        // Four qualitative values (urinary_sugar, urine_protein_quality,
                        // urine_ketone_body, nephropathy) are read as integers and kept as their
                        // decimal text, so 2 or 2.0 in the JSON both become "2", while a
                        // non-numeric string throws.
                        num14 = String.valueOf(numInt);
                    }
                    String num15 = null;
                    if (jObjValues.isNull("urine_protein_quality")) {
                    } else {
                        Integer numInt = jObjValues.getInt("urine_protein_quality");
                        num15 = String.valueOf(numInt);
                    }
                    Integer num16 = null;
                    if (jObjValues.isNull("urine_protein_quantity")) {
                    } else {
                        num16 = jObjValues.getInt("urine_protein_quantity");
                    }
                    Float num17 = null;
                    if (jObjValues.isNull("urine_creatinine")) {} else {
                        num17 = ValidationUtils.getFloat(jObjValues.getString("urine_creatinine"));
                    }
                    Float num18 = null;
                    if (jObjValues.isNull("uric_acid")) {} else {
                        num18 = ValidationUtils.getFloat(jObjValues.getString("uric_acid"));
                    }
                    String num19 = null;
                    if (jObjValues.isNull("urine_ketone_body")) {
                    } else {
                        Integer numInt = jObjValues.getInt("urine_ketone_body");
                        num19 = String.valueOf(numInt);
                    }
                    Integer num20 = null;
                    if (jObjValues.isNull("gamma_gtp")) {
                    } else {
                        num20 = jObjValues.getInt("gamma_gtp");
                    }
                    String num21 = null;
                    if (jObjValues.isNull("nephropathy")) {
                    } else {
                        Integer numInt = jObjValues.getInt("nephropathy");
                        num21 = String.valueOf(numInt);
                    }
                    Integer num22 = null;
                    if (jObjValues.isNull("blood_amylase")) {
                    } else {
                        num22 = jObjValues.getInt("blood_amylase");
                    }
                    Integer num23 = null;
                    if (jObjValues.isNull("bapwv")) {
                    } else {
                        num23 = jObjValues.getInt("bapwv");
                    }
                    Float num24 = null;
                    if (jObjValues.isNull("abi")) {} else {
                        num24 = ValidationUtils.getFloat(jObjValues.getString("abi"));
                    }
                    // The 25 values follow the user and date in fixed key order from
                    // casual_blood_sugar to abi. updateSpecimens and insertSpecimens must keep
                    // that order, because many adjacent parameters share a type and a swapped pair
                    // would still compile.
                    if (dh.isExistByDay(userId, "tb_specimens", date)) {
                        dh.updateSpecimens(userId, date, num, num1, num2,
                                num3, num4, num5, num6, num7, num8,
                                num9, num10, num11, num12, num13,
                                num14, num15, num16, num17, num18,
                                num19, num20, num21, num22, num23, num24);
                    } else {
                        dh.insertSpecimens(userId, date, num, num1, num2,
                                num3, num4, num5, num6, num7, num8,
                                num9, num10, num11, num12, num13,
                                num14, num15, num16, num17, num18,
                                num19, num20, num21, num22, num23, num24);
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSONException, including one from a single malformed value, aborts before the
            // database call, so this method writes a day's values whole or not at all.
            e.printStackTrace();
        }
        return date;
    }
}
