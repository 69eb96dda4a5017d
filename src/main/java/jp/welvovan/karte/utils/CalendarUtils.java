/*
 * Turns a Date into a Calendar using the device's default time zone and locale. It then maps the
 * calendar's day of week to a parenthesized Japanese weekday label. getDayOfTheWeek depends on
 * DateToCalendar for that conversion.
 */
package jp.welvovan.karte.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * カレンダーユーティリティ
 */

public class CalendarUtils {
    /**
     * 日付からCalendarに変換
     *
     * @param date 変換する日付
     * @return Calendar
     */
    public static Calendar DateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date fails here with a NullPointerException.
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 日付から(日)(月)といった文字を返す
     *
     * @param date 対象日付
     * @return 曜日を表す文字
     */
    public static String getDayOfTheWeek(Date date) {
        Calendar calendar = DateToCalendar(date);
        String kDay;
        // The weekday is computed in the default time zone, so the same instant near midnight can
        // get a different label on devices set to other zones.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                kDay = "(日)";
                break;
            case Calendar.MONDAY:
                kDay = "(月)";
                break;
            case Calendar.TUESDAY:
                kDay = "(火)";
                break;
            case Calendar.WEDNESDAY:
                kDay = "(水)";
                break;
            case Calendar.THURSDAY:
                kDay = "(木)";
                break;
            case Calendar.FRIDAY:
                kDay = "(金)";
                break;
            case Calendar.SATURDAY:
                kDay = "(土)";
                break;
            default:
                // Reached only if DAY_OF_WEEK returns something other than the seven constants
                // above.
                throw new IllegalStateException();
        }
        return kDay;
    }
}
