/*
 * A Gson-mapped, Serializable medical-institution record that also builds the display text and
 * visibility flags its screens use. The constructor properties come from JSON keys. The appeal
 * point, outpatient times, image URL and site URL are private fields filled by setSubscriptions or
 * their setters, so setSubscriptions must run after parsing before those getters and show flags
 * mean anything. The remaining helpers turn visitingHours, closeDates and iconType into localized
 * strings or drawable resource ids through a Context. The show flags depend either on
 * isStandardOptionContract or on whether the related data is present.
 */
package jp.welvovan.karte.models.medical_institution

import android.content.Context
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import jp.welvovan.karte.R
import util.Logger
import util.WeekdayCodeListUtil

@Keep
data class MedicalInstitutionModel(
    // 医療機関コード
    @SerializedName("welvovan_facility_code") var welvovanFacilityCode: String,
    // 医療機関名
    var name: String,
    // 電話番号
    @SerializedName("phone_no") var phoneNo: String,
    // 郵便番号
    @SerializedName("zip_code") var zipCode: String,
    // 都道府県コード
    @SerializedName("address_prefecture_code") var addressPrefectureCode: String,
    // 市区町村コード
    @SerializedName("address_city_code") var addressCityCode: String,
    // 住所
    var address: String,
    // 種別
    @SerializedName("icon_type") var iconType: Int,
    // 代表的な診療科コード
    @SerializedName("main_subject_major_code") var mainSubjectMajorCode: String,
    // 診察科目
    var subjects: List<Subjects>,
    @SerializedName("categorized_flag") var categorized_flag: Int,
    @SerializedName("categorized_at") var categorized_at: String,
    // マイカルテフラグ
    @SerializedName("mykarte_flag") var mykarteFlag: Int,
    // オプション契約区分
    @SerializedName("option_contract_flag") var optionContractFlag: Int,
    // 緯度
    var latitude: Double,
    // 経度
    var longitude: Double,
    // サブスク項目
    @SerializedName("subscription_items") var subscriptionItems: List<SubscriptionItem>? = null,
    // 処方箋送信フラグ
    @SerializedName("prescription_flag") var prescriptionFlag: Int? = null,
    // 診療時間
    @SerializedName("visiting_hours") var visitingHours: List<VisitingHour>? = null,
    // 臨時休診
    @SerializedName("close_dates") var closeDates: List<CloseDate>? = null,
    // 提携先ID
    @SerializedName("partner_id") var partnerId: Int? = null
) : Serializable {

    // SerializedName無しで
    private var isFromQR = false
    /**
     * These stay null until setSubscriptions or a setter fills them. While one is null, the show
     * flag that depends on it stays false.
     */
    private var appealPoint: String? = null
    private var outpatientTimes: String? = null
    private var imageUrl: String? = null
    private var siteUrl: String? = null

    // QRコード由来かのフラグ取得
    fun isFromQR() : Boolean {
        return isFromQR
    }
    // QRコード由来かのフラグ設定
    fun setFromQR(isFromQR: Boolean) {
        this.isFromQR = isFromQR
    }

    /**
     * Copies subscription items into the private fields by dataType. Unknown types are ignored. If
     * two items share a type, the later one wins. A null list changes nothing, and a type missing
     * from the list leaves any earlier value in place.
     */
    fun setSubscriptions() {

        subscriptionItems?.run {
            Logger.log("### subscriptionItems:[$subscriptionItems] ###")
        }

        // サブスク項目から各値を設定
        subscriptionItems?.forEach { subscriptionItem ->
            when (subscriptionItem.dataType) {
                "appeal_point" -> appealPoint = subscriptionItem.value
                "outpatient_times" -> outpatientTimes = subscriptionItem.value
                "image" -> imageUrl = subscriptionItem.value
                "site_url" -> siteUrl = subscriptionItem.value
            }
        }
    }

    // アピールポイント表示
    val showAppealPoint: Boolean
        get() {
            // Requires both a standard contract and an appeal point. Without setSubscriptions or
            // setAppealPoint, this stays false.
            return isStandardOptionContract() && appealPoint != null
        }

    // アピールポイント取得
    fun getAppealPoint() : String? {
        return appealPoint
    }

    // アピールポイント設定
    fun setAppealPoint(appealPoint: String?) {
        this.appealPoint = appealPoint
    }

    /**
     * Joins each subject's minorName with a bare comma, for example A and B give "A,B". An empty
     * list gives "". The comma is added only when the builder is non-empty, so an empty first name
     * adds no comma before the second name.
     */
    fun getSubjectName(): String {
        val builder = StringBuilder()
        for (subject in subjects) {
            if (0 < builder.length) {
                builder.append(",")
            }
            builder.append(subject.minorName)
        }
        return builder.toString()
    }

    fun getAddressInfo(): String {
        // Puts the postal mark before the zip code, with the address on the next line.
        return "\u3012%s\n%s".format(zipCode, address)
    }

    // 休診日を取得
    fun getHolidayWeek(context: Context): List<String> {

        // Only the set of codes matters for the checks below. A null visitingHours gives an empty
        // list, so all seven weekdays are reported as closed.
        val weekdayCodeList = visitingHours?.sortedBy { it.weekdayCode }?.map{it.weekdayCode}?.toList() ?: emptyList()
        Logger.log("### weekdayCodeList:[${weekdayCodeList}] ###")

        val list = ArrayList<String>()
        // A weekday counts as closed when no visiting-hour entry has its code. Results come out
        // Monday to Sunday. The HOLIDAY code is not checked here.
        if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.MONDAY, weekdayCodeList)) {
            list.add(context.getString(R.string.monday_title))
        }
        if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.TUESDAY, weekdayCodeList)) {
            list.add(context.getString(R.string.tuesday_title))
        }
        if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.WEDNESDAY, weekdayCodeList)) {
            list.add(context.getString(R.string.wednesday_title))
        }
        if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.THURSDAY, weekdayCodeList)) {
            list.add(context.getString(R.string.thursday_title))
        }
        if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.FRIDAY, weekdayCodeList)) {
            list.add(context.getString(R.string.friday_title))
        }
        if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.SATURDAY, weekdayCodeList)) {
            list.add(context.getString(R.string.saturday_title))
        }
        if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.SUNDAY, weekdayCodeList)) {
            list.add(context.getString(R.string.sunday_title))
        }

        // 末尾以外のアイテムにカンマを追加
        val holidayWeeks: MutableList<String> = mutableListOf()
        // Every entry except the last gets a trailing comma. For example, Saturday and Sunday
        // become "Saturday title," and "Sunday title".
        list.forEachIndexed { index, holiday ->
            if ((index + 1) < list.size) {
                holidayWeeks.add("$holiday,")
            } else {
                holidayWeeks.add(holiday)
            }
        }

        return holidayWeeks
    }

    // 休診日が存在するかを取得
    val showHolidayWeek: Boolean
        get() {
            // This flag also checks HOLIDAY, unlike getHolidayWeek. If all seven days have hours
            // but the holiday code is absent, it returns true while getHolidayWeek returns an
            // empty list.
            val weekdayCodeList = visitingHours?.sortedBy { it.weekdayCode }?.map{it.weekdayCode}?.toList() ?: emptyList()
            if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.MONDAY, weekdayCodeList)) {
                return true
            }
            if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.TUESDAY, weekdayCodeList)) {
                return true
            }
            if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.WEDNESDAY, weekdayCodeList)) {
                return true
            }
            if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.THURSDAY, weekdayCodeList)) {
                return true
            }
            if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.FRIDAY, weekdayCodeList)) {
                return true
            }
            if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.SATURDAY, weekdayCodeList)) {
                return true
            }
            if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.SUNDAY, weekdayCodeList)) {
                return true
            }
            // 祝日
            if (!WeekdayCodeListUtil.containsWeekday(WeekdayCodeType.HOLIDAY, weekdayCodeList)) {
                return true
            }
            return false
        }

    // 臨時休診日を取得
    fun getTemporaryHolidayList(context: Context): List<String> {
        val list = ArrayList<String>()
        // Keeps only single-day closures, CloseType.HOLIDAY. Period closures are handled by
        // getTemporaryHolidayPeriod.
        val holidayItems = closeDates?.filter { closeDate ->
            CloseType.of(closeDate.closeType) == CloseType.HOLIDAY
        } ?: emptyList()
        Logger.log("### holidayItems:[$holidayItems] ###")
        holidayItems.forEachIndexed {index, result ->
            if (0 < result.closeDate.length) {
                // Expects a year-month-day string split by hyphens, and uses only month and day.
                // toInt drops leading zeros, so a month of 05 and a day of 03 show as 5 and 3 with
                // the localized month and day suffixes. Fewer than three parts throws
                // IndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
                val closeDate = result.closeDate.split("-")
                var item = "${closeDate[1].toInt()}${context.getString(R.string.month)}${closeDate[2].toInt()}${context.getString(R.string.day)}"

                // 末尾以外のアイテムにカンマを追加
                if((index + 1) < holidayItems.size) {
                    item += ","
                }

                list.add(item)
            }
        }
        return list
    }

    // 臨時休診期間を取得
    fun getTemporaryHolidayPeriod(context: Context): String {
        // Takes only HOLIDAY_PERIOD entries. Each one becomes a single line with the full start
        // date, a wave dash and the full end date, and the lines are joined by newlines. A null or
        // empty list gives "".
        val holidayItems = closeDates?.filter { closeDate ->
            CloseType.of(closeDate.closeType) == CloseType.HOLIDAY_PERIOD
        } ?: emptyList()
        var closeDateItems = ""
        holidayItems.forEach { result ->
            if (0 < closeDateItems.length) {
                closeDateItems += "\n"
            }
            // Both dates must have three hyphen-separated numeric parts, or the split or toInt
            // calls below throw.
            val closeStartDate = result.closeStartDate.split("-")
            val closeEndDate = result.closeEndDate.split("-")

            closeDateItems += "${closeStartDate[0].toInt()}${context.getString(R.string.year)}${closeStartDate[1].toInt()}${context.getString(R.string.month)}${closeStartDate[2].toInt()}${context.getString(R.string.day)}\u301c${closeEndDate[0].toInt()}${context.getString(R.string.year)}${closeEndDate[1].toInt()}${context.getString(R.string.month)}${closeEndDate[2].toInt()}${context.getString(R.string.day)}"
        }

        return closeDateItems
    }

    // 臨時休診日が存在するかを取得
    val showTemporaryHoliday: Boolean
        get() {
            // True only if at least one HOLIDAY entry exists. A null closeDates gives false.
            val holidayItems = closeDates?.filter { closeDate ->
                CloseType.of(closeDate.closeType) == CloseType.HOLIDAY
            }
            if (holidayItems.isNullOrEmpty()) {
                return false
            }
            return true
        }

    // 臨時休診期間が存在するかを取得
    val showTemporaryHolidayPeriod: Boolean
        get() {
            // True only if at least one HOLIDAY_PERIOD entry exists. A null closeDates gives
            // false.
            val holidayItems = closeDates?.filter { closeDate ->
                CloseType.of(closeDate.closeType) == CloseType.HOLIDAY_PERIOD
            }
            if (holidayItems.isNullOrEmpty()) {
                return false
            }
            return true
        }

    // 受付時間を取得
    fun getReceptionTimes(context: Context): String {
        // groupBy keeps keys in the order they first appear, so sorting first yields days in
        // ascending weekday code. sortedBy is stable, so the time ranges within a day keep their
        // original order.
        val groupByDays = visitingHours?.sortedBy { it.weekdayCode }?.groupBy{it.weekdayCode} ?: emptyMap()
        Logger.log("### visitingHours:[$visitingHours] ###")
        Logger.log("### receptionTimesMap:[$groupByDays] ###")

        var receptionTimes = ""
        for ((code, dates) in groupByDays) {
            if (0 < receptionTimes.length) {
                receptionTimes += "\n"
            }
            // The day label comes from this type's titleRes. Each group becomes one line: the
            // label, a full-width colon, then the ranges.
            val weekdayCodeType = WeekdayCodeType.of(code)
            var times = ""
            dates.forEach {date ->
                if (0 < times.length) {
                    times += ", "
                }
                // Times are expected as hour:minute. The hour goes through toInt and the minutes
                // stay as text, so 09:00 and 12:30 give "9:00～12:30". Several ranges on one day
                // are joined with ", ".
                val openTime = date.openTime.split(":")
                val closeTime = date.closeTime.split(":")
                times += "${openTime[0].toInt()}:${openTime[1]}\uff5e${closeTime[0].toInt()}:${closeTime[1]}"
            }
            receptionTimes += "${context.getString(weekdayCodeType.titleRes)}\uff1a$times"
        }

        // 受付時間取得
        return receptionTimes
    }

    // 受付時間表示
    val showReceptionTimes: Boolean
        get() {
            // True for any non-null, non-empty visitingHours, even when no entry has a recognized
            // weekday code.
            return !visitingHours.isNullOrEmpty()
        }

    // サイト表示
    val showSite: Boolean
        get() {
            // Requires both a site URL and a standard contract.
            return siteUrl != null && isStandardOptionContract()
        }

    // サイトURL取得
    fun getSiteUrl() : String? {
        return siteUrl
    }

    // サイトURL設定
    fun setSiteUrl(siteUrl: String?) {
        this.siteUrl = siteUrl
    }

    // 画像表示
    val showImage: Boolean
        get() {
            // Requires both a standard contract and an image URL.
            return isStandardOptionContract() && imageUrl != null
        }

    // 画像URL取得
    fun getImageUrl() : String? {
        return imageUrl
    }

    // 画像URL設定
    fun setImageUrl(imageUrl: String?) {
        this.imageUrl = imageUrl
    }

    // 処方箋送信表示
    val showSendPrescription: Boolean
        get() {
            // prescriptionFlag must be exactly 1 and partnerId must be present. A null flag gives
            // false.
            return prescriptionFlag == 1 && partnerId != null
        }

    // 外来時間を取得
    fun getOutpatientTimes() : String? {
        return outpatientTimes
    }

    // 外来時間を設定
    fun setOutpatientTimes(outpatientTimes: String?) {
        this.outpatientTimes = outpatientTimes
    }

    // 標準契約か
    fun isStandardOptionContract() : Boolean {
        // Either condition is enough. Values of optionContractFlag other than 2 do not qualify on
        // their own.
        return mykarteFlag == 1 || optionContractFlag == 2
    }

    // リスト画像取得
    fun getListIconSrc() : Int {
        // Any iconType other than 1 to 4 falls back to the hospital icon.
        return when (iconType) {
            1 -> R.drawable.ico_home
            2 -> R.drawable.ico_drugstore
            3 -> R.drawable.ico_tooth
            4 -> R.drawable.ico_dog
            else -> R.drawable.ico_hospital
        }
    }

    // MAP画像取得
    fun getMapIconSrc() : Int {
        // The map set has only home, drugstore and hospital images, so type 3 reuses home and type
        // 4 reuses drugstore. Other values get hospital.
        return when (iconType) {
            1 -> R.drawable.ico_map_home
            2 -> R.drawable.ico_map_drugstore
            3 -> R.drawable.ico_map_home
            4 -> R.drawable.ico_map_drugstore
            else -> R.drawable.ico_map_hospital
        }
    }

    // MAP小画像取得
    fun getMapSmallIconSrc() : Int {
        // Same mapping as getMapIconSrc, but with the small images.
        return when (iconType) {
            1 -> R.drawable.ico_map_home_small
            2 -> R.drawable.ico_map_drugstore_small
            3 -> R.drawable.ico_map_home_small
            4 -> R.drawable.ico_map_drugstore_small
            else -> R.drawable.ico_map_hospital_small
        }
    }

    // MAP選択時画像取得
    fun getMapSelectedIconSrc() : Int {
        // Same mapping as getMapIconSrc, but with the selected-state images.
        return when (iconType) {
            1 -> R.drawable.ico_map_home_selected
            2 -> R.drawable.ico_map_drugstore_selected
            3 -> R.drawable.ico_map_home_selected
            4 -> R.drawable.ico_map_drugstore_selected
            else -> R.drawable.ico_map_hospital_selected
        }
    }
}
