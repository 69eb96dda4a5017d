/*
 * Holds one prescribed medicine as a serializable data class whose fields map to JSON keys through
 * Gson annotations. The three edit flags are not annotated and track which parts are being
 * changed. The list of dose times is never changed in place: each editing method builds a new list
 * and reassigns the property. Other methods read the stored codes and turn them into a new-record
 * check, a finished check and a finish-reason text.
 */
package jp.welvovan.karte.models.medicine

import android.content.Context

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import jp.welvovan.karte.R

import util.Logger

/* 処方・薬剤のモデル */
@Keep
data class PrescriptionMedicineModel(
        val id: Int = 0,
        // 体系コード
        @SerializedName("code_type") var codeType: Int = 4,
        // コード
        var code: String = "",
        // 一般名
        @SerializedName("common_name") var commonName: String = "",
        // 薬剤名称
        var name: String = "",
        // 用量(一回分)
        var dose: String = "",
        // 用量単位名
        @SerializedName("dose_unit_name") var doseUnitName: String = "",
        // 剤形コード体系
        @SerializedName("dosage_code_type") var dosageCodeType: Int = 1,
        // 剤形コード
        @SerializedName("dosage_code") var dosageCode: String = "",
        // 剤形
        @SerializedName("dosage_name") var dosageName: String = "",
        // 剤形コード
        @SerializedName("dosage_from_code") var dosageFromCode: String = "0",
        // 調剤量（数）
        @SerializedName("dispensing_volume") var dispensingVolume: String = "",
        // 調剤量単位（数）
        @SerializedName("dispensing_unit_name") var dispensingUnitName: String = "",
        // 服薬状態 2: 服用完了
        @SerializedName("taking_medicine_status") var takingMedicineStatus: Int = 0,
        // 服用開始日
        @SerializedName("taking_medicine_start_date") var takingMedicineStartDate: String = "",
        // 服用完了日
        @SerializedName("taking_medicine_end_date") var takingMedicineEndDate: String = "",
        // 服用・日数
        @SerializedName("medicine_days") var medicineDays: MedicineDaysModel = MedicineDaysModel(),
        // 一日分の服用タイム（配列）
        @SerializedName("medicine_times") var medicineTimes: List<MedicineTimeModel> = listOf(),
        // 処方服用完了理由 6:その他
        @SerializedName("end_reason") val endReason: Int = 0,
        // 処方服用完了理由(その他)
        @SerializedName("end_reason_other_text") val endReasonOtherText: String = "",
        // QRコードフラグ
        @SerializedName("qr_flag") var qrFlag: Int = 0,
        // 強制保存フラグ
        @SerializedName("force_save_flag") var forceSaveFlag: Int = 0,
        // 編集用の項目
        var isTakingMedicineStartDateEdit: Boolean = false, // 服用開始日
        var isMedicineTimesEdit: Boolean = false, // 服用タイム
        var isMedicineDaysEdit: Boolean = false // 服用日数
) : Serializable{

    /*
    * 新規かどうか
    */
    fun isNew(): Boolean {
        // An id of 0, which is the default, counts as new; each call also writes the result to the
        // log.
        Logger.log("### isNew:[${id==0}] ###")
        return id == 0
    }

    /*
    * 服用タイムを追加
    * */
    fun addMedicineTimes(medicineTime: MedicineTimeModel) {
        // The list is copied and then the property is reassigned, so anyone still holding the old
        // list sees no change.
        val newList = arrayListOf<MedicineTimeModel>().apply {
            addAll(medicineTimes)
            add(medicineTime)
        }
        medicineTimes = newList;
    }

    /*
    * 服用タイムを削除
    * */
    fun removeMedicineTimes(index: Int) {
        val newList = arrayListOf<MedicineTimeModel>().apply {
            addAll(medicineTimes)
            // An index outside 0 until size makes removeAt throw before the reassignment, so the
            // list stays unchanged.
            removeAt(index)
        }
        medicineTimes = newList;
    }

    /*
    デフォルトの服用タイムにする
    */
    fun setDefaultMedicineTimes() {
        // The list is rebuilt with types 1 to 5 in a fixed order and fixed labels. Each entry
        // reuses the id of the first existing entry of its type, or 0 if there is none. It is
        // selected when any entry of that type is selected. For example, type 2 entries with id 7
        // unselected and id 9 selected collapse into one entry with id 7 that is selected.
        val newList = arrayListOf<MedicineTimeModel>().apply {
            add(MedicineTimeModel(
                    medicineTimes.find { it.type == 1 }?.id ?: 0,
                    1,
                    "朝",
                    medicineTimes.any { it.type == 1 && it.isSelected }
            ))
            add(MedicineTimeModel(
                    medicineTimes.find { it.type == 2 }?.id ?: 0,
                    2,
                    "昼",
                    medicineTimes.any { it.type == 2 && it.isSelected }
            ))
            add(MedicineTimeModel(
                    medicineTimes.find { it.type == 3 }?.id ?: 0,
                    3,
                    "夜",
                    medicineTimes.any { it.type == 3 && it.isSelected }
            ))
            add(MedicineTimeModel(
                    medicineTimes.find { it.type == 4 }?.id ?: 0,
                    4,
                    "寝る前",
                    medicineTimes.any { it.type == 4 && it.isSelected }
            ))
            add(MedicineTimeModel(
                    medicineTimes.find { it.type == 5 }?.id ?: 0,
                    5,
                    "頓服",
                    medicineTimes.any { it.type == 5 && it.isSelected }
            ))
            // 時間指定があれば設定
            medicineTimes.filter {
                // Entries of any other type are added after the five fixed ones, in their original
                // order, as data-class copies.
                it.type != 1 && it.type != 2 && it.type != 3 && it.type != 4 && it.type != 5
            }.forEach {
                add(it.copy())
            }
        }
        medicineTimes = newList
    }

    /*
    * 服用完了の場合　true
    * */
    fun isMedicineFinish() : Boolean {
        // Only status 2 counts as finished; every other value returns false.
        return takingMedicineStatus == 2
    }

    /*
    * 処方服用完了理由を取得
    * */
    fun getMedicineFinishReason(context: Context): String {
        // Reasons 1 to 5 come from string resources and 6 returns the stored free text. Any other
        // value, including the default 0, gives an empty string.
        return when (endReason) {
            1 -> context.getString(R.string.medicine_finish_reason_text1)
            2 -> context.getString(R.string.medicine_finish_reason_text2)
            3 -> context.getString(R.string.medicine_finish_reason_text3)
            4 -> context.getString(R.string.medicine_finish_reason_text4)
            5 -> context.getString(R.string.medicine_finish_reason_text5)
            6 -> endReasonOtherText
            else -> ""
        }
    }

}
