/*
 * Defines a fixed catalog of supported measurement devices as singleton subclasses of a sealed
 * class, each carrying a display title, a model name and an icon drawable resource. Two optional
 * values let an entry change how it is shown: installedTitle, which defaults to title, and
 * installCheck, a predicate on a Context. In the code shown, only the last entry supplies
 * installCheck. A list screen calls that predicate while binding a row and shows installedTitle
 * when it returns true. Entries without a predicate are always shown with their plain title.
 */
package jp.welvovan.karte.ui.fragment

import android.content.Context
import android.content.pm.PackageManager
import jp.welvovan.karte.R

/**
 * The default for installedTitle is evaluated from title, so an entry that passes only three
 * arguments shows the same text whether or not it counts as installed.
 */
sealed class PeripheralItem(
    val title: String,
    val modelName: String,
    val iconRes: Int,
    val installedTitle: String = title,
    val installCheck: ((Context) -> Boolean)? = null
) {

    object AndBloodPressureItem : PeripheralItem(
        "A&D血圧計",
        "UA-651BLE",
        R.drawable.img_peripheral_and_blood_pressure
    )

    object AndWeightItem : PeripheralItem(
        "A&D体重計",
        "UC-352BLE",
        R.drawable.img_peripheral_and_weight
    )

    object AndWristbandItem : PeripheralItem(
        "A&Dリストバンド",
        "UW-302BLE",
        R.drawable.img_peripheral_and_wristband
    )

    object EcomBloodPressureItem : PeripheralItem(
        "エレコム血圧計",
        "HCM-AS01BTWH",
        R.drawable.img_peripheral_ecom_blood_pressure
    )

    object OmronBloodPressureItem : PeripheralItem(
        "オムロン血圧計",
        "HEM-9200T",
        R.drawable.img_peripheral_omron_blood_pressure
    )

    object TelmoBloodPressureItem : PeripheralItem(
        "テルモ血圧計",
        "ES-W700DZ／ES-H700D",
        R.drawable.img_peripheral_telmo_blood_pressure
    )

    object TelmoBloodGlucoseItem : PeripheralItem(
        "テルモ血糖測定器",
        "メディセーフフィット MS-FR201B／MS-FR201P",
        R.drawable.img_peripheral_telmo_blood_glucose
    )

    object TelmoActivityItem : PeripheralItem(
        "テルモ活動量計",
        "MT-KT02DZ メディウォーク",
        R.drawable.img_peripheral_telmo_activity
    )

    object TelmoBodyCompositionItem : PeripheralItem(
        "テルモ体組成計",
        "WT-B100DZ",
        R.drawable.img_peripheral_telmo_body_composition
    )

    object ArkrayGlucoseBlackItem : PeripheralItem(
        "アークレイ血糖測定器",
        "グルコカードGブラック GT-1830",
        R.drawable.img_peripheral_arkray_glucose_black
    )

    /**
     * Titles repeat across entries, as in this one and its neighbours, so only modelName and
     * iconRes tell these devices apart on screen.
     */
    object ArkrayGlucosePlusCareItem : PeripheralItem(
        "アークレイ血糖測定器",
        "グルコカードプラスケア GT-1840",
        R.drawable.img_peripheral_arkray_glucose_plus_care
    )

    object ArkrayGlucosePlaimItem : PeripheralItem(
        "アークレイ血糖測定器",
        "グルコカードプライム GT-7510",
        R.drawable.img_peripheral_arkray_glucose_plaim
    )

    /**
     * The next three entries also share one title and differ only in model name and icon.
     */
    object SanwaGlucoseNeoItem : PeripheralItem(
        "三和化学研究所血糖測定器",
        "グルテストNeoアルファ",
        R.drawable.img_peripheral_sanwa_glucose_neo
    )

    object SanwaGlucoseAiItem : PeripheralItem(
        "三和化学研究所血糖測定器",
        "グルテストアイ",
        R.drawable.img_peripheral_sanwa_glucose_ai
    )

    object SanwaGlucoseAcuaItem : PeripheralItem(
        "三和化学研究所血糖測定器",
        "グルテストアクア",
        R.drawable.img_peripheral_sanwa_glucose_acua
    )

    object OmronConnect : PeripheralItem(
        "オムロンコネクト",
        "OMRON connect",
        R.drawable.img_peripheral_omron_connect,
        "オムロンコネクト一覧",
        // Installed when the OMRON connect app can be found on the device
        { context ->
            try {
                // getApplicationInfo throws PackageManager.NameNotFoundException when the package
                // is absent; the broad catch below turns that, or any other failure, into false
                // instead of letting it crash row binding.
                context.packageManager.getApplicationInfo(
                    "jp.co.omron.healthcare.omron_connect",
                    PackageManager.GET_META_DATA
                )
                true
            } catch (e: Exception) {
                false
            }
        }
    )
}
