/*
 * Static helpers, not meant to be instantiated, that round numbers for display, check how many
 * digits follow the decimal point in a Float's text form, and insert separators into compact date
 * strings. The rounding helpers go through BigDecimal and DecimalFormat. The digit checks rely on
 * Float.toString output.
 */
package jp.welvovan.karte.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 表示文字列の丸め計算
 */

public class FormatUtils {

    private FormatUtils() {
    }

    /**
     * BMIを小数第一位に丸める
     *
     * @return FLoat値で返す
     */
    public static Float roundBmi(Float bmi) {
        if (bmi == null) {
            return null;
        }
        // US symbols force '.' as the decimal separator so Float.parseFloat can read the result in
        // any device locale; the minimum of one fraction digit turns 22 into "22.0".
        DecimalFormat formatter = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        formatter.setMinimumFractionDigits(1);
        // BigDecimal keeps the float's exact binary value, and DecimalFormat rounds it HALF_EVEN,
        // so a value that looks like a decimal tie may round either way.
        BigDecimal bmiDecimal = new BigDecimal(bmi);
        String bmiBeffered = formatter.format(bmiDecimal);
        return Float.parseFloat(bmiBeffered);
    }


    public static String getWeightForList(String weight) {
        if (weight == null || weight.length() == 0) {
            return null;
        } else {
            // No locale is given, so the device default's decimal separator is used. With exactly
            // two fraction digits, "60" becomes "60.00" and "60.456" becomes "60.46".
            DecimalFormat formatter = new DecimalFormat("#.#");
            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);
            // Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
            BigDecimal d1 = new BigDecimal(weight);
            return String.valueOf(formatter.format(d1));
        }
    }

    // 小数第一位までかチェック
    public static boolean checkDecimalPoint1(Float f) {
        boolean isNext1Decimal = false;

        if (f != null) {
            // Float.toString gives "1.5" for 1.5f, so it passes, while "1.25" fails. Values of
            // 10^7 and above print as "1.0E7", where "0E7" counts as three characters after the
            // point. A null Float returns false.
            String s = String.valueOf(f);

            int decimalPosition = s.indexOf(".");

            if (s.substring(decimalPosition + 1).length() <= 1) {
                isNext1Decimal = true;
            }
        }

        return isNext1Decimal;
    }

    public static boolean checkDecimalPoint2(Float f) {
        boolean isNext1Decimal = false;

        if (f != null) {
            String s = String.valueOf(f);

            int decimalPosition = s.indexOf(".");

            // Same check with at most two characters after the point, so 1.25f passes and 1.125f
            // fails.
            if (s.substring(decimalPosition + 1).length() <= 2) {
                isNext1Decimal = true;
            }
        }

        return isNext1Decimal;
    }

    public static boolean checkDecimalPoint3(Float f) {
        boolean isNext1Decimal = false;

        if (f != null) {
            String s = String.valueOf(f);

            int decimalPosition = s.indexOf(".");

            // Same check with at most three characters after the point.
            if (s.substring(decimalPosition + 1).length() <= 3) {
                isNext1Decimal = true;
            }
        }

        return isNext1Decimal;
    }

    //時間表示変換 yyyymmddhhmm -> yyyy/mm/dd hh:mm
    public static String changeDateFormat(String time) {
        StringBuilder str = new StringBuilder(time);
        // Inserting from the highest index down keeps the lower indices pointing into the original
        // text: "yyyyMMddHHmm" becomes "yyyy/MM/dd HH:mm". Input shorter than 10 chars throws.
        str.insert(10, ":");
        str.insert(8, " ");
        str.insert(6, "/");
        str.insert(4, "/");

        return str.toString();
    }

    //時間表示変換 yyyy-mm-dd
    public static String changeDateFormat1(String time) {
        // Keeps only the first 8 chars, so any time part is dropped; inserting at 6 before 4 turns
        // "yyyyMMdd" into "yyyy-MM-dd".
        String createTime = time.substring(0, 8);
        StringBuilder str = new StringBuilder(createTime);
        str.insert(6, "-");
        str.insert(4, "-");

        return str.toString();
    }


    //空白文字を除く
    public static String squeeze(String src) {
        StringBuilder buf = new StringBuilder(src.length());
        for (int i = 0; i < src.length(); i++) {
            // Only space, newline and tab are removed; carriage returns and full-width spaces are
            // kept.
            if (src.charAt(i) != ' '
                    && src.charAt(i) != '\n'
                    && src.charAt(i) != '\t') {
                buf.append(src.charAt(i));
            }
        }
        return buf.toString();
    }

    // 先頭の0を削除
    public static String trimLeftZero(String str) {
        // Removes every leading zero: "007" becomes "7", "0.5" becomes ".5", and "000" becomes
        // empty. Empty input stays empty and null throws.
        String value = str.replaceFirst("^0+", "");

        // 0だけの文字列は"0"として残す
        if (value.length() == 0) return str.isEmpty() ? str : "0";

        // Restores one zero before a leading point, so ".5" becomes "0.5".
        if (value.charAt(0) == '.') value = "0" + value;

        return value;
    }
}
