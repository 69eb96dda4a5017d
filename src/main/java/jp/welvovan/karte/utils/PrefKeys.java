/*
 * Gathers preference key names as constants. When one is used as a SharedPreferences key, the
 * string value, not the constant name, is what is saved. Changing a value therefore leaves data
 * written under the old key unread.
 */
package jp.welvovan.karte.utils;

public class PrefKeys {

    private PrefKeys() {
        // do nothing.
    }

    public static final String INIT_FLOW_SETTING = "init_flow_setting";
    public static final String TEMPORARY_EMAIL = "temporary_email";
    public static final String TEMPORARY_PASSWORD = "temporary_password";
    public static final String TEMPORARY_ACCESS_TOKEN = "temporary_access_token";

    public static final String CAVI_RAW_VALUE = "cavi_raw_value";
    public static final String TARGET_INIT_SETTING = "target_init_setting";

    public static final String NUM15 = "num15";
    public static final String NUM16 = "num16";
    public static final String NUM22 = "num22";
    public static final String NUM20 = "num20";
    public static final String CURRENT_DATE = "current_record_date";

    public static final String FOOD_INTENT_POSITION = "food_intent_position";

}
