/*
 * Holds one service link's code, status and menu details, with JSON field names mapped for Gson.
 * For the Fitbit code, each getter first rebuilds menuDetail as exactly two entries, activity then
 * sleep, filling any missing one with status 0, and then reads by position; any other code gets
 * null. Reading either getter therefore rewrites menuDetail.
 */
package jp.welvovan.karte.models.devices

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class CooperationModel(
        @SerializedName("service_code")
        var serviceCode: String = "",
        var status: Int = 0,
        @SerializedName("menu_detail")
        var menuDetail: List<MenuDetailModel>? = null

) : Serializable {

    /**
     * menuDetail の初期化
     * menuDetail に対しては、アクティビティと睡眠のステータスを確認して nullの場合は Default値(無効化)として設定する
     */
    private fun initFitbitMenuDetail() {
        val list: MutableList<MenuDetailModel> = mutableListOf()
        // A null or empty list becomes [activity(0), sleep(0)].
        if (menuDetail.isNullOrEmpty()) {
            list.add(
                    MenuDetailModel(FitbitMenuCode.ACTIVITY.menuCode, 0)
            )
            list.add(
                    MenuDetailModel(FitbitMenuCode.SLEEP.menuCode, 0)
            )
            this.menuDetail = list
        } else {
            if (menuDetail!!.none { it.menuCode == FitbitMenuCode.ACTIVITY.menuCode }) {
                // アクティビティが設定されていない
                list.add(
                        MenuDetailModel(FitbitMenuCode.ACTIVITY.menuCode, 0)
                )
            } else {
                // If codes repeat, only the first match is kept.
                list.add(menuDetail!!.first { it.menuCode == FitbitMenuCode.ACTIVITY.menuCode })
            }
            if (menuDetail!!.none { it.menuCode == FitbitMenuCode.SLEEP.menuCode }) {
                // 睡眠が設定されていない
                list.add(
                        MenuDetailModel(FitbitMenuCode.SLEEP.menuCode, 0)
                )
            } else {
                list.add(menuDetail!!.first { it.menuCode == FitbitMenuCode.SLEEP.menuCode })
            }
            // Entries with other codes are dropped, e.g. [sleep(1), x(1)] becomes [activity(0),
            // sleep(1)].
            this.menuDetail = list
        }
    }

    val fitbitActivityMenuDetail: MenuDetailModel?
        get() {
            if (this.serviceCode != DeviceServiceCode.FITBIT.serviceCode) {
                return null
            }
            this.initFitbitMenuDetail()

            // Index 0 is always activity, since the rebuild puts it first.
            return this.menuDetail?.get(0)
        }
    val fitbitSleepMenuDetail: MenuDetailModel?
        get() {
            if (this.serviceCode != DeviceServiceCode.FITBIT.serviceCode) {
                return null
            }
            this.initFitbitMenuDetail()

            // Index 1 is always sleep.
            return this.menuDetail?.get(1)
        }
}
