/*
 * Checks user input and health-data JSON before it is stored or sent. Small static helpers parse
 * numbers, format hour and minute fields, and check ranges and text lengths. validationJson maps a
 * table name to a record_data key, checks record_date, recorded_at and device_sid, then passes
 * each record to validationJsonCore. validationJsonCore reads the allowed keys, regular
 * expressions and error messages from string resources found by name. Failures are reported as
 * ValidationException, with either one localized message or per-key messages collected before the
 * throw.
 */
package jp.welvovan.karte.utils;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.util.Patterns;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.welvovan.karte.R;
import jp.welvovan.karte.utils.exception.ValidationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility for validation
 *
 */
public class ValidationUtils {

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private ValidationUtils(){}

    // 文字列が整数かどうかチェックする
    public static boolean isInteger(final String str){
        // The ^ and $ anchors make find() test the whole string, with an optional leading minus.
        // "-12" passes, while "1.0" and "" fail.
        Pattern pattern = Pattern.compile("^-?[0-9]+$");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    // 数値が小数かどうかチェックする
    public static boolean isFloat(final Float df){
        // Float.toString prints whole values with ".0", so 3.0f gives false and 3.5f gives true. A
        // null value gives false.
        return (df != null && !df.toString().endsWith(".0") && !df.toString().endsWith("."));
    }

    public static Float getFloat(final String str){
        Float df = null;
        // An empty string gives null. Unparseable text such as "abc" also gives null, because the
        // exception is swallowed; "1.5" gives 1.5f. A null str throws at equals(), outside the
        // try.
        if(str.equals("")) {
            df = null;
        } else {
            try{
                df = Float.valueOf(str);
            }catch(Exception e){
                System.out.println("error has occurred in getting float value");
            }
        }
        return df;
    }

    // 4つの文字列がすべて空でないか判断
    public static boolean isValid(final String et1,final String et2,final String et3,final String et4){
        // Any null argument throws NullPointerException at its equals() call.
        return !(et1.equals("") || et2.equals("") || et3.equals("") || et4.equals(""));
    }

    // ダイアログ（複数行や確認など基本的なアラート）
    public static void alertDialog(final Context context, final String str){
        // Unlike the ToastUtils dialog, this one has no title, stays cancelable and uses a literal
        // "OK" label.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(str);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    // 時間を取得する
    public static String getTime(final EditText hour, final EditText min){
        String time = null;
        // Both fields must be non-empty, or the result is null. Single characters are zero-padded,
        // so "9" and "5" give "09:05". Longer input is kept as typed, and no range check happens
        // here.
        if(hour.getText().length() > 0 && min.getText().length() > 0) {
            time = getValidTime(hour) + ":" + getValidTime(min);
        }
        return time;
    }

    // 入力された時間を2桁のフォーマットに変換する
    private static String getValidTime(final EditText et){
        String time = null;
        switch (et.getText().length()){
            case 0:
                time = null;
                break;
            case 1:
                time = "0" + et.getText().toString();
                break;
            default:
                time = et.getText().toString();
                break;
        }
        return time;
    }

    // FloatをStringに変換する
    public static String convertToString(final Float num){
        // Whole values drop the ".0" through Math.round, so 60.0f gives "60" while 60.5f stays
        // "60.5". A null argument throws NullPointerException.
        return (!num.toString().endsWith(".0") && !num.toString().endsWith(".")) ? num.toString() :  String.valueOf(Math.round(num));
    }

    // FloatをIntegerに変換する
    public static Integer convertToInteger(final Float num){
        // Only non-null whole values become an Integer, so 60.0f gives 60. A value such as 60.5f
        // gives null.
        return (num != null && (num.toString().endsWith(".0") || num.toString().endsWith(".")))? Integer.valueOf(Math.round(num)) : null;
    }

    // 入力された時を判断する
    public static boolean isValidHour(final String hourStr){
        // isInteger guards Integer.valueOf against non-numeric text. Leading zeros such as "07"
        // are accepted, and "-1" passes isInteger but fails the range check.
        if (ValidationUtils.isInteger(hourStr)) {
            final Integer hour = Integer.valueOf(hourStr);
            return hour != null && hour >= 0 && hour <= 23;
        }

        return false;
    }

    // 入力された分を判断する
    public static boolean isValidMinutes(final String minutesStr){

        if (ValidationUtils.isInteger(minutesStr)) {
            final Integer minutes = Integer.valueOf(minutesStr);
            return minutes != null && minutes >= 0 && minutes <= 59;
        }
        return false;
    }

    /**
     * 数値入力の共通判定
     */

    // 数値入力が0～999で、文字列表現が7文字未満かどうかを判定します。
    public static boolean isValidNumber(final Float number) {
        // Besides the 0 to 999 range, the printed form must be under seven characters. So 123.45f
        // ("123.45", six characters) passes, while 123.456f (seven characters) fails. A null value
        // throws on unboxing.
        return (number >= 0) && (number <= 999) && ((number+"").length() < 7);
    }

    // 入力された数値が整数で0～99までなら正しいものとする
    public static boolean isValidNumber99(final Integer num){
        // A null here throws on unboxing, whereas isValidNumber999 returns false for null.
        return num >= 0 && num <= 99;
    }

    // 入力された数値が整数で0～999までなら正しいものとする
    public static boolean isValidNumber999(final Integer num){
        return num != null && num >= 0 && num <= 999;
    }

    // 入力された数値が整数で0～9999までなら正しいものとする
    public static boolean isValidNumber9999(final Integer num){
        return num >= 0 && num <= 9999;
    }

    // 入力された数値が整数で0～99999までなら正しいものとする
    public static boolean isValidNumber99999(final Integer num){
        return num >= 0 && num <= 99999;
    }

    // 入力された数値が9.991未満かつ小数点以下2桁までならtrueを返す
    public static boolean isValidFloat9(final Float num) {
        // The bound 9.991 rather than 10 admits 9.99 but rejects 9.991 and above. There is no
        // lower bound, so negative values pass this comparison.
        return (num < 9.991) && FormatUtils.checkDecimalPoint2(num);
    }

    // 入力された数値が99.91未満かつ小数点以下1桁までならtrueを返す
    public static boolean isValidFloat99(final Float num) {
        // With one decimal place allowed, the bound admits 99.9 and rejects anything larger.
        return (num < 99.91) && FormatUtils.checkDecimalPoint1(num);
    }

    // 入力された数値が999.91未満かつ小数点以下1桁までならtrueを返す
    public static boolean isValidFloat999(final Float num) {
        return (num < 999.91) && FormatUtils.checkDecimalPoint1(num);
    }

    // 体重の入力
    public static boolean isValidWeight(final Float num) {
        // Weight may reach 999.99 and has no lower bound here.
        return (num < 999.991) && FormatUtils.checkDecimalPoint2(num);
    }

    // 文字入力の共通判定
    public static boolean isValidText(final EditText et){
        // Any exception, such as one from a null EditText, counts as invalid.
        try {
            final String text = et.getText().toString();
            return (text.length() > 0 && !text.equals(""));
        }catch (Exception e){
            return false;
        }
    }


    // 文字入力がEditTextの配列の想定（先頭4要素を参照できなければfalse）
    public static boolean isValidText(final EditText[] et){
        // Only indexes 0 to 3 are checked, and later elements are ignored. An array shorter than
        // four or a null element throws, which is caught as false.
        for(int i=0; i<4; i++){
            try {
                if((et[i].getText().length() <= 0 || et[i].getText().toString().equals(""))) {
                    return false;
                }
            }catch (Exception e){
                return false;
            }
        }
        return true;
    }

    //取得した値から頭のゼロを削除する
    public static String removeZero(String num){
        // Only one leading zero is removed, and only from two-character strings: "05" gives "5",
        // while "0" and "005" are unchanged.
        return (num.startsWith("0") && (num.length() == 2)) ? num.substring(1) : num;
    }

    public static DecimalFormat getDecimalFormat(int point){
        // The capacity point + 2 equals the pattern length, so point 2 builds "#.00" and 3.5
        // formats as "3.50".
        StringBuilder builder = new StringBuilder(point + 2);
        builder.append("#.");
        for(int i=0; i<point; i++){
            builder.append("0");
        }
        return new DecimalFormat(builder.toString());
    }

    // 例:◯@■.◯■に一致するか
    public static boolean isValidAddress(EditText pass){
        // The length is capped at 256 before the Android EMAIL_ADDRESS pattern must match the
        // whole text.
        return (pass.getText().length() <= 256 && Patterns.EMAIL_ADDRESS.matcher(pass.getText().toString()).matches());
    }

    // 8文字以上256文字以内か
    public static boolean isValidPassword(EditText pass){
        // Only the length in characters is checked, with no rule on the kind of characters.
        return (pass.getText().length() >= 8 && pass.getText().length() <= 256);
    }

    // 10文字以内か
    public static boolean isValidName(EditText name){
        return (name.getText().length() <= 10);
    }

    // 50文字以内か
    public static boolean isValidActionPlan(EditText actionPlan){
        return (actionPlan.getText().length() <= 50);
    }

    // 400文字以内か
    public static boolean isValidComment(EditText comment){
        return (comment.getText().length() <= 400);
    }

    /**
     * 【ヘルスデータ】JSON文字列の形式チェック
     *
     * @param context
     * @param target
     * @param jsonString
     */
    public static void validationJson(final Context context, final String target, final String jsonString) throws ValidationException {
        JSONObject json = null;
        try {
            // Only a failure to parse the string into a JSONObject lands here, giving the unknown
            // message. The overload below handles its own JSON errors.
            json = new JSONObject(jsonString);
            validationJson(context, target, json);
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            throw new ValidationException(context.getString(R.string.validation_unknown_message));
        }
    }

    /**
     * 【ヘルスデータ】JSONの形式チェック
     *
     * @param context
     * @param target
     * @param json
     */
    public static void validationJson(final Context context, final String target, final JSONObject json) throws ValidationException {
        try
        {
            String type = null;
            // An unknown target throws a ValidationException with no message before any JSON is
            // read. The catch below rethrows it unchanged.
            switch(target) {
                case "tb_weight":
                    type = "weights";
                    break;
                case "tb_action":
                    type = "action_plans";
                    break;
                case "tb_blood_pressure":
                    type = "blood_pressures";
                    break;
                case "tb_food":
                    type = "food_images";
                    break;
                case "tb_blood_glucose":
                    type = "blood_sugars";
                    break;
                case "tb_motion":
                    type = "walkings";
                    break;
                case "tb_specimens":
                    type = "specimen";
                    break;
                default:
                    throw new ValidationException();
            }

            if (json != null && json.toString() != null) {
                // 基本部分のチェック
                if (type != null) {
                    // record_date is required, and a missing key throws JSONException, which maps
                    // to the JSON-format message.
                    String recordDate = json.getString("record_date");
                    validateYYYYMMDD(context, recordDate);

                    String recordedAt = null;
                    if (json.has("recorded_at")) {
                        recordedAt = json.getString("recorded_at");
                    }
                    // 空白の場合はエラーとしない
                    if(recordedAt != null && recordedAt.length() > 0) {
                        validateISO8601(context, recordedAt);
                    }

                    String deviceSid = null;
                    if (json.has("device_sid")) {
                        deviceSid = json.getString("device_sid");
                    }
                    // recorded_at and device_sid must appear together. If one is non-empty and the
                    // other missing or empty, validation fails. If both are empty or both present,
                    // it passes.
                    if(recordedAt != null && recordedAt.length() > 0 && (deviceSid == null || deviceSid.length() < 1)) {
                        throw new ValidationException(context.getString(R.string.validation_deviceid_error_message));
                    } else if((recordedAt == null || recordedAt.length() < 1) && (deviceSid != null && deviceSid.length() > 0)) {
                        throw new ValidationException(context.getString(R.string.validation_recordedat_error_message));
                    }

                    // record_data is required. The value under the type key may be one object or
                    // an array, and in an array the first failing element throws and stops the
                    // loop.
                    JSONObject recordData = json.getJSONObject("record_data");
                    // 配列の場合は各要素をチェックする
                    if (recordData.get(type) instanceof JSONArray) {
                        JSONArray list = recordData.getJSONArray(type);
                        for (int i=0; i<list.length(); i++) {
                            JSONObject data = list.getJSONObject(i);
                            validationJsonCore(context, type, data);
                        }
                    } else {
                        JSONObject data = recordData.getJSONObject(type);
                        validationJsonCore(context, type, data);
                    }

                } else {
                    throw new ValidationException(context.getString(R.string.validation_unknown_message));
                }
            } else {
                throw new ValidationException(context.getString(R.string.validation_unknown_message));
            }
        } catch (JSONException e) {
            e.printStackTrace(System.err);
            throw new ValidationException(context.getString(R.string.validation_jsonformat_message));
        } catch (ValidationException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            throw new ValidationException(context.getString(R.string.validation_unknown_message));
        }
    }

    /**
     * 【ヘルスデータ】JSONの形式チェック(コア部分＝配列の各行)
     *
     * @param context
     * @param type
     * @param data
     */
    public static void validationJsonCore(final Context context, final String type, final JSONObject data) throws ValidationException {
        // Errors are collected across all keys before throwing, so one exception reports every
        // failing key.
        boolean result = true;
        ValidationException e = new ValidationException();

        // Keys come from the comma-separated resource "validation_<type>_keys", for example
        // validation_weights_keys. Each key also needs matching regexp and message resources;
        // otherwise getString(0) throws Resources.NotFoundException.
        String keys = context.getString(getKeys(context, type));
        for (String key : keys.split(",")) {
            Pattern p = Pattern.compile(getRegExp(context, type, key));
            try {
                Object o = null;
                if (data.has(key)) {
                    o = data.get(key);
                }
                // Absent keys, JSON null values and empty strings skip the pattern, so every key
                // is optional. Only non-empty values must fully match, because matches() is used
                // rather than find().
                if (o != null && !o.toString().equals("null")) {
                    String value = o.toString();
                    if (value.length() > 0 && !p.matcher(value).matches()) {
                        e.addMessage(key, getErrorMessage(context, type, key));
                        result = false;
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
                result = false;
                e.addMessage(key, getErrorMessage(context, type, key));
            }
        }
        if(!result){
            throw e;
        }
    }

    private static int getKeys(final Context context, final String type) {
        // getIdentifier returns 0 when no resource has the built name.
        return context.getResources().getIdentifier("validation_" + type + "_keys", "string", context.getPackageName());
    }

    private static String getRegExp(final Context context, final String type, final String key) {
        int id = context.getResources().getIdentifier("validation_" + type + "_regexp_" + key, "string", context.getPackageName());
        return context.getString(id);
    }

    private static String getErrorMessage(final Context context, final String type, final String key) {
        int id = context.getResources().getIdentifier("validation_" + type + "_message_" + key, "string", context.getPackageName());
        return context.getString(id);
    }

    /**
     * メールアドレスの形式チェック
     *
     * @param context
     * @param email
     */
    public static void validateEmail(final Context context, final String email) throws ValidationException {
        // The pattern comes from resources and must match the whole address.
        Pattern p = Pattern.compile(context.getString(R.string.validation_email_regexp));
        if (!p.matcher(email).matches()) {
            throw new ValidationException(context.getString(R.string.validation_email_message));
        }
    }

    /**
     * yyyy-MM-dd形式の形式チェック
     *
     * @param context
     * @param ymd
     */
    public static void validateYYYYMMDD(final Context context, final String ymd) throws ValidationException {
        // Only a ParseException counts as failure. The format uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            sdf.parse(ymd);
        } catch (ParseException e) {
            e.printStackTrace(System.err);
            throw new ValidationException(context.getString(R.string.validation_dateformat_message));
        }
    }

    /**
     * yyyy-MM-dd'T'HH:mm:ssZ形式の形式チェック
     *
     * @param context
     * @param dateStr
     */
    public static void validateISO8601(final Context context, final String dateStr) throws ValidationException {
        // The Z pattern letter expects a numeric offset such as "+0900" after the seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace(System.err);
            throw new ValidationException(context.getString(R.string.validation_iso8601format_message));
        }
    }
}
