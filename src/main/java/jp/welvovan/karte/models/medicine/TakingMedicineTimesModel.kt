/*
 * Describes one scheduled intake time and its list of medicine results, and reads that list by
 * index. Each indexed getter reads the list element directly, so an index outside 0 until
 * getMedicineSize() throws. The finish checks read takingMedicineStatus, and only the value 2
 * counts as finished.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import util.Logger

@Keep
data class TakingMedicineTimesModel(
    // 服薬予定時間ID
    val id: Int = 0,

    // 服薬タイプ
    val type: Int = 0,

    // 服薬紐付け時の表示ラベル
    val label: String =  "",

    // 服用のタイミング
    var note: String = "",

    // 服薬管理リスト
    @SerializedName("taking_medicine_results") var takingMedicineResults: List<TakingMedicineResultsModel> = listOf()

) : Serializable {

    /**
     * 服薬リストの件数を取得
     * @return 服薬リストの件数
     */
    fun getMedicineSize(): Int {
        return takingMedicineResults.size
    }

    /**
     * 薬名を取得
     * @return 薬名
     */
    fun getMedicineName(index: Int): String {
        return takingMedicineResults[index].name
    }

    /**
     * 服薬ステータスを取得
     * @return ステータス
     */
    fun getMedicineStatus(index: Int): Int {
        return takingMedicineResults[index].status
    }

    /**
     * 用量を取得
     * @return 用量
     */
    fun getVolume(index: Int): String {
        return takingMedicineResults[index].volume
    }

    /**
     * 用量単位名を取得
     * @return 用量単位名
     */
    fun getDoseUnitName(index: Int): String {
        //用量単位名が空の場合
        if (takingMedicineResults[index].doseUnitName.isEmpty()) {
            //デフォルトで錠単位表示にする
            takingMedicineResults[index].doseUnitName = "錠"
        }
        // An empty unit name has already been replaced by the default in the stored result, so
        // later calls and other readers of that result see the default, not an empty name.
        return takingMedicineResults[index].doseUnitName
    }

    /**
     * 用量が設定されているかを返す
     * @return 用量が設定されている場合は真
     */
    fun isVolume(index: Int): Boolean {
        return getVolume(index).isNotEmpty()
    }

    /**
     * 服薬したかを返す
     * @return タイプ5以外はステータスが0でない場合、タイプ5は用量が設定されている場合に真
     */
    fun isTakingMedicine(index: Int): Boolean {
        // Type 5 is judged by whether a volume is set, and every other type by a nonzero status.
        // For example, type 5 with an empty volume gives false even when its status is 1.
        return if (type != 5) getMedicineStatus(index) != 0 else isVolume(index)
    }

    /**
     * 予定時間分を服薬したかを返す
     * @return takingMedicineStatusが2の時はtrue・そうでない時はfalseを返す
     */
    fun isMedicineFinish(index: Int): Boolean {
        val takingMedicineStatus = if (takingMedicineResults[index].takingMedicineStatus == 2) true else false
        Logger.debug("### takingMedicineStatus:[$takingMedicineStatus] ###")
        return takingMedicineStatus
    }

    /**
     * Returns true only when every result has takingMedicineStatus 2, and it also returns true for
     * an empty list. The loop never stops early, so it always walks the whole list.
     */
    fun isAllMedicineFinish(): Boolean {
        var isFinish = true
        if (takingMedicineResults.isEmpty().not()) {
            for (result in takingMedicineResults) {
                if (result.takingMedicineStatus != 2) {
                    isFinish = false
                }
            }
        }
        return isFinish
    }
}
