/*
 * Backs the sleep list screen. It fetches sleep records for a date range and expands them into a
 * newest-first list, with one section header per day followed by that day's sleep rows. It
 * publishes that list, per-day graph tabs and scroll targets through LiveData. Each load entry
 * point works out a date range and hands it to getRangeAllSleepAsync, which calls the use case in
 * viewModelScope and then replaces, prepends or appends rows by load type. After every list
 * change, updateGraphs and buildGraphTabs rerun on the same list so graph data follows the rows.
 * confirmHidden is set separately from an app-wide hide flag or the Fitbit cooperation status.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.sleep_function.sleep_list.SleepListUseCase
import jp.welvovan.karte.domain.usecase.mypage.cooperation.CooperationUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.devices.DeviceServiceCode
import jp.welvovan.karte.models.sleep.LoadSleepType
import jp.welvovan.karte.models.sleep.LoadSleepType.CALENDAR
import jp.welvovan.karte.models.sleep.LoadSleepType.INIT
import jp.welvovan.karte.models.sleep.LoadSleepType.NEWER
import jp.welvovan.karte.models.sleep.LoadSleepType.OLDER
import jp.welvovan.karte.models.sleep.SleepListGraphModel
import jp.welvovan.karte.models.sleep.SleepListModel
import jp.welvovan.karte.models.sleep.SleepListType.LIST
import jp.welvovan.karte.models.sleep.SleepListType.SECTION
import jp.welvovan.karte.models.sleep.SleepModel
import jp.welvovan.karte.models.sleep.SleepDetailModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch
import jp.welvovan.karte.utils.NetworkUtils
import util.Logger
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit
import status.AppStatus

class SleepListViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase,
    private val sleepListUseCase: SleepListUseCase,
    private val cooperationSettingUseCase: CooperationUseCase,
) : BaseCheckViewModel(context, baseUseCase),
    TrackerContract.ViewModel {

    /**
     * Every date sent to the API and compared with recordDate uses this form, which
     * LocalDate.parse also reads back.
     */
    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    /**
     * loadCalendarMonth sets both fields, and loadInitialSleeps or any successful load resets them
     * to 0.
     */
    var calendarYear = 0
    var calendarMonth = 0
    /**
     * This is the reference day for ranges, caps and the graph's today check. Only
     * loadInitialSleeps refreshes it, so it can lag behind the real date while the ViewModel
     * lives.
     */
    private var nowDate = LocalDate.now()
    val confirmHidden = MutableLiveData<Boolean>()

    /**
     * Rows run newest first. Each day has a SECTION header, then its LIST rows, or one placeholder
     * LIST row with an empty id when the day has no sleeps.
     */
    val sleepList = MutableLiveData<List<SleepListModel>>()
    val graphTabs = MutableLiveData<List<SleepListGraphTabModel>>()

    /**
     * updateGraphs replaces its graphs only when the list contains a row dated nowDate.
     */
    val graphModel = SleepListGraphModel()
    /**
     * This is the index in sleepList to scroll to after NEWER and CALENDAR loads, and it can be -1
     * when the looked-up header is absent.
     */
    val scrollPosition: MutableLiveData<Int> = MutableLiveData<Int>()

    /**
     * This holds a pair of graph tab indexes. NEWER sets both halves to the same value, while the
     * other cases use 0 as the second.
     */
    val scrollTarget: MutableLiveData<Pair<Int, Int>> = MutableLiveData<Pair<Int, Int>>()
    val pendingPosition: MutableLiveData<Int> = MutableLiveData<Int>()
    /**
     * This records the kind of the latest request and is written when its coroutine starts, before
     * the network check.
     */
    var loadType = LoadSleepType.INIT
    /**
     * This blocks overlapping loads. Each early exit of the load functions and the end of the
     * coroutine clears it.
     */
    private var isRequesting = false

    val minDate: String = "1970-01-01"

    /** The header of the list screen: its icons, title and what they do. */
    val action = Action()

    class Action {
        val statusBarColor = ObservableInt()
        val iconHelp = ObservableInt()
        val iconAddRecordMeal = ObservableInt()
        val iconFilterCalendar = ObservableInt()
        val title = ObservableField<String>()
        var onClickBack: (() -> Unit)? = null
        var onHelp: (() -> Unit)? = null
        var onCalendarListener: (() -> Unit)? = null
    }

    /** The day the loads count from, and the form of the list's record dates. */
    val today: LocalDate get() = nowDate
    val dateFormatter: DateTimeFormatter get() = dateFormat

    /**
     * Replaces one day's LIST rows with the sleeps in sleepModel and leaves headers and other days
     * alone. It works on a copy, so observers get a new list, and then refreshes the graphs and
     * points scrollTarget at that day's tab.
     */
    fun updateSleep(recordDate: String, sleepModel: SleepModel) {
        val list = sleepList.value.let { current ->
            mutableListOf<SleepListModel>().apply { current?.let { addAll(it) } }
        }

        // New rows go where the day's first LIST row was. Removing that day's rows never shifts
        // this index, because all of them sit at or after it.
        var addIndex = list.indexOfFirst {
            it.recordDate == recordDate && it.type == LIST
        }

        list.retainAll { it.recordDate != recordDate || it.type != LIST }

        val sleeps = sleepModel.recordData.sleeps
        if (sleeps != null) {
            // Each row keeps its position within the day. The flag is true for every row but the
            // last, so three sleeps give true, true, false.
            sleeps.forEachIndexed { index, item ->
                list.add(
                    addIndex,
                    SleepListModel(
                        LIST,
                        index != sleeps.size - 1,
                        sleepModel.id,
                        index,
                        recordDate,
                        item
                    )
                )
                addIndex++
            }
        }

        val endIndex = list.indexOfLast {
            it.recordDate == recordDate && it.type == LIST
        }
        // When no sleeps are left, a placeholder goes right after the day's header so the day
        // still has a row and a graph tab.
        if (endIndex == -1) {
            val sectionIndex = list.indexOfFirst {
                it.recordDate == recordDate && it.type == SECTION
            }
            list.add(sectionIndex + 1, SleepListModel(LIST, false, "", sectionIndex + 1, recordDate, SleepDetailModel()))
        }

        updateGraphs(list)
        sleepList.setValue(list)

        buildGraphTabs(list)
        // Each tab holds rows of a single date, so sleeps[0] identifies the tab's day.
        val newTabIndex = graphTabs.value.orEmpty()
            .indexOfFirst { it.sleeps[0].recordDate == recordDate }
        scrollTarget.setValue(Pair(newTabIndex, 0))
    }

    /**
     * グラフ用データ生成
     *
     * @param list 睡眠データ
     */
    private fun buildGraphTabs(list: MutableList<SleepListModel>) {
        // yyyy-MM-dd strings sort in date order, so tabs run newest first, one per day (tab 0 is
        // the newest, drawn on the right); placeholder rows are kept, so no tab is empty.
        val data = list.filter { it.type == LIST }
            .sortedByDescending { it.recordDate }

        val map = linkedMapOf<String, MutableList<SleepListModel>>()
        // The stable sort keeps rows of one day in list order, and the linked map keeps the
        // first-seen date first.
        data.forEach { map.getOrPut(it.recordDate) { mutableListOf() }.add(it) }
        val tabs = map.values.map { SleepListGraphTabModel(it) }

        graphTabs.setValue(tabs)
    }

    /**
     * グラフ
     *
     * @param list 睡眠データ
     */
    private fun updateGraphs(list: MutableList<SleepListModel>) {
        // Without a row dated nowDate, graphModel keeps its previous graphs.
        val todayIndex = list.indexOfFirst { LocalDate.parse(it.recordDate) == nowDate }
        if (todayIndex == -1) return

        val graphData = mutableListOf<SleepListModel>()
        // Rows are collected from the top until the first row dated seven days before the first
        // row. If the first row is day D, this keeps D down to D-6. If that day is not in the
        // list, every LIST row is taken.
        val sevenDaysBefore = LocalDate.parse(list[0].recordDate).minusDays(7)
        for (data in list) {
            if (sevenDaysBefore == LocalDate.parse(data.recordDate)) break
            if (data.type == LIST) graphData.add(data)
        }

        graphModel.graphs = graphData
    }

    fun getSleepAt(position: Int): SleepListModel = sleepList.value?.get(position) ?: SleepListModel()
    fun getSleepList(): List<SleepListModel> = sleepList.value.orEmpty()
    /**
     * Returns the newest day shown, or nowDate when the first row carries an empty recordDate.
     */
    fun getBaseDate(): LocalDate {
        val sleep = getSleepAt(0)
        return if (sleep.recordDate.isEmpty()) nowDate else LocalDate.parse(sleep.recordDate)
    }

    /**
     * Graph mode counts one item per day tab, and list mode counts every header and row.
     */
    fun getItemCount(isGraph: Boolean): Int = if (isGraph) graphTabs.value.orEmpty().size else getSleepList().size

    /**
     * This skips the isRequesting check that the other loads make, so it can start while a request
     * is running.
     */
    fun loadCalendarMonth(year: Int, month: Int) {
        isRequesting = true

        calendarYear = year
        calendarMonth = month

        // For month 7, calendarDate is the 31st of July and fromDate is the 1st of June. toDate is
        // the 31st of August, or nowDate when that is not earlier. calendarDate becomes
        // standardDate, which the scroll logic looks for after the load.
        val firstDateOfMonth = LocalDate.of(year, month, 1)
        val calendarDate = LocalDate.of(year, month, firstDateOfMonth.lengthOfMonth())
        val fromDate = calendarDate.minusMonths(1).withDayOfMonth(1)
        val toDate = if (calendarDate.plusMonths(1) < nowDate) calendarDate.plusMonths(1) else nowDate
        getRangeAllSleepAsync(true, CALENDAR, fromDate, toDate, calendarDate)
    }

    fun loadInitialSleeps() {
        if (isRequesting) return
        isRequesting = true

        calendarYear = 0
        calendarMonth = 0

        // The range runs from the first day of the previous month to today. For example, any day
        // in June starts from the 1st of May.
        nowDate = LocalDate.now()
        val fromDate = nowDate.minusMonths(1).run { LocalDate.of(year, monthValue, 1) }
        getRangeAllSleepAsync(true, INIT, fromDate, nowDate)
    }

    fun loadNewerSleeps() {
        if (isRequesting) return
        isRequesting = true

        // Rows are newest first, so first() is the newest day. A null list just releases the flag.
        sleepList.value?.let { sleeps ->
            val fromDate = LocalDate.parse(sleeps.first().recordDate).plusDays(1)
            if (fromDate > nowDate) {
                Logger.d()
                isRequesting = false
                return
            }
            // At most one month is fetched. A start on the 10th ends on the 9th of the next month,
            // capped at nowDate.
            val toDate = if (fromDate.plusMonths(1).minusDays(1) >= nowDate) {
                nowDate
            } else {
                fromDate.plusMonths(1).minusDays(1)
            }
            // Paging loads show no loader, so their errors go to errorResId instead of a popup
            // message.
            getRangeAllSleepAsync(loadType = NEWER, fromDate = fromDate, toDate = toDate)
        } ?: run { isRequesting = false }
    }

    fun loadOlderSleeps() {
        if (isRequesting) return
        isRequesting = true

        sleepList.value?.let { sleeps ->
            val toDate = LocalDate.parse(sleeps.last().recordDate).minusDays(1)
            val fromDate = if (toDate.withDayOfMonth(1) < LocalDate.parse(minDate)) {
                LocalDate.parse(minDate)
            } else {
                toDate.withDayOfMonth(1)
            }

            getRangeAllSleepAsync(loadType = OLDER, fromDate = fromDate, toDate = toDate)
        } ?: run { isRequesting = false }
    }

    /**
     * isLoading decides both whether the loader shows and whether errors surface as a message
     * string or as a resource id.
     */
    private fun getRangeAllSleepAsync(
        isLoading: Boolean = false,
        loadType: LoadSleepType,
        fromDate: LocalDate,
        toDate: LocalDate,
        standardDate: LocalDate = nowDate
    ) {
        viewModelScope.launch {
            Logger.log("### fromDate:[$fromDate] toDate:[$toDate] ###")

            if (isLoading) loadingEvent.setValue(true)
            this@SleepListViewModel.loadType = loadType

            // This return skips the end of the coroutine, so this branch releases the flag and
            // hides the loader itself.
            if (!NetworkUtils.isNetworkConnect(context)) {
                if (isLoading) {
                    errorMessage.setValue(context.getString(R.string.error_common_popup_message))
                    isRequesting = false; loadingEvent.setValue(false)
                } else {
                    errorResId.value = R.string.error_get_sleep_schedule
                    isRequesting = false; loadingEvent.setValue(false)
                }
                return@launch
            }

            // APIコール
            apiCall {
                sleepListUseCase.getSleepList(
                    fromDate.format(dateFormat),
                    toDate.format(dateFormat)
                )
            }.let { result ->
                if (result is Resource.Success) {
                    // Any success clears the calendar month, including one that loadCalendarMonth
                    // has just set.
                    calendarYear = 0
                    calendarMonth = 0

                    val data = mutableListOf<SleepListModel>()
                    // until counts days with the end excluded, so repeat(diffDay + 1) covers both
                    // bounds. A range from the 1st to the 3rd gives diffDay 2 and three days,
                    // built from toDate backwards.
                    val diffDay = fromDate.until(toDate, ChronoUnit.DAYS).toInt()
                    val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

                    Logger.log("### diffDay:[$diffDay] ###")

                    repeat(diffDay + 1) {
                        /* リスト生成 */
                        // セクションヘッダー追加
                        val recordDate = toDate.minusDays(it.toLong()).format(dateFormatter)
                        data.add(SleepListModel(SECTION, false, "", 0, recordDate, SleepDetailModel()))

                        // リスト追加
                        result.value?.filter { item -> item.recordDate == recordDate }?.forEach { item ->
                            val sleeps = item.recordData.sleeps
                            if (sleeps != null) {
                                sleeps.forEachIndexed { position, sleep ->
                                    data.add(
                                        SleepListModel(
                                            LIST, position != sleeps.size - 1,
                                            item.id, position, recordDate, sleep
                                        )
                                    )
                                }
                            }
                        }

                        // リスト項目が無い日にはダミーデータを入れる
                        val dateIndex = data.indexOfFirst { item ->
                            item.recordDate == recordDate && item.type == LIST
                        }
                        // A day with no returned sleeps still gets one placeholder LIST row. Only
                        // this date's rows can match the search above.
                        if (dateIndex == -1) {
                            data.add(SleepListModel(LIST, false, "", 0, recordDate, SleepDetailModel()))
                        }
                    }

                    val sleepList = data.toList()
                    val newList = mutableListOf<SleepListModel>()

                    // OLDER appends the fetched days after the current rows, and NEWER puts them
                    // ahead. This keeps the merged list newest first, and a null current list
                    // leaves only the new rows.
                    when (loadType) {
                        INIT, CALENDAR -> {
                            newList.addAll(sleepList)
                        }
                        OLDER -> {
                            this@SleepListViewModel.sleepList.value?.let { newList.addAll(it) }
                            newList.addAll(sleepList)
                        }
                        NEWER -> {
                            newList.addAll(sleepList)
                            this@SleepListViewModel.sleepList.value?.let { newList.addAll(it) }
                        }
                        else -> {}
                    }

                    updateGraphs(newList)
                    this@SleepListViewModel.sleepList.setValue(newList)

                    /* グラフ用データ */
                    buildGraphTabs(newList)

                    val sleeps = this@SleepListViewModel.sleepList.value
                    sleeps?.let {
                        if (loadType == NEWER) {
                            // The target is the header for the last day of the month before
                            // toDate's month. indexOfLast gives -1 if that header is missing.
                            val recordDate = toDate.withDayOfMonth(1).minusDays(1)
                                .format(dateFormat)
                            val index = it.indexOfLast { item -> item.type == SECTION && item.recordDate == recordDate }
                            scrollPosition.setValue(index)
                        } else if (loadType == CALENDAR) {
                            // For a past month, the target is the header of its last day, plus one
                            // when the following month reaches nowDate. Otherwise it is the top.
                            val index = if (standardDate < nowDate) {
                                it.indexOfLast { item ->
                                    item.type == SECTION && item.recordDate == standardDate.format(dateFormat)
                                } + if (standardDate.plusMonths(1) >= nowDate) 1 else 0
                            } else 0
                            scrollPosition.setValue(index)
                        }
                    }

                    val tabs = graphTabs.value
                    if (tabs != null) when (loadType) {
                        INIT -> {
                            scrollTarget.setValue(Pair(0, 0))
                        }
                        NEWER -> {
                            val recordDate = toDate.withDayOfMonth(1).minusDays(1)
                                .format(dateFormat)
                            // The tab holding that day is found, or 0 is used if none holds it.
                            // Both values are set 3 less, which goes negative for the first three
                            // tabs.
                            val index = tabs.indexOfFirst { tab ->
                                tab.sleeps.any { it.recordDate == recordDate }
                            }
                            val offsetPosition =
                                if (index == -1) 0 else index
                            Logger.log("### NEWER offsetPosition:[$offsetPosition] ###")
                            scrollTarget.setValue(Pair(offsetPosition - 3, offsetPosition - 3))
                        }
                        CALENDAR -> {
                            // For a past month, the target is the tab of its last day plus 3, or 0
                            // when that tab is missing or the month is current.
                            val index = if (standardDate < nowDate) {
                                tabs.indexOfFirst { tab ->
                                    tab.sleeps.any { it.recordDate == standardDate.format(dateFormat) }
                                }
                            } else -1
                            val offsetPosition =
                                if (index == -1) 0 else index + 3
                            Logger.log("### CALENDAR offsetPosition:[$offsetPosition] ###")
                            scrollTarget.setValue(Pair(offsetPosition, 0))
                        }
                        else -> {}
                    }
                } else if (result is Resource.Failure) {
                    // Resource.Failure is reported only through duplicateEvent. Other non-success
                    // results show the sleep error instead.
                    duplicateEvent.setValue(true)
                } else {
                    /* 取得失敗時 */
                    if (isLoading) {
                        errorMessage.setValue(context.getString(R.string.error_get_sleep_schedule))
                    } else {
                        errorResId.value = R.string.error_get_sleep_schedule
                    }
                }
            }

            // This runs after every API result, so the flag and the loader are released whatever
            // the outcome.
            isRequesting = false; loadingEvent.setValue(false)
        }
    }

    /**
     * When AppStatus.hideStatus is set, confirmHidden becomes true without an API call. Otherwise
     * it is true only when the Fitbit cooperation's sleep menu status equals 1, and false when
     * that status is absent or the call does not succeed.
     */
    fun checkSleepFitbitCooperationConfirmHide() {
        viewModelScope.launch {
            AppStatus.hideStatus.also {
                Logger.log("### hideStatus:[$it] ###")
                if (it) {
                    confirmHidden.setValue(true)
                    return@launch
                }
            }

            apiCall {
                cooperationSettingUseCase.getCooperations()
            }.let {
                if (it is Resource.Success) {
                    val status = it.value?.first { cooperation ->
                        cooperation.serviceCode == DeviceServiceCode.FITBIT.serviceCode
                    }?.fitbitSleepMenuDetail?.status ?: 0
                    Logger.log("### Fitbit 睡眠のステータス:[$status] ###")
                    confirmHidden.setValue(status == 1)
                } else {
                    confirmHidden.setValue(false)
                }
            }
        }
    }

    @Keep
    data class SleepListGraphTabModel(
        val sleeps: List<SleepListModel> = emptyList()
    )
}
