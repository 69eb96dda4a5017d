/*
 * Converts between Dates and text using static SimpleDateFormat instances that every method
 * shares, and splices strings between year-month and month-day display forms. Most format and
 * parse wrappers rethrow failures as a RuntimeException with the message "a bad date:". The others
 * print the stack trace and return null. Only the ISO formatter is switched to UTC; the rest use
 * the default time zone. isValidBirthDay and getBirthDay call setLenient(false) on the shared
 * yyyy-MM-dd formatter, which changes every later parse made through it. The current month's
 * period flows from getTodayyyyyMM through getLastDayOfMonth to getPeriod.
 */
package jp.welvovan.karte.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
 日付フォーマット用ユーティリティ
 */
public class DateFormatUtils {

    /**
     * 日付フォーマット.
     */
    public static SimpleDateFormat formatyyyyMMddInt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * 日付フォーマット.yyyy-mm-dd
     */
    public static SimpleDateFormat formatyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


    /**
     * 日付フォーマット.yyyy-mm
     */
    public static SimpleDateFormat formatyyyyMM = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    /**
     * 時間フォーマット.HH:mm
     */
    public static SimpleDateFormat formatHHmm = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * ISO 8601 の時刻形式だがTに代わり半角スペース
     */
    public static SimpleDateFormat formatyyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * スラッシュ区切りの日時形式(ダイアログ用)
     */
    public static SimpleDateFormat formatyyyyMMddHHmmssDialog = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    /**
     * ISO 8601 の時刻形式
     */
    public static SimpleDateFormat formatyyyyMMddHHmmssTZ = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    static {
        // Static initializers run in text order, so this block must stay below the TZ formatter's
        // declaration; placed above it, the field would still be null.
        formatyyyyMMddHHmmssTZ.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * カスタムフォーマット
     * Y:四桁の年 M: 月(2桁) D:日付(2桁) H:時間(24時間,2桁) m:分(2桁)
     */
    public static SimpleDateFormat formatyyyyMMddHHmm = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());

    /**
     * 日付フォーマット.(日本語)
     */
    public static SimpleDateFormat formatMMddJap = new SimpleDateFormat("MM月dd日", Locale.getDefault());

    /**
     * 現在時刻を取得.
     */
    public static String getDateTime() {
        String result = "";

        // Any failure is rethrown unchecked, so callers never see an empty result here; the
        // initial "" is always overwritten or abandoned.
        try {
            Date date = new Date();
            result = formatyyyyMMddHHmmss.format(date);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return result;

    }

    /**
     * Produces 12 digits with no separators, the shape that FormatUtils.changeDateFormat splits
     * back into a yyyy/MM/dd HH:mm display form.
     */
    public static String getDateTimeyyyyMMddHHmm() {
        String result = "";
        Date date = new Date(System.currentTimeMillis());
        try {
            result = formatyyyyMMddHHmm.format(date);
        } catch (Exception ex) {
            // Unlike the sibling methods, the message includes the date's text.
            throw new RuntimeException("a bad date: " + date.toString());
        }
        return result;
    }

    /**
     * 現在日付を取得.yyyy-mm-dd
     */
    public static String getToday() {
        String result = "";

        try {
            Date date = new Date();
            result = formatyyyyMMdd.format(date);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return result;
    }

    /**
     * 現在日付を取得.yyyy-mm
     */
    public static String getTodayyyyyMM() {
        String result = "";

        try {
            Date date = new Date();
            result = formatyyyyMM.format(date);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return result;
    }

    /**
     * 現在時刻を取得.HH:mm
     */
    public static String getNowHHmm() {
        String result = "";

        try {
            Date date = new Date();
            // HH is the 24-hour clock, read in the device's default time zone.
            result = formatHHmm.format(date);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return result;
    }

    /**
     * 指定日時の時刻をHH:mmで取得
     */
    public static String getNowHHmm(Date date) {
        // A null date makes format throw; that is caught and rethrown as the generic
        // RuntimeException.
        String result = "";

        try {
            result = formatHHmm.format(date);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return result;
    }

    /**
     * 参照日付(yyyy-mm)を(yy年mm月)の形式で取得
     */
    public static String getDayyyyyMM(String datetime) {
        String result = "";

        try {
            // "yyyy-MM" (7 chars) becomes "yyyy年MM月" (9 chars); for input in this form the replace
            // and suffix always give this shape.
            result = datetime.replace("-", "年") + "月";
            // Index 2 drops the century and 8 ends after 月, giving "yy年MM月"; input shorter than 7
            // chars throws here, and that exception is rethrown as the generic RuntimeException.
            result = result.substring(2, 8);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return result;
    }

    /**
     * ダイアログ表示用のフォーマットで指定日時を取得
     */
    public static String getTimestampDialog(Date date) {
        String result = "";

        try {
            result = formatyyyyMMddHHmmssDialog.format(date);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return result;
    }

    /**
     * ダイアログ表示用のフォーマットの文字列から日時を取得
     */
    public static Date getStringTimestampDialog(String datetime) {
        Date date = null;

        try {
            // Parsing uses the formatter's default leniency and reads from the start of the text;
            // text that does not begin with the slash pattern raises ParseException, which is
            // rethrown unchecked.
            date = formatyyyyMMddHHmmssDialog.parse(datetime);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return date;
    }

    /**
     * 現在日時をISO 8601の形式で取得
     */
    public static String getDateTimeTZ() {
        String result = "";

        try {
            Date date = new Date();
            // 'Z' is a quoted literal. The formatter is set to UTC, so the time written matches
            // the appended Z.
            result = formatyyyyMMddHHmmssTZ.format(date);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return result;
    }

    /**
     * 指定日時をISO 8601の形式で取得
     */
    public static String getDateTimeTZ(Date date) {
        String result = "";

        try {
            // A null date throws inside format and surfaces as the generic RuntimeException.
            result = formatyyyyMMddHHmmssTZ.format(date);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return result;
    }

    /**
     * Date型で取得した日付を文字列型に変換して返す
     *
     * @param date 対象となる日付
     * @return "-"で区切られるフォーマットに変換して返す
     */
    public static String getChoiceDate(Date date) {
        // Same formatting as getDate, but failures throw here, while getDate prints the stack
        // trace and returns null.
        String result;
        try {
            result = formatyyyyMMdd.format(date);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return result;
    }

    /**
     * Date型で取得した日付を文字列型に変換して返す
     *
     * @param date 対象となる日付
     * @return "-"で区切られるフォーマットに変換して返す
     */
    public static String getDate(Date date) {
        String result = null;
        try {
            result = formatyyyyMMdd.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Date型で取得した日付を文字列型に変換して返す
     *
     * @param date 対象となる日付
     * @return "-"で区切られるフォーマットに変換して返す
     */
    public static String getMonth(Date date) {
        String result;
        try {
            result = formatyyyyMM.format(date);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
        return result;
    }

    /**
     * Date型で取得した日付を文字列型に変換して返す
     *
     * @param date 対象となる日付
     * @return 日本語のフォーマットにして返す
     */
    public static String getDateJap(Date date) {
        String result = null;
        try {
            result = formatMMddJap.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 画面表示用に日時を書式設定
     *
     * @param date 対象となる日付
     * @return 世界標準のISO 8601の時刻省書式(ただしTは半角スペース)
     */
    public static String getDisplayDate(Date date) {
        String result = null;
        try {
            result = formatyyyyMMddHHmmss.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Date型で取得した日付を文字列型に変換して返す
     *
     * @param date 対象となる日付
     * @return Date型で取得した日付を文字列にし、さらに数値にキャストして返す
     */
    public static int getIntDate(Date date) {
        // If formatting fails, result stays null and Integer.parseInt throws
        // NumberFormatException, so the failure still surfaces. Eight digits always fit: the
        // largest, 99991231, is below Integer.MAX_VALUE.
        String result = null;
        try {
            result = formatyyyyMMddInt.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Integer.parseInt(result);
    }

    /**
     * 年月日から"月"と"日"を表す、"日本語対応の"表記に変換して返す
     */
    public static String getDayfromyyyyMMdd(String date) {
        // "yyyy-MM-dd" becomes "yyyy月MM月dd", then "yyyy月MM月dd日" after the next line.
        String result = date.replace("-", "月");
        result += "日";
        // Index 5 skips "yyyy月" and 11 ends after 日, leaving "MM月dd日"; input shorter than 10 chars
        // throws.
        return result.substring(5, 11);
    }

    public static String getListDayMMdd(String date) {
        // "yyyy-MM-dd" becomes "yyyy/MM/dd", and substring(5, 10) keeps "MM/dd"; replaceAll takes
        // a regex, but "-" has no special meaning in it.
        String result = date.replaceAll("-", "/");
        return result.substring(5, 10);
    }


    /**
     * Gives the same text as getToday, without the try/catch wrapper.
     */
    public static String getTodayStr() {
        Calendar cal = Calendar.getInstance();
        return formatyyyyMMdd.format(cal.getTime());
    }

    /**
     * 日付をStringからDate型に変換
     *
     * @param date
     */
    public static Date dateFromString(String date) {
        Date val = null;
        try {
            // parse reads from the start and may ignore trailing text, and it follows whatever
            // leniency the shared formatter currently has; on failure null is returned.
            val = formatyyyyMMdd.parse(date);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return val;
    }

    /**
     * 年月日をストリングから年月でのDate型に変換して返す
     *
     * @param date 日付
     * @return Date型の日付
     */
    public static Date dateFromCalStr(String date) {
        Date val = null;
        try {
            // Only year and month are read, so the result is the first of that month at midnight
            // in the default zone; a trailing "-dd" is left unread rather than rejected.
            val = formatyyyyMM.parse(date);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return val;
    }


    /**
     * 月から1ヶ月足したり引いたりしたい時に使う
     *
     * @param month      月
     * @param isAddMonth trueなら1か月後、falseなら1か月前
     */
    public static String getMonthStr(String month, boolean isAddMonth) {
        String str = null;
        try {
            // Expects the "yy年MM月" form from getDayyyyyMM and restores the century as 20: "yy年MM月"
            // → "20yy年MM月" → "20yy-MM月" → "20yy-MM-01", which matches yyyy-MM-dd.
            str = "20" + month;
            str = str.replace("年", "-");
            str = str.replace("月", "-01");
            Date date = formatyyyyMMdd.parse(str);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if (isAddMonth) {
                // Calendar.add carries into the year, so month 12 plus one gives month 01 of the
                // next year, and month 01 minus one gives month 12 of the previous year.
                cal.add(Calendar.MONTH, 1);
            } else {
                cal.add(Calendar.MONTH, -1);
            }
            // The output is "yyyy-MM", not the "yy年MM月" form this method accepts.
            return formatyyyyMM.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 日付から1日足したり引いたりしたい時に使う
     *
     * @param str        日付
     * @param isAddMonth trueなら1日後、falseなら1日前
     */
    public static String getDayStr(String str, boolean isAddMonth) {
        try {
            Date date = formatyyyyMMdd.parse(str);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if (isAddMonth) {
                // Calendar.add carries across month and year ends, so the last day of a 31-day
                // month plus one becomes day 01 of the next month.
                cal.add(Calendar.DAY_OF_MONTH, 1);
            } else {
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
            return formatyyyyMMdd.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 月を指定して、その月の最終日を返す
     *
     * @param month 日付
     * @return 何日が月末日かを数値で返す
     */
    public static int getLastDayOfMonth(String month) {
        Calendar cal = Calendar.getInstance();
        Date date = dateFromCalStr(month);
        // If the text cannot be parsed, the calendar keeps the current time, and the length of the
        // current month is returned instead of the requested one.
        if (date != null) {
            cal.setTime(date);
        }
        // getActualMaximum honours leap years, so a February in a leap year gives 29.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String getPeriod(String month, int lastDay) {
        // For month "yyyy-MM" and lastDay 30 this gives "yyyy-MM-01/yyyy-MM-30"; %02d pads a
        // single-digit lastDay such as 9 to 09.
        String period = String.format("%s-01/%s-%02d", month, month, lastDay);
        return period;
    }

    public static String getThisMonthPeriod() {
        // Both the month and its length come from the default time zone's notion of "now".
        String today = DateFormatUtils.getTodayyyyyMM();
        int lastDay = DateFormatUtils.getLastDayOfMonth(today);
        String period = getPeriod(today, lastDay);
        return period;
    }

    /**
     * 年月日から月を取得
     *
     * @param date
     * @return 月だけを取得する
     */
    public static String getMonthStr(String date) {
        // Keeps the first 7 chars, so "yyyy-MM-dd" becomes "yyyy-MM"; shorter input throws.
        return date.substring(0, 7);
    }

    /**
     * 指定された年月日が正しい誕生日であるか
     *
     * @param year  年
     * @param month 月
     * @param day   日
     * @return 正しい日付であればtrue, 不正な日付であればfalse
     */
    public static boolean isValidBirthDay(String year, String month, String day) {
        boolean isValidBirthDay = false;
        // Month and day are padded to two digits so that a valid date's text equals its formatted
        // round trip below.
        String birthDayStr = year + "-" + DateFormatUtils.getBirthNumber2(month) + "-" + DateFormatUtils.getBirthNumber2(day);
        try {
            // This parse uses whatever leniency the shared formatter has at the time of the call.
            // A lenient parse turns month 02 day 30 into a day in March, which formats back
            // differently and fails the comparison. A strict parse throws ParseException instead.
            // Both paths return false.
            Date birthDay = formatyyyyMMdd.parse(birthDayStr);

            if (isBirthDayBeforeToday(birthDay)) {

                // Leniency affects only parsing, so this call's result is unchanged. The strict
                // setting stays on the shared formatter for every later parse through it,
                // including dateFromString and getDayStr.
                formatyyyyMMdd.setLenient(false);

                String reverseBirthDayStr = formatyyyyMMdd.format(birthDay);
                isValidBirthDay = birthDayStr.equals(reverseBirthDayStr);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isValidBirthDay;
    }

    /**
     * 一桁の数字に0を付け2桁にした形式を返す
     *
     * @param num 数字
     * @return 一桁の数字に0を付けて2桁にして返す
     */
    public static String getBirthNumber2(String num) {
        // "3" becomes "03"; empty or longer strings are returned unchanged, and null throws.
        if (num.length() == 1) return "0" + num;
        return num;
    }

    /**
     * 先頭頭桁の数字が0のとき、削除(この例は誕生日想定のみ)
     *
     * @param num 数字
     * @return 一桁の数字に変更して返す
     */
    public static String getBirthNumber1(String num) {
        // "07" becomes "7" and "00" becomes "0"; "10", single characters and longer strings are
        // unchanged.
        if (num.length() == 2 && num.startsWith("0")) return num.substring(1, 2);
        return num;
    }

    /**
     * 渡された誕生日が現在日付以前かつ1000-01-01以降であればtrue
     *
     * @param birthDay 誕生日
     * @return 正しい誕生日ならtrue,不正な誕生日ならばfalse
     */
    public static boolean isBirthDayBeforeToday(Date birthDay) {

        boolean result = false;

        Date currentDay = new Date();

        // 誕生日として認める下限の日付
        Date ancientYear;
        try {
            // The lower bound is midnight in the default time zone, parsed under the shared
            // formatter's current leniency.
            ancientYear = formatyyyyMMdd.parse("1000-01-01");
        } catch (ParseException e) {
            e.printStackTrace();
            return result;
        }

        // True when birthDay is not later than the current instant, so a parsed midnight of today
        // counts.
        boolean isAfterToday = birthDay.before(currentDay) || birthDay.compareTo(currentDay) == 0;
        // True when birthDay is on or after the lower bound.
        boolean isBeforeAncientDay = birthDay.after(ancientYear) || birthDay.compareTo(ancientYear) == 0;

        if (isAfterToday && isBeforeAncientDay) {
            result = true;
        }

        return result;
    }

    /**
     * Parts are not padded here; strict parsing still accepts one-digit fields between the
     * separators, and formatting normalizes them, so year, "3" and "5" give "yyyy-03-05".
     */
    public static String getBirthDay(String year, String month, String day) {
        String birthDayStr = year + "-" + month + "-" + day;

        try {
            // Strict mode makes out-of-range fields throw ParseException, which gives a null
            // return. The setting stays on the shared formatter afterwards.
            formatyyyyMMdd.setLenient(false);
            Date birthDay = formatyyyyMMdd.parse(birthDayStr);

            return formatyyyyMMdd.format(birthDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
