/*
 * Keeps a newest-first list of meal rows for a scrolling screen and fetches it from
 * FoodListUseCase by date range: a first window, pages above or below the loaded ends, or a window
 * around a month picked on a calendar. Every load goes through getRangeAllSleepAsync, which checks
 * the network, calls the use case inside apiCall, merges the mapped rows into foodListLiveData
 * according to loadType and posts a scroll target. loadInitial, loadNewer and loadOlder share the
 * isFetching flag and return early while it is set; the fetch coroutine clears it. Tapping a row
 * posts an intent for the meal screen, and updateOneDayFoods replaces one day's rows in place.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_list

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import jp.welvovan.karte.utils.NetworkUtils

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.food_function.food_list.FoodListUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.food.FoodAddUpdateImageModel
import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.models.food.FoodListModel
import jp.welvovan.karte.models.food.FoodListType
import jp.welvovan.karte.models.food.FoodModel
import jp.welvovan.karte.models.food.LoadFoodType
import jp.welvovan.karte.models.food.TrackEventType
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.presentation.ui.home.food_function.food_add_update.FoodAddUpdateActivity

import kotlinx.coroutines.launch

import util.Logger

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class FoodListViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase,
    private val foodListUseCase: FoodListUseCase
) : BaseCheckViewModel(context, baseUseCase),
    TrackerContract.ViewModel {
    /**
     * Set before each fetch and cleared when the fetch coroutine ends or a paging call finds
     * nothing to load.
     */
    var isFetching = false
    /**
     * Year and month picked on the calendar; loadInitial and every successful fetch reset both to
     * 0.
     */
    var calendarYear = 0
    var calendarMonth = 0
    val foodListLiveData = MutableLiveData<List<FoodListModel>>()
    val scrollIndex = MutableLiveData<Int>()
    val newFoodIntent = MutableLiveData<Intent>()
    val viewFoodIntent = MutableLiveData<Intent>()
    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")
    /**
     * Upper bound for every fetch range; only loadInitial refreshes it, so it keeps its old value
     * while the screen stays open across midnight.
     */
    var today = LocalDate.now()
    /**
     * Lower bound for loadOlder: no page starts before this date.
     */
    val minDate = "1980-01-01"
    /**
     * Kind of the latest fetch, written when its coroutine starts.
     */
    var loadType = LoadFoodType.INIT
    // The names the list screen observes: the list, where to scroll, and the meal screen to open.
    val foodList: MutableLiveData<List<FoodListModel>> get() = foodListLiveData
    val scrollPosition: MutableLiveData<Int> get() = scrollIndex
    /**
     * Joins the new-meal and view-meal intents into one stream, emitting whichever source was set
     * last.
     */
    val cameraEvent = MediatorLiveData<Intent>().apply {
        addSource(newFoodIntent) { value = it }
        addSource(viewFoodIntent) { value = it }
    }

    /**
     * Throws if the list has never been loaded, because of the non-null assertion.
     */
    fun getItem(index: Int) = foodListLiveData.value!![index]

    /**
     * Unlike the paging methods, this starts a fetch whether or not isFetching is set.
     */
    fun loadCalendarMonth(calendarYear: Int, calendarMonth: Int) {
        isFetching = true
        this.calendarYear = calendarYear
        this.calendarMonth = calendarMonth

        // Last day of the chosen month, e.g. month 2 of a leap year gives the 29th; it is also
        // passed on as the date to scroll to.
        val calendarDate = LocalDate.of(
            calendarYear,
            calendarMonth,
            LocalDate.of(calendarYear, calendarMonth, 1).lengthOfMonth()
        )
        // Starts on the first of the previous month and ends on the same day in the next month,
        // shortened if that month is shorter: month 6 gives the 1st of month 5 to the 30th of
        // month 7.
        val fromDate = calendarDate.minusMonths(1).withDayOfMonth(1)
        val toDate = calendarDate.plusMonths(1).let {
            // Cut back to today when the end would be today or later.
            if (it >= today) today else it
        }

        getRangeAllSleepAsync(true, LoadFoodType.CALENDAR, fromDate, toDate, calendarDate)
    }

    fun loadInitial() {
        if (isFetching) return

        isFetching = true
        calendarYear = 0
        calendarMonth = 0
        today = LocalDate.now()
        // The first window runs from the first of last month through today, so it covers between
        // one and two months.
        val fromDate = today.minusMonths(1).let {
            LocalDate.of(it.year, it.monthValue, 1)
        }
        val toDate = today

        getRangeAllSleepAsync(true, LoadFoodType.INIT, fromDate, toDate)
    }

    fun loadNewer() {
        if (isFetching) return

        isFetching = true
        // The list is newest-first, so its first row is the newest loaded date; if nothing has
        // loaded yet, only the flag is cleared.
        foodListLiveData.value?.also { list ->
            val nowFromDate = list.first().groupDate
            val newFromDate = LocalDate.parse(nowFromDate).plusDays(1)
            // Nothing newer exists past today; the flag is cleared here because no coroutine will
            // run.
            if (newFromDate > today) {
                Logger.trace("### リストの一番上まで来たので何もしない ###")
                isFetching = false
                return
            }
            // One month from the new start: if the top row is the 10th, this fetches the 11th to
            // the 10th of next month, capped at today.
            val nextFetchDate = newFromDate.plusMonths(1).minusDays(1)
            val toDate = if (nextFetchDate >= today) today else nextFetchDate

            getRangeAllSleepAsync(false, LoadFoodType.NEWER, newFromDate, toDate, standardDate = today)
        } ?: run { isFetching = false }
    }

    fun loadOlder() {
        if (isFetching) return

        isFetching = true
        foodListLiveData.value?.also { list ->
            val nowToDate = list.last().groupDate
            // Ends the day before the oldest row and starts on the first of that day's month: an
            // oldest row on the 1st gives all of the previous month, one on the 20th gives the 1st
            // to the 19th.
            val newToDate = LocalDate.parse(nowToDate).minusDays(1)
            val newFromDate = newToDate.withDayOfMonth(1).let {
                // Clamped so the start never falls before minDate.
                if (it < LocalDate.parse(minDate)) LocalDate.parse(minDate) else newToDate.withDayOfMonth(1)
            }

            getRangeAllSleepAsync(false, LoadFoodType.OLDER, newFromDate, newToDate)
        } ?: run { isFetching = false }
    }

    fun onItemClick(index: Int) {
        val item = getItem(index)
        Logger.debug("### index:[$index] foods:[$item] ###")
        when (item.type) {
            // An empty day opens a new-meal screen at the default 07:00 with one image entry whose
            // index is -1.
            FoodListType.EMPTY_LIST -> {
                newFoodIntent.value = (
                    FoodAddUpdateActivity.IntentFactory.createIntent(
                        context,
                        item.isOldFood,
                        false,
                        false,
                        FoodAddUpdateModel(
                            item.groupDate,
                            "07:00",
                            foodImages = ArrayList<FoodAddUpdateImageModel>().apply {
                                add(FoodAddUpdateImageModel(foodImageIndex = -1))
                            },
                            trackEventType = TrackEventType.NEW_FOOD
                        )
                    )
                )
            }
            else -> {
                // Sends the analytics event before the view-meal intent is posted.
                trackerUseCase.sendEvent(FirebaseAnalyticsEventType.MEAL_LIST_SUM_PHOTO)
                // The start time is the first image time after sorting; Kotlin sorts nulls first,
                // so any image without a time gives 07:00. Null image fields become empty strings.
                viewFoodIntent.value = (
                    FoodAddUpdateActivity.IntentFactory.createIntent(
                        context,
                        item.isOldFood,
                        true,
                        false,
                        FoodAddUpdateModel(
                            item.groupDate,
                            item.foodImages.sortedBy { it.foodImageTime }.first().foodImageTime
                                ?: "07:00",
                            foodImages = item.foodImages.map { model ->
                                FoodAddUpdateImageModel(
                                    false,
                                    foodImageClass = model.foodImageClass,
                                    foodImage = model.foodImage ?: "",
                                    foodImageThumbnail = model.foodImageThumbnail ?: "",
                                    foodImageComment = model.foodImageComment ?: "",
                                    foodImageIndex = model.foodImageIndex
                                )
                            },
                            trackEventType = TrackEventType.VIEW_FOOD
                        )
                    )
                )
            }
        }
    }

    private fun getRangeAllSleepAsync(
        isLoading: Boolean = false,
        loadType: LoadFoodType,
        fromDate: LocalDate,
        toDate: LocalDate,
        standardDate: LocalDate = today,
    ) {
        viewModelScope.launch {
            Logger.debug("### fromDate:[$fromDate] toDate:[$toDate] ###")
            // Only loads with isLoading turn the loading indicator on, but every exit turns it
            // off.
            if (isLoading) loadingEvent.value = true
            this@FoodListViewModel.loadType = loadType

            // When offline, loads with isLoading show the offline text, while paging loads post
            // the generic API error id instead.
            if (!NetworkUtils.isNetworkConnect(context)) {
                if (isLoading) {
                    errorMessage.value = context.getString(R.string.common_field_error_offline)
                } else {
                    errorResId.value = R.string.common_field_error_api
                }
                isFetching = false
                loadingEvent.value = false
                return@launch
            }

            when (val result = apiCall {
                foodListUseCase.getFoodList(
                    fromDate.format(dateFormat),
                    toDate.format(dateFormat)
                )
            }) {
                is Resource.Success -> {
                    // A successful fetch clears the calendar selection whatever the load type.
                    calendarYear = 0
                    calendarMonth = 0

                    val foodListModels = FoodListMapper.toFoodList(true, fromDate, toDate, result.data)
                    val list = mutableListOf<FoodListModel>()
                    // Because the list is newest-first, OLDER rows go after the current ones and
                    // NEWER rows before them; INIT and CALENDAR replace the list.
                    when (loadType) {
                        LoadFoodType.INIT -> list.addAll(foodListModels)
                        LoadFoodType.OLDER -> {
                            foodListLiveData.value?.also { list.addAll(it) }
                            list.addAll(foodListModels)
                        }
                        LoadFoodType.NEWER -> {
                            list.addAll(foodListModels)
                            foodListLiveData.value?.also { list.addAll(it) }
                        }
                        LoadFoodType.CALENDAR -> list.addAll(foodListModels)
                    }
                    foodListLiveData.value = list

                    foodListLiveData.value?.also { list ->
                        if (loadType == LoadFoodType.NEWER) {
                            // Scrolls to the last SECTION dated the day before the first of
                            // toDate's month, e.g. toDate on the 10th gives the last day of the
                            // previous month; with no match indexOfLast gives -1, and -1 is still
                            // posted.
                            val index = list.indexOfLast {
                                it.type == FoodListType.SECTION &&
                                        it.groupDate == toDate.withDayOfMonth(1).minusDays(1)
                                    .format(dateFormat)
                            }
                            scrollIndex.value = index
                        } else if (loadType == LoadFoodType.CALENDAR) {
                            // Calendar loads scroll to the SECTION dated the chosen month's last
                            // day when that day is before today, otherwise to the top.
                            if (standardDate < today) {
                                val index = list.indexOfLast {
                                    it.type == FoodListType.SECTION &&
                                            it.groupDate == standardDate.format(dateFormat)
                                }
                                scrollIndex.value = index
                            } else {
                                scrollIndex.value = 0
                            }
                        }
                    }
                }
                is Resource.Failure -> {
                    // Failure results post duplicateEvent rather than an error message.
                    duplicateEvent.value = true
                }
                else -> {
                    // Any other result shows the API error, as text for loads with isLoading and
                    // as a resource id for paging loads.
                    if (isLoading) {
                        errorMessage.value = context.getString(R.string.common_field_error_api)
                    } else {
                        errorResId.value = R.string.common_field_error_api
                    }
                }
            }
            // Reached on every path except the offline return, which resets both flags itself.
            isFetching = false
            loadingEvent.value = false
        }
    }

    /**
     * Works on a copy, so observers get a new list instance; if no SECTION row matches recordDate,
     * the copy is posted unchanged.
     */
    fun updateOneDayFoods(recordDate: String, nowFoods: List<FoodModel>) {
        viewModelScope.launch {
            val foodList = mutableListOf<FoodListModel>()

            foodListLiveData.value?.also { foodList.addAll(it) }

            val index = foodList.indexOfFirst {
                it.type == FoodListType.SECTION && it.groupDate == recordDate
            }
            if (index != -1) {
                // Drops every non-section row of that date and inserts freshly mapped rows just
                // after its section.
                foodList.removeAll { it.type != FoodListType.SECTION && it.groupDate == recordDate }
                foodList.addAll(
                    index + 1, FoodListMapper.toFoodList(
                        false, LocalDate.parse(recordDate),
                        LocalDate.parse(recordDate),
                        nowFoods
                    )
                )
            }

            foodListLiveData.value = foodList
        }
    }
}
