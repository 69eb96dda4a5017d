/*
 * Gives each listed app screen a fixed screenName string and a screenClass string. The class
 * groups screens by area, such as login, family_doctor, vital, vital_meal, vital_medications,
 * mypage and medical_institution. Callers pass the constant, so the compiler checks a rename, but
 * editing a string changes what is reported for that screen. Entry order sets ordinal and values()
 * order, and nothing in the enum itself reads either property.
 */
package jp.welvovan.karte.constants

/**
 * Both properties are plain vals fixed at declaration. There is no lookup from a string back to a
 * constant, so a received screen name cannot be mapped back here.
 */
enum class FirebaseAnalyticsScreenType(val screenName: String, val screenClass: String) {

    /**
     * The sign-up and login flow entries, from LOGIN_TOP through TERMS_SERVICE, all share the
     * class "login", so they differ only by screenName.
     */
    LOGIN_TOP("login_top", "login"),                                                                 // ログイントップ画面
    /**
     * LOGIN's screenName equals its class, as with FAMILY_DOCTOR, DASHBOARD and MALL; the two are
     * independent fields, so the match means nothing to the code.
     */
    LOGIN("login", "login"),                                                              // ログイン画面
    SIGN_UP("sign_up", "login"),
    NEW_ACCOUNT("new_account", "login"),                                                           // アカウント登録
    PASS_CODE("pass_code", "login"),                                                           // ドコモID連携
    USER_INFO("user_info", "login"),                                                           // ユーザー利用情報登録
    USER_INFO_FINISH("user_info_finish", "login"),                                                           // 問診完了モーダル
    INFO_DISCLOSURE(
        "information_disclosure",
        "login"
    ),                                    // 情報開示登録
    TERMS_SERVICE(
        "terms_of_service",
        "login"
    ),                                                           // 利用規約
    /**
     * The family doctor screens use class "family_doctor"; FAMILY_DOCTOR_TOP adds a _top suffix,
     * while the three area screens below drop the prefix entirely.
     */
    FAMILY_DOCTOR_TOP(
        "family_doctor_top",
        "family_doctor"
    ),                                           // かかりつけ医登録トップ
    /**
     * AREA1 to AREA3 report the bare names "area1" to "area3", so only screenClass ties them to
     * the family_doctor group.
     */
    FAMILY_DOCTOR_AREA1("area1", "family_doctor"),                                                  // 公費費用負担
    FAMILY_DOCTOR_AREA2("area2", "family_doctor"),                                                  // エリア連携
    FAMILY_DOCTOR_AREA3("area3", "family_doctor"),                                                  // エリア連携
    FAMILY_DOCTOR(
        "family_doctor",
        "family_doctor"
    ),                                          // かかりつけ医登録
    FAMILY_DOCTOR_MANUAL_INPUT(
        "family_doctor_manual_input",
        "family_doctor"
    ),     // かかりつけ医手動入力

    /**
     * DASHBOARD stands alone in its class "dashboard".
     */
    DASHBOARD("dashboard", "dashboard"),                                                 // ダッシュボード

    /**
     * The log-list screens here share class "vital" and use short names, e.g. BLOOD_PRESSURE_VITAL
     * reports "bloodpressure" with no underscore, unlike the snake_case names elsewhere.
     */
    ACTION_VITAL("action", "vital"),                                                  // 「目標」ログ一覧
    EXERCISE_VITAL("exercise", "vital"),                                                 // 「運動」ログ一覧
    WEIGHT_VITAL("weight", "vital"),                                                  // 「体重」ログ一覧
    BLOOD_PRESSURE_VITAL(
        "bloodpressure",
        "vital"
    ),                                    // 「血圧」ログ一覧
    BLOOD_SUGAR_VITAL(
        "bloodsugar",
        "vital"
    ),                                           // 「血糖値」ログ一覧
    MEDICINE_VITAL("medicine", "vital"),                                                // 「 服薬」ログ一覧
    BLOOD_AGE_VITAL("bloodage", "vital"),                                                  // 「血液検査」ログ一覧
    SPECIMENS_VITAL(
        "specimens", "vital"
    ),                                            // 「患者受診情報」ログ一覧
    DEVICE_LINK_VITAL(
        "device_link",
        "vital"
    ),                                             // 「機器連携」ログ一覧
    /**
     * MALL sits between vital entries but has its own class "mall".
     */
    MALL("mall", "mall"),                                                                      // 健康応援モール 外部リンク
    SHARE_LINK_VITAL(
        "sharelink", "vital"
    ),                                                   // 「Share」ログ一覧
    /**
     * MYPAGE reports "my_page", while its class and every screen under it use "mypage", so the two
     * strings are not interchangeable when matching.
     */
    MYPAGE("my_page", "mypage"),                                                  // マイページ
    GOAL_SETTING(
        "goal_setting",
        "mypage"
    ),                                                    // 目標設定画面
    MEDICINE_MAIL_SETTING(
        "medicine_mail_setting",
        "mypage"
    ),                   // 服薬メール設定画面
    NOTIFY_SETTING(
        "notification_setting",
        "mypage"
    ),                             // 通知設定画面
    MY_DOCTOR_REGIST(
        "my_doctor_registration",
        "mypage"
    ),                        // 主治医登録・変更
    MY_DOCTOR_SETTING(
        "my_doctor_setting",
        "mypage"
    ),                          // 主治医変更画面
    POINT_HISTORY("point_history", "mypage"),                                // ポイント履歴
    POINT_EXCHANGE(
        "point_exchange",
        "mypage"
    ),                                  // ポイント交換
    COLLECT_POINTS(
        "collecting_points",
        "mypage"
    ),                            // ポイントを貯める（外部リンク）
    SERVICE_LINKAGE(
        "service_linkage",
        "mypage"
    ),                               // サービス連携
    INFO_DISCLOSURE_REGIST(
        "information_disclosure_destination_registration",
        "mypage"
    ), // 情報開示先登録、変更
    INFO_DISCLOSURE_LIST(
        "information_disclosure_destination_list",
        "mypage"
    ),    // 情報開示先一覧
    SPECIMENS_HISTORY(
        "specimens_history",
        "mypage"
    ),                         // 受診履歴一覧
    SPECIMENS_SETTING(
        "specimens_setting",
        "mypage"
    ),                           // 受診結果の表示設定
    KENCOM_LOGOUT(
        "kencom_logout",
        "mypage"
    ),           // けんコムからのログアウト
    MESSAGE_LIST("message_list", "mypage"),                                          // メッセージ一覧
    ACCOUNT_SETTING("account_setting", "mypage"),


    /**
     * The sleep screens reuse class "vital" rather than a class of their own, unlike the meal and
     * medication screens below.
     */
    SLEEP_LIST("sleep", "vital"),                                                    // 「睡眠」ログ一覧
    SLEEP_DETAIL("sleep_detail", "vital"),                                           // 「詳細」睡眠ログ

    /**
     * The meal screens use class "vital_meal"; each name is "meal" or "meal_detail" plus a suffix
     * for new, edit, photo, comment, camera, album list or gallery.
     */
    FOOD_LIST("meal", "vital_meal"),                // 「食事」ログ一覧
    FOOD_DETAIL("meal_detail", "vital_meal"),       // 「詳細」食事ログ
    FOOD_DETAIL_NEW("meal_detail_new", "vital_meal"),      // 「新規」食事ログ
    FOOD_DETAIL_EDIT("meal_detail_edit", "vital_meal"),     // 「編集」食事ログ
    FOOD_DETAIL_PHOTO("meal_detail_photo", "vital_meal"),     // 「写真」詳細食事ログ
    FOOD_DETAIL_COMMENT("meal_detail_comment", "vital_meal"),     // 「写真」詳細食事ログ「コメント」押下
    FOOD_DETAIL_CAMERA("meal_detail_camera", "vital_meal"),   // 「カメラ」が出る
    FOOD_DETAIL_PHOTO_ALBUM_LIST("meal_detail_photo_albumlist", "vital_meal"), // 「アルバムリスト」が出る
    FOOD_DETAIL_PHOTO_GALLERY("meal_detail_photo_gallery", "vital_meal"), // 「ギャラリー」が出る

    /**
     * The medication screens use class "vital_medications", and the string, not the constant name,
     * carries the kind: the TAKING_MEDICINE_CLOTHES entries report "medication_irregular_new" and
     * "medication_irregular_edit", while the others report "regular".
     */
    TAKING_MEDICINE_TAB_LIST("medication_list", "vital_medications"),    // 「服薬」ログ一覧タブ
    TAKING_MEDICINE_REGISTER_NEW("medication_regular_new", "vital_medications"),    // 「新規」服薬タブ登録画面
    TAKING_MEDICINE_CLOTHES_REGISTER_NEW("medication_irregular_new", "vital_medications"),   // 「新規」服薬不定期登録画面
    TAKING_MEDICINE_REGISTER_EDIT("medication_regular_edit", "vital_medications"),    // 「編集」服薬タブ登録画面
    TAKING_MEDICINE_CLOTHES_REGISTER_EDIT("medication_irregular_edit", "vital_medications"),   // 「編集」服薬不定期登録画面

    /**
     * The prescription entries mark new and edit screens with _new and _edit suffixes, while
     * MEDICINE_TIMING_ADD reports "prescription_med_timing" with neither.
     */
    PRESCRIPTION_TAB_LIST("prescription_list", "vital_medications"),    // 「処方箋」ログ一覧
    PRESCRIPTION_REGISTER_TOP_NEW("prescription_new", "vital_medications"),        // 「新規」処方箋画面（初期表示）
    MEDICINE_REGISTER_NEW("prescription_med_info_new", "vital_medications"),    // 「新規」処方箋服薬情報画面
    TAKING_MEDICINE_INTERVAL_NEW("prescription_med_interval_new", "vital_medications"),// 「新規」処方箋服薬サイクル画面（不定期）
    MEDICINE_TIMING_ADD(
        "prescription_med_timing",
        "vital_medications"
    ),    // 「新規」処方箋服薬タイミング追加画面（定期）
    PRESCRIPTION_REGISTER_TOP_EDIT("prescription_edit", "vital_medications"),        // 「編集」処方箋画面（初期表示）
    MEDICINE_REGISTER_EDIT(
        "prescription_med_info_edit",
        "vital_medications"
    ),    // 「編集」処方箋服薬情報画面
    TAKING_MEDICINE_INTERVAL_EDIT(
        "prescription_med_interval_edit",
        "vital_medications"
    ),// 「編集」処方箋服薬サイクル画面（不定期）
    MEDICINE_FINISH("prescription_med_end", "vital_medications"),    // 「終了」処方箋服薬画面
    /**
     * The QR variants repeat the prescription names with a trailing _qr, e.g. "prescription_new"
     * becomes "prescription_new_qr".
     */
    QR_READ_PRESCRIPTION_REGISTER_TOP_NEW(
        "prescription_new_qr",
        "vital_medications"
    ),       // QR「新規」処方箋画面（初期表示）
    QR_READ_PRESCRIPTION_REGISTER_TOP_EDIT(
        "prescription_edit_qr",
        "vital_medications"
    ),      // QR「編集」処方箋画面（初期表示）
    QR_READ_MEDICINE_REGISTER_NEW(
        "prescription_med_info_new_qr",
        "vital_medications"
    ),   // QR「新規」処方箋情報画面（アプリ）
    QR_READ_MEDICINE_REGISTER_EDIT(
        "prescription_med_info_edit_qr",
        "vital_medications"
    ), // QR「編集」処方箋情報画面（アプリ）
    /**
     * The QR input and result screens add their own word after _qr: "prescription_new_qr_input"
     * and "prescription_new_qr_result".
     */
    QR_READ_SCREEN("prescription_new_qr_input", "vital_medications"),               // QR「新規」QR読込画面
    QR_READ_RESULT_SCREEN("prescription_new_qr_result", "vital_medications"),     // QR「新規」QR結果画面

    /**
     * The medical institution registration screens have their own class "medical_institution", and
     * their names repeat it as a prefix.
     */
    MEDICAL_INSTITUTION_CONDITIONS(
        "medical_institution_conditions",
        "medical_institution"
    ), // 医療機関登録 登録条件
    MEDICAL_INSTITUTION_SUBJECTS_LARGE(
        "medical_institution_subjects_large",
        "medical_institution"
    ), // 医療機関登録 診療科目選択Large
    MEDICAL_INSTITUTION_SUBJECTS_SMALL(
        "medical_institution_subjects_small",
        "medical_institution"
    ), // 医療機関登録 診療科目選択Small
    MEDICAL_INSTITUTION_MAP(
        "medical_institution_map",
        "medical_institution"
    ), // 医療機関登録 地図表示
    MEDICAL_INSTITUTION_LIST(
        "medical_institution_list",
        "medical_institution"
    ), // 医療機関登録 施設一覧
    MEDICAL_INSTITUTION_INFO(
        "medical_institution_info",
        "medical_institution"
    ), // 医療機関登録 施設情報
    MEDICAL_INSTITUTION_TERMS(
        "medical_institution_terms",
        "medical_institution"
    ), // 医療機関登録 同意書
    MEDICAL_INSTITUTION_RE_CONDITIONS(
        "medical_institution_re_conditions",
        "medical_institution"
    ), // 医療機関登録 再登録条件

    /**
     * The prescription sending screens go back to class "vital_medications" even though they
     * follow the medical_institution group, and _img names mark the variants with an image.
     */
    PRESCRIPTION_SEND_LIST(
        "prescription_send_list",
        "vital_medications"
    ), // 処方箋送信一覧画面
    PRESCRIPTION_SEND_FORM(
        "prescription_send_form",
        "vital_medications"
    ), // 処方箋送信フォーム画面
    PRESCRIPTION_SEND_FORM_IMG(
        "prescription_send_form_img",
        "vital_medications"
    ), // 処方箋送信フォーム画面（画像あり）
    PRESCRIPTION_SEND_DETAIL(
        "prescription_send_detail",
        "vital_medications"
    ), // 処方箋送信 詳細表示
    PRESCRIPTION_SEND_DETAIL_IMG(
        "prescription_send_detail_img",
        "vital_medications"
    ), // 処方箋送信 詳細表示画像あり
    PRESCRIPTION_SEND_CAMERA(
        "prescription_send_camera",
        "vital_medications"
    ), // 処方箋送信 カメラ表示
    PRESCRIPTION_SEND_PHOTO_ALBUMLIST(
        "prescription_send_photo_albumlist",
        "vital_medications"
    ),// 処方箋送信 アルバムリスト表示
    PRESCRIPTION_SEND_PHOTO_GALLERY(
        "prescription_send_photo_gallery",
        "vital_medications"
    ),// 処方箋送信 ギャラリー表示

}
