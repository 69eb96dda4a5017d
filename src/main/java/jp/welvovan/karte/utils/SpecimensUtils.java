/*
 * Converts specimen selection codes between an int, its string form and display labels. getStr
 * turns the ints 1 to 5 into the strings "1" to "5". The get15or16, get20 and get22 methods turn
 * those string codes into the Japanese label for one specimen item. For a non-null code outside
 * each method's cases, they return the "please select" prompt instead.
 */
package jp.welvovan.karte.utils;

/**
 * Utility for Specimen
 *
 */
public class SpecimensUtils {

    /**
     * Any int outside 1 to 5, such as 0 or 6, leaves the result null. Switching on a null String
     * throws NullPointerException, so a null from here must not be passed straight into the get
     * methods below.
     */
    public static String getStr(int intType) {
        String type = null;
        switch (intType) {
            case 1:
                type = "1";
                break;
            case 2:
                type = "2";
                break;
            case 3:
                type = "3";
                break;
            case 4:
                type = "4";
                break;
            case 5:
                type = "5";
                break;
        }
        return type;
    }

    public static String get15or16(String type) {
        String strType = null;
        switch (type) {
            // This maps to a five-step scale from "-" through "±" to "3+". For example, "3" yields
            // "1+" and "5" yields "3+".
            case "1":
                strType = "-";
                break;
            case "2":
                strType = "±";
                break;
            case "3":
                strType = "1+";
                break;
            case "4":
                strType = "2+";
                break;
            case "5":
                strType = "3+";
                break;
            default:
                strType = "選択してください";
                break;
        }
        return strType;
    }

    public static String get20(String type) {
        String strType = null;
        switch (type) {
            // This is a two-way choice: "1" maps to positive and "2" to negative.
            case "1":
                strType = "陽性";
                break;
            case "2":
                strType = "陰性";
                break;
            default:
                strType = "選択してください";
                break;
        }
        return strType;
    }

    public static String get22(String type) {
        String strType = null;
        switch (type) {
            // This maps to five stages, where "1" is labelled normal and "5" is labelled dialysis.
            case "1":
                strType = "第1期(正常)";
                break;
            case "2":
                strType = "第2期";
                break;
            case "3":
                strType = "第3期";
                break;
            case "4":
                strType = "第4期";
                break;
            case "5":
                strType = "第5期(透析)";
                break;
            default:
                strType = "選択してください";
                break;
        }
        return strType;
    }
}
