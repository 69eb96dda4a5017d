/*
 * Builds a day-by-day list of medicine-taking rows for a date range, fetched through
 * medicineTopUseCase, and publishes it through LiveData that the list screen reads.
 * getRangeAllTakingMedicineAsync walks from toDate back to fromDate, adding a section row for each
 * date, then one row per taking time or a single empty row. The new chunk either replaces
 * takingMedicineList or is joined before or after it, depending on the load type, and NEWER and
 * CALENDAR loads also post a scroll target. getItem, isItemCompleted and updateTakingMedicine
 * index into the published list, so they need a load to have set it first.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top.taking_list

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.welvovan.karte.utils.NetworkUtils
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_top.MedicineTopUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.eventbus.TakingMedicineRegisterCompleteEvent
import jp.welvovan.karte.models.medicine.LoadMedicineType
import jp.welvovan.karte.models.medicine.MedicineListType
import jp.welvovan.karte.models.medicine.TakingMedicineTabScreenModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.presentation.ui.home.medicine_function.MedicineConstants
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

/**
 * Network and API errors go out through the inherited loadingEvent, errorMessage, errorResId and
 * postResult rather than through fields declared here.
 */
class TakingMedicineTabListViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    private val trackerUseCase: TrackerUseCase,
    private val medicineTopUseCase: MedicineTopUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /**
     * Cleared at the end of every fetch coroutine; it is separate from the fetch parameter of the
     * same name, which only controls the loading indicator.
     */
    var isLoading = false
    /**
     * Within each loaded chunk, newer dates come before older ones, and every row position used by
     * the accessors below refers to this list.
     */
    val takingMedicineList = MutableLiveData<List<TakingMedicineTabScreenModel>>()
    /**
     * Holds the index of a section row, or -1 when indexOfLast finds no matching section.
     */
    val scrollPosition = MutableLiveData<Int>()
    val selectedPosition = MutableLiveData<Int>()
    val isRecyclerViewCleared = MutableLiveData<Boolean>()
    private val latestLoadType: LoadMedicineType = LoadMedicineType.INIT
    /**
     * The default focus date, also compared against in CALENDAR loads to choose between a section
     * and the top of the list.
     */
    var today: LocalDate = LocalDate.now()
    /**
     * Only checked for emptiness, and reset after every successful CALENDAR load.
     */
    var pendingScrollDate: String = ""

    /**
     * Both fromDate and toDate are included in the built range.
     */
    fun getRangeAllTakingMedicineAsync(
        isLoading: Boolean = false,
        isRecyclerViewClear: Boolean = false,
        loadType: LoadMedicineType,
        fromDate: LocalDate,
        toDate: LocalDate,
        standardDate: LocalDate = today
    ) {
        viewModelScope.launch {
            // The indicator is shown only when isLoading is true, and it is hidden again in that
            // same case after both the success and the error paths.
            if (isLoading) loadingEvent.value = true
            // Network connectivity check
            if (!NetworkUtils.isNetworkConnect(context)) {
                // With no network, no request is made and the list stays unchanged; the error is a
                // message string when loading was requested, otherwise a resource id.
                if (isLoading) {
                    errorMessage.value = context.getString(R.string.common_no_network_connection)
                } else {
                    errorResId.setValue(2131820896)
                }
            } else {
                // A non-success Resource falls through to postResult in the else branch below.
                val result = apiCall {
                    medicineTopUseCase.getTakingMedicineTabs(
                        fromDate.format(MedicineConstants.DATE_FORMAT),
                        toDate.format(MedicineConstants.DATE_FORMAT)
                    )
                }
                when (result) {
                    is Resource.Success -> {
                        isRecyclerViewCleared.value = isRecyclerViewClear
                        val list = mutableListOf<TakingMedicineTabScreenModel>()
                        // For example, a fromDate three days before toDate gives dayRange 3, so
                        // the loop covers four dates with toDate first; if fromDate is after
                        // toDate, the range is negative and the chunk ends up empty.
                        val dayRange = ChronoUnit.DAYS.between(fromDate, toDate).toInt()
                        val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        var emptyItemIndex = -1
                        for (idx in 0..dayRange) {
                            var date = toDate.minusDays(idx.toLong())
                            val dateString = date.format(dateFormat)
                            val section = TakingMedicineTabScreenModel(
                                MedicineListType.SECTION,
                                date = dateString
                            )
                            list.add(section)

                            // Items match only when their date string equals this pattern's output
                            // exactly, and each matching item adds one row per taking time.
                            result.data?.filter {
                                it.date == dateString
                            }?.map { item ->
                                item.takingMedicineTimes.map { time ->
                                    time.takingMedicineResults.map {
                                        // A blank unit name is replaced in place with a fixed
                                        // default, which changes the fetched objects themselves.
                                        if (it.doseUnitName.isEmpty()) {
                                            it.doseUnitName = "錠"
                                        }
                                    }
                                    val model = TakingMedicineTabScreenModel(
                                        MedicineListType.NOT_EMPTY_LIST,
                                        id = item.id,
                                        date = dateString,
                                        medicine = time
                                    )
                                    list.add(model)
                                }
                            }

                            // The search runs over the whole list, but only rows for this date
                            // count, so a date with no times gets one EMPTY_LIST row after its
                            // section.
                            val index = list.indexOfFirst {
                                it.date == dateString && it.type == MedicineListType.NOT_EMPTY_LIST
                            }
                            if (index == -1) {
                                val emptyData = TakingMedicineTabScreenModel(
                                    MedicineListType.EMPTY_LIST,
                                    date = dateString
                                )
                                list.add(emptyData)
                            }
                        }
                        val listMarge = list.toList()
                        val tabList = ArrayList<TakingMedicineTabScreenModel>()
                        // OLDER appends the older chunk after the existing rows, and NEWER puts
                        // the newer chunk in front of them; any other load type leaves tabList
                        // empty, which clears the list.
                        when (loadType) {
                            LoadMedicineType.INIT, LoadMedicineType.CALENDAR -> {
                                tabList.addAll(listMarge)
                            }

                            LoadMedicineType.OLDER -> {
                                takingMedicineList.value?.let {
                                    tabList.addAll(it)
                                }
                                tabList.addAll(listMarge)
                            }

                            LoadMedicineType.NEWER -> {
                                tabList.addAll(listMarge)
                                takingMedicineList.value?.let {
                                    tabList.addAll(it)
                                }
                            }

                            else -> {}
                        }
                        takingMedicineList.value = tabList
                        takingMedicineList.value?.let { takingMedicineList ->
                            when (loadType) {
                                LoadMedicineType.NEWER -> {
                                    // This finds the section for the last day of the month before
                                    // toDate's month: for a toDate on the 15th, the day is set to
                                    // the 1st and then moved back one day.
                                    emptyItemIndex = takingMedicineList.indexOfLast {
                                        it.type == MedicineListType.SECTION && it.date == toDate.withDayOfMonth(
                                            1
                                        ).minusDays(1).format(
                                            MedicineConstants.DATE_FORMAT
                                        )
                                    }
                                    scrollPosition.postValue(emptyItemIndex)
                                }

                                LoadMedicineType.CALENDAR -> {
                                    // カレンダーの選択時は対象日付が最新の場合、下端へスクロール、それ以外は上端へスクロールする
                                    if (pendingScrollDate.isNotEmpty()) {
                                        // When a scroll is pending, the target is always
                                        // standardDate's section, whether or not that date is
                                        // before today.
                                        emptyItemIndex = takingMedicineList.indexOfLast {
                                            it.type == MedicineListType.SECTION && it.date == standardDate.format(
                                                MedicineConstants.DATE_FORMAT
                                            )
                                        }
                                    } else {
                                        // An earlier date scrolls to its own section; today or a
                                        // later date gives 0, the top row, which holds the newest
                                        // date of a fresh list.
                                        if (standardDate < today) {
                                            emptyItemIndex = takingMedicineList.indexOfLast {
                                                it.type == MedicineListType.SECTION && it.date == standardDate.format(
                                                    MedicineConstants.DATE_FORMAT
                                                )
                                            }
                                        } else {
                                            emptyItemIndex = 0
                                        }
                                    }
                                    pendingScrollDate = ""
                                    scrollPosition.postValue(emptyItemIndex)
                                }

                                else -> Unit
                            }
                        }
                    }

                    else -> postResult(context, result, isLoading)
                }
            }
            // This line is reached after the offline branch as well as the API branches.
            this@TakingMedicineTabListViewModel.isLoading = false
            if (isLoading) loadingEvent.value = false
        }
    }

    /** The fragment's name for [getRangeAllTakingMedicineAsync]: [isForward] shows the loading screen, [isInitialize] renews the list's adapter. */
    fun loadTakingMedicineRange(isForward: Boolean = false, isInitialize: Boolean = false, type: LoadMedicineType, from: LocalDate, to: LocalDate, focusDate: LocalDate = today) =
        getRangeAllTakingMedicineAsync(isForward, isInitialize, type, from, to, focusDate)

    /**
     * Throws if no list has been published yet or if the index is out of range.
     */
    fun getItem(index: Int): TakingMedicineTabScreenModel {
        return takingMedicineList.value!![index]
    }

    fun getItemCount(): Int {
        return takingMedicineList.value?.size ?: 0
    }

    /**
     * Returns true only when the time has no note and none of its counted results hold any entered
     * data.
     */
    fun isItemCompleted(position: Int): Boolean {
        val item = takingMedicineList.value!![position]
        // Results with status 2 are ignored; type 5 is checked by volume, others by status
        return when (item.medicine.type) {
            // Example: a type 5 time with results (takingMedicineStatus 2, volume "1") and
            // (takingMedicineStatus 0, volume "") has no counted result with a volume, so it
            // counts as completed when its note is empty.
            5 -> {
                item.medicine.note.isEmpty() && item.medicine.takingMedicineResults.none {
                    it.takingMedicineStatus != 2 && it.volume.isNotEmpty()
                }
            }

            else -> {
                // Here a counted result blocks completion when its status is anything other than
                // 0.
                item.medicine.note.isEmpty() && item.medicine.takingMedicineResults.none {
                    it.takingMedicineStatus != 2 && it.status != 0
                }
            }
        }
    }

    /**
     * Copying the list gives LiveData a new list instance, but the row objects are shared, so the
     * id and medicine changes also apply to the old list's rows; event.index must be a valid
     * position, and only the event's first taking time is used.
     */
    fun updateTakingMedicine(event: TakingMedicineRegisterCompleteEvent) {
        viewModelScope.launch {
            val medicineList = takingMedicineList.value!!
            val newList = ArrayList<TakingMedicineTabScreenModel>()
            newList.addAll(medicineList)
            newList[event.index].id = event.medicine.id
            newList[event.index].medicine = event.medicine.takingMedicineTimes[0]
            // postValue hands the list to observers on the main thread later, so
            // takingMedicineList.value may still show the old list right after this call.
            takingMedicineList.postValue(newList)
        }
    }

}
