/*
 * Loads the prescription tab list from MedicineTopUseCase in pages of 30 and publishes it through
 * LiveData for a RecyclerView. Each dated group becomes one section row followed by one row per
 * dispensing. getRangeAllPrescriptionAsync drives the paging: startIndex and endIndex are shared
 * state that advance only after a non-empty page, and loadType decides whether a page replaces or
 * extends prescriptionsLiveData. Each medicine's time slots are filled out so types 1 to 5 all
 * appear, with the existing ones marked selected. updateMedicine later patches one row from a
 * registration event, so it must run only after a load has filled the list.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_list

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import jp.welvovan.karte.utils.NetworkUtils
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_top.MedicineTopUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.eventbus.MedicineRegisterCompleteEvent
import jp.welvovan.karte.models.medicine.LoadMedicineType
import jp.welvovan.karte.models.medicine.MedicineListType
import jp.welvovan.karte.models.medicine.MedicineTimeModel
import jp.welvovan.karte.models.medicine.PrescriptionTabScreenModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.MedicineTimeOrderComparator
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.MedicineTimeSortComparator
import util.Logger

/**
 * Uses BaseCheckViewModel's error, loading and apiCall helpers and implements the tracker
 * contract; context is kept for the network check and string lookups.
 */
class PrescriptionTabListViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    private val trackerUseCase: TrackerUseCase,
    private val medicineTopUseCase: MedicineTopUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel{

    // リクエスト中かどうかのフラグ
    var isRequesting = false

    // リサイクラービューをクリアするフラグ
    val isRecyclerViewClearLiveData = MutableLiveData<Boolean>()

    // 0件の判定フラグ
    val isEmptyLiveData = MutableLiveData<Boolean>()

    // 処方薬LiveData
    val prescriptionsLiveData = MutableLiveData<List<PrescriptionTabScreenModel>>()

    // 検索結果の合計件数保持用LiveData
    val totalCountLiveData = MutableLiveData<Int>()

    // エラーIDLiveData
    val errorMessageIdLiveData = MutableLiveData<Int>()

    // 開始位置
    var startIndex: Int = 1

    // api取得の範囲の末尾インデックス（1回の取得件数は30件）
    var endIndex = startIndex + 30 - 1

    /**
     * 指定位置の処方情報を取得する
     *
     * @param position index位置
     * @return 処方情報
     */
    fun getPrescriptionAt(position: Int): PrescriptionTabScreenModel {
        // Assumes a successful load has already set prescriptionsLiveData; before that the !!
        // throws, and an out-of-range position throws too.
        return prescriptionsLiveData.value!![position]
    }

    /**
     * 処方情報を取得し反映
     *
     * @param isFirstCheck INITType=true/それ以外=false
     * @param isLoading ローディング表示の制御
     * @param loadType 読み込み種別
     * @param isRecyclerViewClear リサイクラービュー初期化フラグ
     */
    fun getRangeAllPrescriptionAsync(
        isFirstCheck:  Boolean,
        isLoading: Boolean,
        loadType: LoadMedicineType,
        isRecyclerViewClear: Boolean
    ) {
        // Runs on viewModelScope, so the work is cancelled with the ViewModel and the caller gets
        // no return value; all output goes through the LiveData fields.
        viewModelScope.launch {
            // 初回表示以外でローディング表示する場合のみ
            if (!isFirstCheck && isLoading) loadingEvent.postValue(true)

            // When offline the API is never called, and startIndex, endIndex and the list stay
            // untouched. isLoading picks the message form: a full error string when a loading
            // indicator is in use, a lighter retry resource id otherwise.
            if (!NetworkUtils.isNetworkConnect(context)) {
                // ネットワーク未接続の時
                if (isLoading) {
                    // ローディング表示ありの場合
                    errorMessage.postValue(context.getString(R.string.error_dialog_message))
                } else {
                    // ローディング表示なしの場合
                    errorResId.postValue(R.string.retry_dialog_message_light)
                }
            } else {
                // 処方情報を取得
                val resource = apiCall {
                    // Requests the inclusive range startIndex..endIndex, which is 1..30 on the
                    // first call.
                    medicineTopUseCase.getPrescriptionTabs(startIndex, endIndex)
                }
                // Only Success is converted here; every other Resource goes to postResult.
                when (resource) {
                    is Resource.Success -> {
                        // Posted before the rows are built, so the view learns for this response
                        // whether to clear its existing items.
                        isRecyclerViewClearLiveData.postValue(isRecyclerViewClear)

                        // A null or empty data list becomes an empty row list, which also keeps
                        // the indices from advancing below.
                        val dispensingPrescriptionLists = resource.data
                        // 画面表示用モデルに変換
                        val dispensingPrescriptionScreenLists: List<PrescriptionTabScreenModel> = if (dispensingPrescriptionLists.isNullOrEmpty()) {
                            emptyList()
                        } else {
                            // Example: one date group with two dispensings yields three rows, a
                            // SECTION row with the date and then two NOT_EMPTY_LIST rows, each
                            // carrying its dispensing.
                            val newPrescriptionScreenModels = mutableListOf<PrescriptionTabScreenModel>()
                            dispensingPrescriptionLists.forEach { list ->
                                // 処方元
                                val newPrescriptionSectionModel = PrescriptionTabScreenModel(
                                    MedicineListType.SECTION,
                                    list.dispensingDate
                                )
                                // 処方元の処方薬情報セクション追加
                                newPrescriptionScreenModels.add(newPrescriptionSectionModel)
                                //　処方元の処方薬情報リスト
                                list.dispensings.forEach { dispensingPrescription ->
                                    dispensingPrescription.medicines.forEach { medicine ->
                                        // 服用設定時間を設定
                                        val resultList = mutableListOf<MedicineTimeModel>()

                                        // 未設定の服用時間を未選択で追加
                                        if (!medicine.medicineTimes.any { resource -> resource.type == 1 }) {
                                            // Missing slots are added as new models without
                                            // setting isSelected, unlike the existing ones that
                                            // are set true below. Example: times holding only type
                                            // 2 gain slots 1, 3, 4 and 5.
                                            val morningTime = MedicineTimeModel(
                                                type = 1,
                                                label = "朝"
                                            )
                                            resultList.add(morningTime)
                                        }
                                        if (!medicine.medicineTimes.any { resource -> resource.type == 2 }) {
                                            val noonTime = MedicineTimeModel(
                                                type = 2,
                                                label = "昼"
                                            )
                                            resultList.add(noonTime)
                                        }
                                        if (!medicine.medicineTimes.any { resource -> resource.type == 3 }) {
                                            val nightTime = MedicineTimeModel(
                                                type = 3,
                                                label = "夜"
                                            )
                                            resultList.add(nightTime)
                                        }
                                        // 寝る前状態設定
                                        if (!medicine.medicineTimes.any { resource -> resource.type == 4 }) {
                                            val beforeSlipping = MedicineTimeModel(
                                                type = 4,
                                                label = "寝る前"
                                            )
                                            resultList.add(beforeSlipping)
                                        }
                                        // 頓服状態設定
                                        if (!medicine.medicineTimes.any { resource -> resource.type == 5 }) {
                                            val asNeeded = MedicineTimeModel(
                                                type = 5,
                                                label = "頓服"
                                            )
                                            resultList.add(asNeeded)
                                        }

                                        // 既存のResourceを選択済みで追加
                                        medicine.medicineTimes.forEach { resource ->
                                            resource.isSelected = true
                                            // Changes the fetched MedicineTimeModel objects in
                                            // place. After this every original entry is selected,
                                            // and the list covers each of types 1 to 5 at least
                                            // once.
                                            resultList.add(resource)
                                        }

                                        if (resultList.size > 1) {
                                            // The unselected slots were appended before the
                                            // selected entries, so this comparator alone sets the
                                            // final display order.
                                            resultList.sortWith(MedicineTimeOrderComparator())
                                        }

                                        // Replaces the medicine's times and copies the
                                        // dispensing's qrFlag onto each medicine, changing the
                                        // fetched objects rather than copies of them.
                                        medicine.medicineTimes = resultList
                                        // QRフラグを設定
                                        medicine.qrFlag = dispensingPrescription.qrFlag

                                    }
                                    // 処方元の処方薬リストを追加
                                    val newPrescriptionModel = PrescriptionTabScreenModel(
                                        MedicineListType.NOT_EMPTY_LIST,
                                        dispensingPrescription.dispensingDate,
                                        dispensingPrescription)
                                        // Added after all of the dispensing's medicines were
                                        // processed, so the row carries the updated times.
                                        newPrescriptionScreenModels.add(newPrescriptionModel)
                                }
                            }
                            // MutableListをtoListでList型に変換しreturn
                            newPrescriptionScreenModels.toList()
                        }

                        // 次回取得範囲を更新
                        if (dispensingPrescriptionScreenLists.isNotEmpty()) {
                            // Advances by one page only when rows came back, so 1..30 becomes
                            // 31..60. An empty page keeps the range, and the next load asks for
                            // the same slice again.
                            startIndex += 30
                            endIndex = startIndex + 30 - 1
                        }

                        // Built fresh each time, so prescriptionsLiveData receives a new list
                        // object instead of a changed one.
                        val newPrescriptionScreenModels = mutableListOf<PrescriptionTabScreenModel>()

                        // INIT replaces the list with this page; every other load type appends the
                        // page after the rows already shown.
                        when(loadType) {

                            // 初回表示
                            LoadMedicineType.INIT -> {
                                newPrescriptionScreenModels.addAll(dispensingPrescriptionScreenLists)
                            }
                            // 追加読み込み
                            else -> {
                                // nullではない時
                                prescriptionsLiveData.value?.let {
                                    // 既存のDataを追加
                                    newPrescriptionScreenModels.addAll(it)
                                }
                                // 次に取得した結果を追加
                                newPrescriptionScreenModels.addAll(dispensingPrescriptionScreenLists)
                            }
                        }

                        // The empty state is flagged only on a first check; an empty follow-up
                        // page leaves it false.
                        val isEmptyList = newPrescriptionScreenModels.isEmpty() && isFirstCheck
                        // 0件の判定
                        isEmptyLiveData.value = isEmptyList
                        // リサイクラービューに反映
                        prescriptionsLiveData.value = newPrescriptionScreenModels
                    }
                    else -> {
                        // Reporting of the failure is left to the base class, with isLoading
                        // passed through.
                        postResult(context, resource, isLoading)
                    }
                }
            }
            // リクエスト中false
            isRequesting = false
            // Hides the loading indicator under the same condition that showed it. This runs on
            // the success, failure and offline paths alike, and isRequesting is cleared on all of
            // them.
            if (!isFirstCheck && isLoading) loadingEvent.postValue(false)
        }
    }

    /**
     * 既存のDataをEventBusの情報で更新
     *
     * @param medicine 更新情報
     */
    fun updateMedicine(medicine: MedicineRegisterCompleteEvent) {
        // Copies the current rows into a new list, so the value posted at the end is a fresh list.
        viewModelScope.launch {
            // 既存の処方情報リストより新しい処方情報リストを作成
            val newPrescriptionModels = mutableListOf<PrescriptionTabScreenModel>()
            // Like getPrescriptionAt, this needs an earlier successful load; if
            // prescriptionsLiveData is still null the coroutine throws here.
            newPrescriptionModels.addAll(prescriptionsLiveData.value!!)
            // 更新する処方情報のindexを探す
            // 処方ID＆処方日で一致している薬を検索
            val modifyPrescriptionModelIndex = prescriptionsLiveData.value!!.indexOfFirst { item ->
                var isModify = false
                // A row matches when both its date and its medicine id equal the event's.
                // indexOfFirst gives -1 when no row matches.
                if (item.date == medicine.medicine.dispensingDate &&
                    item.medicine.id == medicine.medicine.id) {
                    isModify = true
                }
                isModify
            }
            // 既存の情報が存在した場合
            if (modifyPrescriptionModelIndex != -1) {
                // Logs only when a matching row exists.
                Logger.debug("### 既存情報を更新 date:[${medicine.medicine.dispensingDate}] medicineIndex:[${modifyPrescriptionModelIndex}] ###")
                // 処方薬のみ
                if (medicine.isPrescription) {
                    // Only prescription events have their times filled out the way loaded data is;
                    // other events are stored as received.
                    medicine.medicine.medicines.forEach { prescriptionMedicine ->
                        // 服用設定時間を設定
                        val resultList = mutableListOf<MedicineTimeModel>()

                        // 未設定の服用時間を未選択で追加
                        if (!prescriptionMedicine.medicineTimes.any { resource -> resource.type == 1 }) {
                            val morningTime = MedicineTimeModel(
                                type = 1,
                                label = "朝"
                            )
                            resultList.add(morningTime)
                        }
                        if (!prescriptionMedicine.medicineTimes.any { resource -> resource.type == 2 }) {
                            val noonTime = MedicineTimeModel(
                                type = 2,
                                label = "昼"
                            )
                            resultList.add(noonTime)
                        }
                        if (!prescriptionMedicine.medicineTimes.any { resource -> resource.type == 3 }) {
                            val nightTime = MedicineTimeModel(
                                type = 3,
                                label = "夜"
                            )
                            resultList.add(nightTime)
                        }
                        // 寝る前状態設定
                        if (!prescriptionMedicine.medicineTimes.any { resource -> resource.type == 4 }) {
                            val beforeSlipping = MedicineTimeModel(
                                type = 4,
                                label = "寝る前"
                            )
                            resultList.add(beforeSlipping)
                        }
                        // 頓服状態設定
                        if (!prescriptionMedicine.medicineTimes.any { resource -> resource.type == 5 }) {
                            val asNeeded = MedicineTimeModel(
                                type = 5,
                                label = "頓服"
                            )
                            resultList.add(asNeeded)
                        }

                        // 既存のResourceを選択済みで追加
                        prescriptionMedicine.medicineTimes.forEach { resource ->
                            resource.isSelected = true
                            resultList.add(resource)
                        }

                        if (resultList.size > 1) {
                            // This path sorts with MedicineTimeSortComparator, whereas the load
                            // path uses MedicineTimeOrderComparator.
                            resultList.sortWith(MedicineTimeSortComparator())
                        }

                        prescriptionMedicine.medicineTimes = resultList
                    }
                }
                // copy keeps the row's type and date and swaps in the event's medicine object.
                newPrescriptionModels[modifyPrescriptionModelIndex] =
                    prescriptionsLiveData.value!![modifyPrescriptionModelIndex].copy(
                        medicine = medicine.medicine
                    )
                    Logger.debug("### 更新された処方情報:[${newPrescriptionModels[modifyPrescriptionModelIndex]}] ###")
            }

            // Posted even when no row matched; observers then receive an unchanged copy of the
            // list.
            prescriptionsLiveData.postValue(newPrescriptionModels.toList())
        }
    }
}
