/*
 * Defines a fixed catalogue of analytics event descriptors for the app's screens, including login,
 * meals, medication, prescriptions, medical institution search and account actions. Each constant
 * bundles one event name with a single key/value pair. Many constants share an event name and
 * differ only in key or value, so the name alone does not identify a constant. A few constants
 * leave the key or value empty, so only the name tells them apart.
 */
package jp.welvovan.karte.constants

/**
 * The three strings are read-only vals fixed per constant, so the table cannot change at run time.
 * The event name groups constants by screen or flow, and the key and value form one parameter
 * pair. Most constants use the key "action", but some use screen-specific keys instead.
 */
enum class FirebaseAnalyticsEventType(
        val eventName:String, val eventKey:String, val eventValue:String
) {

    /* ログイン・新規登録 */
    //　ログイン（トップ）
    LOGIN_TOP_NEW_USER("login_top", "account_type", "new_user"),
    /**
     * Shares both event name and key with LOGIN_TOP_NEW_USER, so only the value ("login" vs
     * "new_user") separates the two constants.
     */
    LOGIN_TOP_LOGIN("login_top", "account_type", "login"),
    // ログイン（各ログイン画面）
    LOGIN_WELVOVAN("login", "account_type", "login_welvovan_id"),
    /**
     * These values repeat exactly in the LOGIN_DONE_ group below (for example "login_d_account"
     * appears in both LOGIN_D and LOGIN_DONE_D), so the value identifies the account type while
     * the event name tells the screen visit from completion.
     */
    LOGIN_D("login", "account_type", "login_d_account"),
    LOGIN_KENCOM("login", "account_type", "login_kencom"),
    // ログイン（ログイン完了処理）
    LOGIN_DONE_WELVOVAN("login_done", "account_type", "login_welvovan_id"),
    LOGIN_DONE_D("login_done", "account_type", "login_d_account"),
    LOGIN_DONE_KENCOM("login_done", "account_type", "login_kencom"),
    // 新規登録（各新規登録画面）
    SIGN_UP_WELVOVAN("sign_up", "account_type", "new_welvovan_id"),
    /**
     * Sign-up values use the "new_" prefix in place of the "login_" prefix used by the login
     * constants, so the account type keeps the same suffix across both flows.
     */
    SIGN_UP_D("sign_up", "account_type", "new_d_account"),
    SIGN_UP_KENCOM("sign_up", "account_type", "new_kencom"),
    // 新規登録（新規登録完了処理）
    SIGN_UP_DONE_WELVOVAN("sign_up_done", "account_type", "new_welvovan_id"),
    SIGN_UP_DONE_D("sign_up_done", "account_type", "new_d_account"),
    SIGN_UP_DONE_KENCOM("sign_up_done", "account_type", "new_kencom"),

    /* 利用規約 */
    NEW_ACCOUNT_TERMS_SERVICE("new_account", "new_account", "terms_of_service"),
    /**
     * In this group the key repeats the event name "new_account" rather than using "action". The
     * value alone tells terms, next and white-paper taps apart.
     */
    NEW_ACCOUNT_NEXT("new_account", "new_account", "next"),
    NEW_ACCOUNT_WHITE_PAPER("new_account", "new_account", "terms_of_whitepaper"),


    /* パスコード、個人情報入力、個人情報開示、サービス利用規約設定、かかりつけ */
    // パスコード登録・変更
    PASS_CODE_REGIST("pass_code", "action", "regist"),
    /**
     * All three pass-code constants share name and key, so only "regist", "reissue" or "login" in
     * the value distinguishes them.
     */
    PASS_CODE_REISSUE("pass_code", "action", "reissue"),
    PASS_CODE_LOGIN("pass_code", "action", "login"),
    // 個人情報入力（初回ログイン）
    USER_INFO_FINISH("user_info_finish", "action", "next"),
    // 個人情報開示
    INFO_DISCLOSURE_REGIST("information_disclosure", "action", "regist"),
    INFO_DISCLOSURE_SKIP("information_disclosure", "action", "skip"),
    // サービス利用規約設定
    TERMS_SERVICE("terms_of_service", "action", "agree"),
    // かかりつけ
    FAMILY_DOCTOR_TOP_SEARCH("family_doctor_top", "action", "search"),
    FAMILY_DOCTOR_TOP_SKIP("family_doctor_top", "action", "skip"),
    /**
     * Name and value are the same string, and the key is the generic "action".
     */
    LAUNCHING("did_finish_launching", "action", "did_finish_launching"),
    WELVOVAN_SHARE("welvovan_share", "action", "share_kink"),

    /**
     * POINT_NOTIFY_ON and POINT_NOTIFY_OFF differ only in the value "on" or "off".
     */
    POINT_NOTIFY_ON("point_notification", "action", "on"),

    POINT_NOTIFY_OFF("point_notification", "action", "off"),

    /* ログアウト */
    LOGOUT("logout", "action", "logout"),

    /* かかりつけ登録(トップ) */

    FAMILY_DOCTOR("family_doctor", "action", "done"),

    /* 食事リスト */
    MEAL_LIST_NEW_MEAL("meal_list", "action", "new_meal_btn"),
    MEAL_LIST_HELP("meal_list", "action", "help"),
    MEAL_LIST_CALENDER("meal_list", "action", "calender"),
    MEAL_LIST_SUM_PHOTO("meal_list", "action", "sum_photo"),

    /* 新規食事画面 */
    MEAL_DETAIL_NEW_CAMERA("meal_detail_new", "action", "new_camera_btn"),
    MEAL_DETAIL_NEW_SELECT_PHOTO("meal_detail_new", "action", "new_select_photo_btn"),
    MEAL_DETAIL_NEW_NOIMAGE("meal_detail_new", "action", "noimage"),
    MEAL_DETAIL_NEW_DELETE("meal_detail_new", "action", "delete"),
    MEAL_DETAIL_NEW_COMMENT("meal_detail_new", "action", "comment"),
    MEAL_DETAIL_NEW_REGIST_MEAL("meal_detail_new", "action", "regist_meal_btn"),
    /**
     * Here the key names a count ("count_photo") but the value is the fixed string "new_photo".
     * The enum has no numeric field, so the constant itself carries no count.
     */
    MEAL_DETAIL_NEW_PHOTO_COUNT("meal_detail_new", "count_photo", "new_photo"),
    MEAL_DETAIL_NEW_COMMENT_COUNT("meal_detail_new", "count_comment", "new_comment"),

    /* 食事詳細画面(参照) */
    MEAL_DETAIL_VIEW_EDIT("meal_detail", "select", "edit_btn"),
    /**
     * The view-mode detail screen uses the keys "select" and "view" instead of "action". For
     * example, EDIT and SELECT_EDIT share name and key and differ only in "edit_btn" vs "edit".
     */
    MEAL_DETAIL_VIEW_SELECT_EDIT("meal_detail", "select", "edit"),
    MEAL_DETAIL_VIEW_SELECT_DELETE("meal_detail", "select", "delete"),
    MEAL_DETAIL_VIEW_SUM_PHOTO("meal_detail", "view", "sum_photo"),
    MEAL_DETAIL_VIEW_COMMENT("meal_detail", "view", "comment"),

    /* 食事詳細画面(更新) */
    MEAL_DETAIL_UPDATE_CAMERA("meal_detail_edit", "action", "camera_btn"),
    MEAL_DETAIL_UPDATE_SELECT_PHOTO("meal_detail_edit", "action", "select_photo_btn"),
    /**
     * The edit screen mixes the keys "view" and "action", so NOIMAGE and COMMENT do not share a
     * key with the button constants around them.
     */
    MEAL_DETAIL_UPDATE_NOIMAGE("meal_detail_edit", "view", "noimage"),
    MEAL_DETAIL_UPDATE_DELETE("meal_detail_edit", "action", "delete_btn"),
    MEAL_DETAIL_UPDATE_COMMENT("meal_detail_edit", "view", "comment"),
    MEAL_DETAIL_UPDATE_REGIST_MEAL("meal_detail_edit", "action", "regist_meal_btn"),
    /**
     * These count values are "photo" and "comment", while the new-meal counterparts use
     * "new_photo" and "new_comment". The event names "meal_detail_edit" and "meal_detail_new" also
     * differ.
     */
    MEAL_DETAIL_UPDATE_PHOTO_COUNT("meal_detail_edit", "count_photo", "photo"),
    MEAL_DETAIL_UPDATE_COMMENT_COUNT("meal_detail_edit", "count_comment", "comment"),

    /* 食事画像(スライダー) */
    MEAL_DETAIL_PHOTO_CLOSE("meal_detail_photo", "action", "close_btn"),

    /* 食事コメント用画面 */
    MEAL_DETAIL_COMMENT_REGIST("meal_detail_comment", "action", "regist_comment_btn"),

    /* 写真追加（アルバムの選択） */
    MEAL_DETAIL_PHOTO_ALBUM_SELECT("meal_detail_photo_albumlist", "action", "select_album"),

    /* アルバムの選択(写真の選択) */
    MEAL_DETAIL_PHOTO_GALLERY_REGIST("meal_detail_photo_gallery", "action", "regist_photo"),

    /* karte_mall_lp */
    MALL_INDEX("mall_index", "", ""),
    MALL_LP("mall_lp", "", ""),

    /* 服薬リスト */
    MEDICINE_LIST_HELP("medications_list", "action", "help"),
    MEDICINE_LIST_CALENDER("medications_list", "action", "calender"),
    MEDICINE_LIST_NEW_MEDICINE_BTN("medications_list", "action", "new_medication_btn"),
    MEDICINE_LIST_EDIT_MEDICINE_BTN("medications_list", "action", "edit_medication_btn"),

    /* 服薬入力（新規）(定期) */
    MEDICINE_REGULAR_NEW_ALL_TAKEN("medication_regular_new", "all_med_taken_btn", "tap"),
    /**
     * In the medication groups the key names the tapped control ("med_taken", "med_not_taken",
     * "all_med_taken_btn") and the value is the constant "tap". The screen is told apart only by
     * the event name.
     */
    MEDICINE_REGULAR_NEW_TAKEN("medication_regular_new", "med_taken", "tap"),
    MEDICINE_REGULAR_NEW_NOT_TAKEN("medication_regular_new", "med_not_taken", "tap"),
    /**
     * For memo entries the key and value are both "memo".
     */
    MEDICINE_REGULAR_NEW_MEMO("medication_regular_new", "memo", "memo"),
    MEDICINE_REGULAR_NEW("medication_regular_new", "action", "regist_medication_btn"),

    /* 服薬入力（参照）(定期) */
    MEDICINE_REGULAR_EDIT_ALL_TAKEN("medication_regular_edit", "all_med_taken_btn", "tap"),
    MEDICINE_REGULAR_EDIT_TAKEN("medication_regular_edit", "med_taken", "tap"),
    MEDICINE_REGULAR_EDIT_NOT_TAKEN("medication_regular_edit", "med_not_taken", "tap"),
    MEDICINE_REGULAR_EDIT_MEMO("medication_regular_edit", "memo", "memo"),
    MEDICINE_REGULAR_EDIT("medication_regular_edit", "action", "regist_medication_btn"),

    /* 服薬入力（新規）(随時) */
    MEDICINE_IRREGULAR_NEW_TAKEN("medication_irregular_new", "med_taken", "tap"),
    MEDICINE_IRREGULAR_NEW_MEMO("medication_irregular_new", "memo", "memo"),
    MEDICINE_IRREGULAR_NEW("medication_irregular_new", "action", "regist_medication_btn"),

    /* 服薬入力（新規）(カスタム) */
    MEDICINE_CUSTOM_NEW_ALL_TAKEN("medication_custom_new", "all_med_taken_btn", "tap"),
    MEDICINE_CUSTOM_NEW_TAKEN("medication_custom_new", "med_taken", "tap"),
    MEDICINE_CUSTOM_NEW_NOT_TAKEN("medication_custom_new", "med_not_taken", "tap"),
    MEDICINE_CUSTOM_NEW_MEMO("medication_custom_new", "memo", "memo"),
    MEDICINE_CUSTOM_NEW("medication_custom_new", "action", "regist_medication_btn"),

    /* 服薬入力（参照）(カスタム) */
    MEDICINE_CUSTOM_EDIT_ALL_TAKEN("medication_custom_edit", "all_med_taken_btn", "tap"),
    MEDICINE_CUSTOM_EDIT_TAKEN("medication_custom_edit", "med_taken", "tap"),
    MEDICINE_CUSTOM_EDIT_NOT_TAKEN("medication_custom_edit", "med_not_taken", "tap"),
    MEDICINE_CUSTOM_EDIT_MEMO("medication_custom_edit", "memo", "memo"),
    MEDICINE_CUSTOM_EDIT("medication_custom_edit", "action", "regist_medication_btn"),

    /* 服薬入力（参照）(随時) */
    MEDICINE_IRREGULAR_EDIT_TAKEN("medication_irregular_edit", "med_taken", "tap"),
    MEDICINE_IRREGULAR_EDIT_MEMO("medication_irregular_edit", "memo", "memo"),
    MEDICINE_IRREGULAR_EDIT("medication_irregular_edit", "action", "regist_medication_btn"),

    /* 処方箋リスト */
    PRESCRIPTION_LIST_HELP("prescription_list", "action", "help"),
    PRESCRIPTION_LIST_NEW_REGISTER("prescription_list", "action", "regist_new_prescription_btn"),

    /* 新規処方箋登録 */
    PRESCRIPTION_NEW_COUNT("prescription_new", "count_prsc_add_med", "new_count"),
    PRESCRIPTION_NEW_REGISTER("prescription_new", "action", "regist_prescription_btn"),
    /**
     * Shares the event name "prescription_new" and the key with PRESCRIPTION_NEW_REGISTER. Only
     * the value "qr_regist_prescription_btn" vs "regist_prescription_btn" separates them.
     */
    RQ_READ_PRESCRIPTION_NEW_REGISTER("prescription_new", "action", "qr_regist_prescription_btn"),
    PRESCRIPTION_MED_INFO_NEW("prescription_med_info_new", "action", "save_med_info_btn"),
    PRESCRIPTION_MED_INFO_EDIT("prescription_med_info_edit", "action", "regist_med_info_btn"),
    PRESCRIPTION_MED_INTERVAL_NEW("prescription_med_interval_new", "action", "save_med_interval_btn"),
    /**
     * Same key and value as PRESCRIPTION_MED_INTERVAL_NEW. Only the event name ending "_edit" vs
     * "_new" distinguishes them.
     */
    PRESCRIPTION_MED_INTERVAL_EDIT("prescription_med_interval_edit", "action", "save_med_interval_btn"),
    PRESCRIPTION_MED_TIMING("prescription_med_timing", "action", "save_med_timing_btn"),

    /* 処方箋詳細（変更） */
    PRESCRIPTION_EDIT_NEW_COUNT("prescription_edit", "count_prsc_add_med", "new_count"),
    PRESCRIPTION_EDIT_REGISTER("prescription_edit", "action", "regist_prescription_btn"),
    PRESCRIPTION_EDIT_END_ALL_MEDICINE("prescription_edit", "action", "end_all_medicine"),
    PRESCRIPTION_END_BTN("prescription_end", "action", "save_med_end_reason_btn"),
    /**
     * The key "med_end_reason_others" is paired with the fixed value "reason", a pattern repeated
     * in PRESCRIPTION_MED_END_CONFIRM_REASON.
     */
    PRESCRIPTION_END_CONFIRM_REASON("prescription_end_confirm", "med_end_reason_others", "reason"),
    PRESCRIPTION_END_CONFIRM_OK("prescription_end_confirm", "action", "ok_med_end_all_btn"),
    /**
     * This constant and PRESCRIPTION_MED_END_BTN carry identical name, key and value. They stay
     * distinct enum objects, but any match made on the three strings cannot tell them apart.
     */
    PRESCRIPTION_MED_EDIT_END_ALL_MEDICINE("prescription_med_info_edit", "action", "end_medicine"),
    PRESCRIPTION_MED_END_BTN("prescription_med_info_edit", "action", "end_medicine"),
    PRESCRIPTION_MED_END_CONFIRM_REASON("prescription_med_end_confirm", "med_end_reason_others", "reason"),
    PRESCRIPTION_MED_END_CONFIRM_OK("prescription_med_end_confirm", "action", "ok_med_end_all_btn"),
    /**
     * QR_READ_SELECT_BTN and MANUAL_INPUT_SELECT_BTN use the key "select" under "prescription_new"
     * and differ only by value.
     */
    QR_READ_SELECT_BTN("prescription_new", "select", "qr_input"),
    MANUAL_INPUT_SELECT_BTN("prescription_new", "select", "manual_input"),
    /**
     * Key and value are empty, so only the event name "prescription_new_qr_input" identifies this
     * constant.
     */
    QR_READ_PROCESS("prescription_new_qr_input", "", ""),

    /* 医療機関検索 */
    MEDICAL_INSTITUTION_SEARCH("medical_institution_search", "action", "search"),

    /* 検索条件 */
    MEDICAL_INSTITUTION_CONDITIONS_HELP("medical_institution_conditions", "action", "help"),
    MEDICAL_INSTITUTION_CONDITIONS_ALL("medical_institution_conditions", "select", "hospital_all"),
    MEDICAL_INSTITUTION_CONDITIONS_CLINIC("medical_institution_conditions", "select", "clinic"),
    MEDICAL_INSTITUTION_CONDITIONS_PHARMACY("medical_institution_conditions", "select", "pharmacy"),
    /**
     * The key "mykarte_user" has an empty value, so this constant holds no value of its own.
     */
    MEDICAL_INSTITUTION_CONDITIONS_MYCARTE("medical_institution_conditions", "mykarte_user", ""),
    MEDICAL_INSTITUTION_CONDITIONS_SEARCH("medical_institution_conditions", "action", "search_map_btn"),
    /**
     * Both subject constants pair "action" with an empty value and differ only by event name
     * ("large" vs "small").
     */
    MEDICAL_SUBJECTS_LARGE("medical_subjects_large", "action", ""),
    MEDICAL_SUBJECTS_SMALL("medical_subjects_small", "action", ""),

    /* 医療機関検索(地図) */
    MEDICAL_INSTITUTION_MAP_DISPLAY_LIST("medical_institution_map", "action", "display_list"),
    /**
     * The facility-id key is "map_facility_id" here but "list_facility_id" on the list screen, and
     * both have an empty value.
     */
    MEDICAL_INSTITUTION_MAP_FACILITY_ID("medical_institution_map", "map_facility_id", ""),
    MEDICAL_INSTITUTION_MAP_HELP("medical_institution_map", "action", "help"),
    MEDICAL_INSTITUTION_MAP_RE_SEARCH_CONDITIONS("medical_institution_map", "action", "map_search_conditions"),
    MEDICAL_INSTITUTION_MAP_SEARCH_RANGE("medical_institution_map", "action", "map_search_range"),
    /**
     * The only map constant with a value not shared by the list screen constants below.
     */
    MEDICAL_INSTITUTION_MAP_RESEARCH("medical_institution_map", "action", "map_reserach"),

    /* 医療機関検索リスト一覧 */
    MEDICAL_INSTITUTION_LIST_DISPLAY_MAP("medical_institution_list", "action", "display_map"),
    MEDICAL_INSTITUTION_LIST_FACILITY_ID("medical_institution_list", "list_facility_id", ""),
    MEDICAL_INSTITUTION_LIST_HELP("medical_institution_list", "action", "help"),
    MEDICAL_INSTITUTION_LIST_RE_SEARCH_CONDITIONS("medical_institution_list", "action", "list_search_conditions"),
    MEDICAL_INSTITUTION_LIST_SEARCH_RANGE("medical_institution_list", "action", "list_search_range"),

    /* 医療機関情報 */
    MEDICAL_INSTITUTION_INFO_REGISTER("medical_institution_info", "action", "register_family_doctor"),
    MEDICAL_INSTITUTION_INFO_LINK_TEL("medical_institution_info", "action", "link_tel"),
    MEDICAL_INSTITUTION_INFO_LINK_HP("medical_institution_info", "action", "link_hp"),
    MEDICAL_INSTITUTION_INFO_HELP("medical_institution_info", "action", "help"),

    /* 規約 */
    MEDICAL_INSTITUTION_TERMS_REGISTER("medical_institution_terms", "action", "register_family_doctor"),
    MEDICAL_INSTITUTION_TERMS_BACK("medical_institution_terms", "action", "back_info"),

    /* 処方箋送付リスト */
    PRESCRIPTION_SEND_LIST_NEW_SEND("prescription_send_list", "action", "new_prescription_send"),
    PRESCRIPTION_SEND_LIST_SET_FAMILY_DOCTOR("prescription_send_list", "action", "set_family_doctor"),
    PRESCRIPTION_SEND_LIST_HELP("prescription_send_list", "action", "help"),
    /**
     * Shares name and key with the other send-list constants; only the value differs.
     */
    PRESCRIPTION_SEND_LIST_THUMB_PRESCRIPTION_IMG("prescription_send_list", "action", "thumb_prescription_img"),

    /* 処方箋送付新規登録 */
    PRESCRIPTION_SEND_REGIST_NEW_CAMERA_BTN("prescription_send_regist", "action", "new_camera_btn"),
    PRESCRIPTION_SEND_REGIST_NEW_SELECT_IMAGE_BTN("prescription_send_regist", "action", "new_select_prescription_btn"),

    /* 処方箋送付登録・詳細 */
    PRESCRIPTION_SEND_FORM_ADD_IMG_BTN("prescription_send_form", "action", "add_img_prescription_btn"),
    PRESCRIPTION_SEND_FORM_REGISTER("prescription_send_form", "action", "regist_prescription_send"),
    PRESCRIPTION_SEND_FORM_CANCEL("prescription_send_form", "action", "cancel_prescription_send"),

    /* 処方箋送付画像 */
    PRESCRIPTION_SEND_FORM_IMG_DELETE("prescription_send_form_img", "action", "delete"),
    PRESCRIPTION_SEND_FORM_IMG_CLOSE_BTN("prescription_send_form_img", "action", "close_btn"),

    /* 処方箋送付センターの返信 */
    PRESCRIPTION_SEND_DETAIL_THUMB_IMG("prescription_send_detail", "action", "thum_prescription_img"),

    /* 処方箋送付画像(センターの返信) */
    PRESCRIPTION_SEND_DETAIL_IMG_CLOSE_BTN("prescription_send_detail_img", "action", "close_btn"),

    /* 処方箋画像追加（アルバムの選択） */
    PRESCRIPTION_SEND_PHOTO_ALBUMLIST_SELECT_ALBUM("prescription_send_photo_albumlist", "action", "select_album"),

    /* アルバムの選択(写真の選択) */
    PRESCRIPTION_SEND_PHOTO_GALLERY_REGIST_PHOTO("prescription_send_photo_gallery", "action", "regist_photo"),

    /* お問い合わせ窓口 */
    CONTACT_INFORMATION("contact_information", "action", "done"),

    /* 退会 */
    DELETE_ACCOUNT("delete_account", "action", "done"),
    /**
     * The semicolon closes the entry list. Kotlin requires it only when members follow the
     * entries, so any functions or companion object would go after it.
     */
    ;
}
