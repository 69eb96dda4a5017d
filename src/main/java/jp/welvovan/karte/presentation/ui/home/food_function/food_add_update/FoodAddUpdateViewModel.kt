/*
 * Backs the screen that registers or updates a meal record. It holds the meal being edited,
 * uploads its photos one at a time, and submits the record. After a successful submit it reloads
 * that day's food list and posts it on the event bus, adds points and narrows the returned rewards
 * to today's meal rewards not yet shown, sends analytics counts, and finally publishes the rewards
 * through pointAddEvent. If the submit does not succeed, foodModel is rebuilt from the JSON in
 * registerFoodJson, so that snapshot must be taken before sendFoodInfo runs. LiveData fields carry
 * state to the view, and plain vars hold edit flags and snapshots that helper code reaches through
 * alias properties.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import jp.welvovan.karte.db.DatabaseHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.food_function.food_add_update.FoodAddUpdateUseCase
import jp.welvovan.karte.domain.usecase.home.food_function.food_list.FoodListUseCase
import jp.welvovan.karte.domain.usecase.point.PointUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.eventbus.NowFoodsEvent
import jp.welvovan.karte.models.food.FoodAddUpdateImageModel
import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.models.food.FoodModel
import jp.welvovan.karte.models.food.NewFoodImageIndexType
import jp.welvovan.karte.models.food.TrackEventType
import jp.welvovan.karte.models.patient.PatientRewardsModel
import jp.welvovan.karte.models.point.PointAddModel
import jp.welvovan.karte.models.point.PointRewardsModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.presentation.ui.photo_select.SelectModeType
import jp.welvovan.karte.utils.Bus
import util.Logger
import util.PointPatientInfoChecker

/**
 * Each network call goes through apiCall, and the kind of Resource it returns decides which branch
 * runs.
 */
class FoodAddUpdateViewModel @Inject constructor(
    val context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase,
    val foodListUseCase: FoodListUseCase,
    val foodAddUpdateUseCase: FoodAddUpdateUseCase,
    val pointUseCase: PointUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    val isFoodSaved = MutableLiveData<Boolean>()
    val selectModeEvent = MutableLiveData<SelectModeType>()
    val isNewImageAdded = MutableLiveData<Boolean>()
    val photoIntentEvent = MutableLiveData<Intent>()
    val isUploading = MutableLiveData<Boolean>()
    val imageIndexEvent = MutableLiveData<Int>()
    val isLoadingVisible = MutableLiveData<Boolean>()
    val isSaveEnabled = MutableLiveData<Boolean>()
    val imageCountEvent = MutableLiveData<Int>()
    val pointAddEvent = MutableLiveData<PointAddModel>()
    val isBackEnabled = MutableLiveData<Boolean>()
    val isDeleteEvent = MutableLiveData<Boolean>()
    val isDuplicateFlag = MutableLiveData<Boolean>()

    // データを保持しておくたのモデル
    lateinit var foodModel: FoodAddUpdateModel
    /**
     * JSON of the meal as it was first loaded. The update analytics branch parses it to compare
     * comments, so it must hold a valid FoodAddUpdateModel whenever trackEventType is UPDATE_FOOD.
     */
    var originalFoodJson = ""
    /**
     * Snapshot that is parsed back into foodModel when the register call does not succeed. It is
     * reset to empty after a success.
     */
    var registerFoodJson = ""
    /**
     * Reported as the photo count for update events.
     */
    var photoCount = 0
    var isPhotoChanged = false
    var isCommentChanged = false
    var isImageAdded = false
    var isCanceled = false
    var isEditMode = false
    var isRequesting = false

    // The names the helper files of this screen use for the members above.
    val model: FoodAddUpdateModel get() = foodModel
    fun currentFood(): FoodAddUpdateModel = foodModel
    /**
     * These delegate to the property reference, so reads and writes through the alias change the
     * backing field itself and both names always agree.
     */
    var orgFoodJson: String by this::originalFoodJson
    var registerFoodModel: String by this::registerFoodJson
    var foodImageCount: Int by this::photoCount
    var isFoodRegistering: Boolean by this::isRequesting
    val registering: MutableLiveData<Boolean> get() = isUploading
    val selectedImageIndex: MutableLiveData<Int> get() = imageIndexEvent
    val addFoodImagesEvent: MutableLiveData<Boolean> get() = isNewImageAdded
    val closeEvent: MutableLiveData<Boolean> get() = isDeleteEvent
    /**
     * Returns duplicateEvent, which is not declared here and comes from a supertype, so setting
     * failureEvent.value writes to that LiveData.
     */
    val failureEvent: MutableLiveData<Boolean> get() = duplicateEvent
    val _foodAddUpdateUseCase: FoodAddUpdateUseCase get() = foodAddUpdateUseCase
    val patientApi: PointUseCase get() = pointUseCase
    val foodUpdateApi: FoodAddUpdateUseCase get() = foodAddUpdateUseCase
    suspend fun registerFood() = sendFoodInfo()

    suspend fun sendFoodInfo() {
        // A success must carry a non-null value, because its recordDate is read with !! to reload
        // that day's list.
        val mOriginModel = apiCall { foodAddUpdateUseCase.foodRegister(foodModel) }
        if (mOriginModel is Resource.Success) {
            val foodList = apiCall { foodListUseCase.setFoodList(mOriginModel.value!!.recordDate) }
            val date = mOriginModel.value!!.recordDate
            // If the list reload fails, foodListModel is null and the event is still posted with a
            // null list.
            val foodListModel = (foodList as? Resource.Success<List<FoodModel>?>)?.value
            Bus.post(NowFoodsEvent(date, foodListModel))
            // pointModel starts empty and stays empty if the rewards fetch, addPoint or the date
            // check fails, so every successful submit still sets pointAddEvent.
            var pointModel = PointAddModel()
            // Only whether this call succeeds is checked; its value is not read.
            val patientRewards = apiCall { pointUseCase.getPatientRewards() }
            if (patientRewards is Resource.Success) {
                val model = apiCall { pointUseCase.addPoint() }
                if (model is Resource.Success) {
                    val patientModel = model.value as PatientRewardsModel?
                    if (patientModel?.rewards.orEmpty().isNotEmpty()) {
                        val modelList = patientModel?.rewards.orEmpty()
                        // The first reward's date is the reference for today and for the
                        // notification bookkeeping. A null date there throws.
                        val limit = modelList[0].date!!

                        if (!PointPatientInfoChecker.isValidUtcDate(limit)) {
                            pointModel = PointAddModel()
                        } else {
                            // 今日の日付のポイントのみに絞り込み
                            val today = PointPatientInfoChecker.toLocalDate(limit)
                            // Keeps the entries whose date, parsed as UTC in the literal-Z format
                            // and reformatted as yyyy/MM/dd in the device time zone, equals today.
                            // A late UTC time can therefore land on the next local day.
                            val checkedTodayData = modelList.filter {
                                if (!it.date.isNullOrEmpty()) {
                                    val dateString = it.date
                                    val instance =
                                        Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                                    val sdf =
                                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                                    sdf.timeZone = instance.timeZone
                                    val date =
                                        try {
                                            sdf.parse(dateString)
                                        } catch (ex: ParseException) {
                                            null
                                        }
                                    var rewardedDateString = ""
                                    date?.let {
                                        rewardedDateString = SimpleDateFormat(
                                            "yyyy/MM/dd",
                                            Locale.JAPAN
                                        ).format(it)
                                    }
                                    rewardedDateString == today
                                } else {
                                    false
                                }
                            }

                            // 今日の日付のポイントが1度も通知されていたら、
                            // 最終通知日時と比較しさらに絞り込み
                            var checkedData: MutableList<PointRewardsModel>
                            // If the reference date was already notified today, only rewards newer
                            // than the stored latest notify date survive. Otherwise all of today's
                            // rewards are kept and the notify bookkeeping is reset.
                            if (PointPatientInfoChecker.isNotifiedToday(context, limit)) {
                                checkedData = mutableListOf()
                                val latestNotifyDate =
                                    PointPatientInfoChecker.getLatestNotifyDate(context)

                                checkedTodayData.forEach {
                                    val rewardedDate = it.date!!
                                    if (PointPatientInfoChecker.isNotifiedToday(
                                            context,
                                            rewardedDate
                                        )
                                    ) {
                                        // Only a strictly positive comparison against the stored
                                        // latest date keeps the entry.
                                        if (PointPatientInfoChecker.compareLocalDate(
                                                rewardedDate,
                                                latestNotifyDate
                                            ) > 0
                                        ) {
                                            checkedData.add(it)
                                        }
                                    }
                                }
                                // 最終通知日時更新
                                val editor = context.getSharedPreferences("latestPointNotifyDate", 0).edit()
                                editor.putString("latestPointNotifyDate", limit)
                                editor.apply()
                                val databaseHelper = DatabaseHelper.getInstance(context)
                                try {
                                    databaseHelper.updateLatestPointNotifyDate(databaseHelper.getDatabase(), limit)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } else {
                                checkedData = checkedTodayData.toMutableList()
                                // 通知表示日時保持
                                PointPatientInfoChecker.setNotifyDate(context, limit)
                                // アプリ側で持つ表示回数制限もリセット
                                PointPatientInfoChecker.clearNotifyDate(context)
                                // 最終通知日時更新
                                PointPatientInfoChecker.setLatestUtcDate(context, limit)
                            }

                            Logger.debug("### checkPoint filtered:[$checkedData] ###")
                            // Only rewards whose description contains 食事 are announced; a null
                            // description drops the entry.
                            pointModel = PointAddModel(checkedData.filter {
                                it.description?.contains("食事") ?: false
                            })
                        }
                    }
                }
            }

            // The new-record photo count skips COMMENT-index entries, and the comment count counts
            // entries with a non-empty comment.
            if (foodModel.trackEventType == TrackEventType.NEW_FOOD) {
                with(FirebaseAnalyticsEventType.MEAL_DETAIL_NEW_REGIST_MEAL) {
                    trackEvent(this)
                }
                with(FirebaseAnalyticsEventType.MEAL_DETAIL_NEW_PHOTO_COUNT) {
                    val trackCount = foodModel.foodImages
                        .filter { it.foodImageIndex != NewFoodImageIndexType.COMMENT.indexType }
                        .count()
                    trackCustomEvent(this.eventName, this.eventKey, trackCount.toString())
                }

                with(FirebaseAnalyticsEventType.MEAL_DETAIL_NEW_COMMENT_COUNT) {
                    val trackCount = foodModel.foodImages
                        .filter { it.foodImageComment.isNotEmpty() }
                        .count()
                    trackCustomEvent(this.eventName, this.eventKey, trackCount.toString())
                }
            }

            if (foodModel.trackEventType == TrackEventType.UPDATE_FOOD) {
                with(FirebaseAnalyticsEventType.MEAL_DETAIL_UPDATE_REGIST_MEAL) {
                    trackEvent(this)
                }
                with(FirebaseAnalyticsEventType.MEAL_DETAIL_UPDATE_PHOTO_COUNT) {
                    trackCustomEvent(this.eventName, this.eventKey, photoCount.toString())
                }

                val originalFoodModel = Gson().fromJson<FoodAddUpdateModel>(
                    originalFoodJson,
                    object : TypeToken<FoodAddUpdateModel>() {}.type
                )

                var updateCommentCount = 0
                val registerFoodModel = foodModel
                // For each current image, this counts the originals with the same image but a
                // different comment, plus one if any original has another image and the current
                // comment is non-empty. Example: originals A:"x" and B:"", current A:"y" and
                // C:"z". A gives 1+1, C gives 0+1, so the total is 3.
                registerFoodModel.foodImages.forEach {
                    val originalCount = originalFoodModel.foodImages
                        .filter { original ->
                            original.foodImage == it.foodImage
                                    && original.foodImageComment != it.foodImageComment
                        }.count()

                    // 元の画像に異なる画像があり、コメントがある場合は加算
                    var addCount = 0
                    // With two or more distinct original images this check is true for every
                    // current image, so each commented image adds one.
                    if (originalFoodModel.foodImages
                            .any { nonImage -> nonImage.foodImage != it.foodImage }
                    ) {
                        if (it.foodImageComment.length > 0) {
                            addCount++
                        }
                    }
                    updateCommentCount = updateCommentCount + originalCount + addCount
                }
                Logger.debug("### updateCommentCount:[$updateCommentCount] ###")
                with(FirebaseAnalyticsEventType.MEAL_DETAIL_UPDATE_COMMENT_COUNT) {
                    trackCustomEvent(
                        this.eventName,
                        this.eventKey,
                        updateCommentCount.toString()
                    )
                }
            }

            // The snapshot is cleared before publishing the rewards. LiveData value assignment
            // needs the main thread, so this suspend function must resume there.
            registerFoodJson = ""
            pointAddEvent.value = pointModel
        } else if (mOriginModel is Resource.Failure) {
            // On a Failure the edited model is restored from the snapshot and the failure LiveData
            // is raised. Any other non-success result shows the register error string instead.
            foodModel =
                Gson().fromJson(registerFoodJson, object : TypeToken<FoodAddUpdateModel>() {}.type)
            failureEvent.value = true
        } else {
            foodModel =
                Gson().fromJson(registerFoodJson, object : TypeToken<FoodAddUpdateModel>() {}.type)
            errorMessage.value = context.getString(R.string.error_food_register_title)
        }
    }

    /**
     * On success this changes the passed model in place and returns SUCCESS. A size rejection and
     * all other failures map to separate results.
     */
    suspend fun uploadFoodImage(uploadFilePath: String, model: FoodAddUpdateImageModel): UploadResult {
        Logger.debug("### foodRegister uploadFoodImage call uploadFilePath:[$uploadFilePath] ###")
        return when (val result = apiCall { foodAddUpdateUseCase.uploadFoodImage(uploadFilePath) }) {
            is Resource.Success -> {
                model.apply {
                    // The index is decided before foodImage is overwritten: an entry that already
                    // had a non-empty foodImage becomes IMAGE, and otherwise it becomes COMMENT.
                    // The uploaded URL and thumbnail then replace the image fields.
                    foodImageIndex = if (foodImage.isNotEmpty()) {
                        NewFoodImageIndexType.IMAGE.indexType
                    } else {
                        NewFoodImageIndexType.COMMENT.indexType
                    }
                    foodImage = result.value!!.file0.url
                    foodImageThumbnail = result.value!!.file0.tmb
                }
                Logger.debug("### Upload Complete model:[$model] ###")
                UploadResult.SUCCESS
            }
            is Resource.RequestEntityTooLarge -> UploadResult.REQUEST_LARGE_ERROR
            else -> UploadResult.ERROR
        }

    }

    /**
     * Counts the entries that have an image and are not comment entries. With 9 such entries it
     * returns true, and with 10 it returns false.
     */
    fun canAddFoodImage(): Boolean {
        val foodList = foodModel.foodImages.filterNot {
            it.foodImage.isEmpty() || it.foodImageIndex == NewFoodImageIndexType.COMMENT.indexType
        }
        return foodList.size < 10
    }

    /**
     * A record being added can always be deleted. In edit mode it needs more than one entry or a
     * commented sole entry. first() throws if the list is empty, so edit mode expects at least one
     * entry.
     */
    fun isDeletable(): Boolean {
        Logger.debug("### isEditMode:[$isEditMode] ###")
        return when {
            !isEditMode -> true
            foodModel.foodImages.size > 1 -> true
            foodModel.foodImages.first().foodImageComment.isNotEmpty() -> true
            else -> false
        }
    }

    fun trackEvent(type: Any) {
        trackerUseCase.sendEvent(type)
    }

    fun trackCustomEvent(eventName: String, eventKey: String, eventValue: String) {
        trackerUseCase.sendCustomEvent(eventName, eventKey, eventValue)
    }

    /**
     * REQUEST_LARGE_ERROR is kept apart from ERROR so callers can tell a size rejection from other
     * upload failures.
     */
    enum class UploadResult {
        SUCCESS, REQUEST_LARGE_ERROR, ERROR
    }
}
