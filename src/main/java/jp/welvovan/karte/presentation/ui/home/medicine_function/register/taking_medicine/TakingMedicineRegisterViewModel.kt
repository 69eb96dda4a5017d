/*
 * Backs a medicine-taking registration screen. The screen fills the lateinit medicine model and
 * the originalJson snapshot, edits rows through setStatus and setVolume, and then calls
 * onMedicineRegister. Registration sends one analytics bundle, chosen by the clothes flag, the
 * medicine type and whether the id is 0. It then checks the memo by byte length, checks network
 * connectivity, trims the memo and calls the update use case. Results flow out through LiveData
 * (memo errors, the loading flag, error messages and completion), and a successful save is also
 * posted on the Bus. The alias members expose the same state under the names the two register
 * screens use, so both names read and write one backing field.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.welvovan.karte.utils.NetworkUtils
import com.google.gson.Gson
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.medicine_register.MedicineRegisterUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.eventbus.TakingMedicineRegisterCompleteEvent
import jp.welvovan.karte.models.medicine.TakingMedicineTabScreenModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.utils.Bus
import kotlinx.coroutines.launch
import util.Logger
import util.byteLength

/**
 * 服薬登録ViewModel
 */
class TakingMedicineRegisterViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    private val trackerUseCase: TrackerUseCase,
    private val medicineRegisterUseCase: MedicineRegisterUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /** 服薬タブ画面モデル */
    lateinit var medicine: TakingMedicineTabScreenModel
    /** 服薬登録中フラグ */
    var isRegistering = false
    /** 全て飲んだ登録ログ用フラグ */
    var isAllTaken = false
    /** 個数を入力したログ用フラグ */
    var isTaken = false
    /** 個数を入力しないログ用フラグ */
    var isNotTaken = false

    /** 遷移完了処理 */
    val closeEvent = MutableLiveData<Boolean>()
    /** メモのエラーメッセージ */
    val memoErrorMessage = MutableLiveData<String>()
    /** 編集完了処理 */
    val registerCompleteEvent = MutableLiveData<Boolean>()

    /** 選択インデックス */
    var selectedIndex: Int = -1
    /** 変更前の服薬タブモデル */
    var originalJson = ""

    //region The names the two register screens give these members
    /** Same as [selectedIndex]. */
    var index: Int
        get() = selectedIndex
        set(value) { selectedIndex = value }

    /** Same as [originalJson]. */
    var medicineJson: String
        get() = originalJson
        set(value) { originalJson = value }

    /** The memo errors ([memoErrorMessage]), shown in the length-over dialog. */
    val lengthOverEvent: MutableLiveData<String> get() = memoErrorMessage

    /** The registration done ([registerCompleteEvent]): the screen closes. */
    val finishEvent: MutableLiveData<Boolean> get() = registerCompleteEvent

    /** A result of a row changed: the rows are drawn again. */
    val refreshRowsEvent = MutableLiveData<Unit>()

    /** Same as [refreshRowsEvent]. */
    val refreshBindingEvent: MutableLiveData<Unit> get() = refreshRowsEvent

    /** Same as [isChanged]. */
    fun hasChanges() = isChanged()

    /** The screen's analytics (screen views). */
    val screenTracker: TrackerUseCase get() = trackerUseCase

    /** Same as [screenTracker]. */
    val analytics: TrackerUseCase get() = trackerUseCase

    /** Row [index] taken ([status] 1) or not (0). */
    fun setStatus(index: Int, status: Int) {
        // Writes straight into the shared model, so medicine must already be assigned and index
        // must lie within takingMedicineResults, or the access throws; isChanged will then see the
        // difference against originalJson.
        medicine.medicine.takingMedicineResults[index].status = status
        // Posting Unit tells the screen to draw the rows again after the status change.
        refreshRowsEvent.value = Unit
    }

    /** The taken amount of row [index] (the clothes variant). */
    fun setVolume(index: Int, volume: String) {
        // Unlike setStatus, no redraw event is posted here; a non-empty volume in any row is what
        // makes the clothes analytics report taken as true.
        medicine.medicine.takingMedicineResults[index].volume = volume
    }
    //endregion

    /** 未服用数 */
    fun countNotTaken() = medicine.medicine.takingMedicineResults.filter { it.takingMedicineStatus != 2 }.count()
    /** 内容に変更アリ */
    fun isChanged(): Boolean {
        // Both debug lines print the snapshot and the current serialization so a mismatch can be
        // compared side by side.
        Logger.debug("### orgMedicineModel1:[$originalJson] ###")
        Logger.debug("### orgMedicineModel2:[${Gson().toJson(medicine)}] ###")
        // Change detection is a string comparison of Gson JSON, so any field difference, including
        // memo whitespace or a row status, counts as a change; the snapshot must come from the
        // same Gson serialization for equal models to compare equal.
        return (originalJson != Gson().toJson(medicine))
    }

    /**
     * 服薬登録処理
     * @param isClothes 臨時服薬のイベントを送信するか
     */
    fun onMedicineRegister(isClothes: Boolean) {
        // viewModelScope runs on the main thread, so the isRegistering check and set cannot
        // interleave; a second tap while a save is in flight returns at once instead of sending a
        // duplicate event and request.
        viewModelScope.launch {
            // 服薬登録を中断
            if (isRegistering) return@launch
            // Every exit below sets the flag back to false, so a rejected or failed save can be
            // retried.
            isRegistering = true

            // Branch order matters: isClothes wins whatever the type, types 1 to 4 take the
            // regular keys, and any other type, such as 0 or 5, falls to the custom keys. Within
            // each branch an id of 0 picks the NEW variants and any other id the EDIT variants.
            when {
                isClothes -> {
                    // eventName
                    val eventName = if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_IRREGULAR_NEW.eventName
                    else FirebaseAnalyticsEventType.MEDICINE_IRREGULAR_EDIT.eventName
                    // ログ要求
                    val bundle = Bundle()
                    // Taken is true when at least one row has a non-empty volume: volumes "" and
                    // "2" give true, all empty give false.
                    bundle.putBoolean(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_IRREGULAR_NEW_TAKEN.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_IRREGULAR_EDIT_TAKEN.eventKey,
                        medicine.medicine.takingMedicineResults.any { it.volume.isNotEmpty() }
                    )
                    // The memo flag tests the trimmed note, so a memo of only spaces is logged as
                    // no memo.
                    bundle.putBoolean(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_IRREGULAR_NEW_MEMO.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_IRREGULAR_EDIT_MEMO.eventKey,
                        medicine.medicine.note.trim().isNotEmpty()
                    )
                    // The string entry marks new versus edit alongside the booleans.
                    bundle.putString(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_IRREGULAR_NEW.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_IRREGULAR_EDIT.eventKey,
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_IRREGULAR_NEW.eventValue
                        else FirebaseAnalyticsEventType.MEDICINE_IRREGULAR_EDIT.eventValue
                    )
                    // 要求
                    trackerUseCase.sendBundleEvent(bundle, eventName)
                }
                (medicine.medicine.type == 1 || medicine.medicine.type == 2 || medicine.medicine.type == 3 || medicine.medicine.type == 4) -> {
                    // eventName
                    val eventName = if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_REGULAR_NEW.eventName
                    else FirebaseAnalyticsEventType.MEDICINE_REGULAR_EDIT.eventName
                    // ログ要求
                    val bundle = Bundle()
                    // The three regular flags are reported as the screen set isAllTaken, isTaken
                    // and isNotTaken; this method never changes them.
                    bundle.putBoolean(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_REGULAR_NEW_ALL_TAKEN.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_REGULAR_EDIT_ALL_TAKEN.eventKey,
                        isAllTaken
                    )
                    bundle.putBoolean(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_REGULAR_NEW_TAKEN.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_REGULAR_EDIT_TAKEN.eventKey,
                        isTaken
                    )
                    bundle.putBoolean(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_REGULAR_NEW_NOT_TAKEN.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_REGULAR_EDIT_NOT_TAKEN.eventKey,
                        isNotTaken
                    )
                    // Same trimmed-memo rule as the clothes branch.
                    bundle.putBoolean(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_REGULAR_NEW_MEMO.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_REGULAR_EDIT_MEMO.eventKey,
                        medicine.medicine.note.trim().isNotEmpty()
                    )
                    bundle.putString(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_REGULAR_NEW.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_REGULAR_EDIT.eventKey,
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_REGULAR_NEW.eventValue
                        else FirebaseAnalyticsEventType.MEDICINE_REGULAR_EDIT.eventValue
                    )
                    // 要求
                    trackerUseCase.sendBundleEvent(bundle, eventName)
                }
                else -> {
                    // eventName
                    val eventName = if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_REGULAR_NEW.eventName
                    else FirebaseAnalyticsEventType.MEDICINE_REGULAR_EDIT.eventName
                    // ログ要求
                    val bundle = Bundle()
                    // The custom branch reports the same three flags as the regular branch, only
                    // under the custom keys.
                    bundle.putBoolean(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_CUSTOM_NEW_ALL_TAKEN.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_CUSTOM_EDIT_ALL_TAKEN.eventKey,
                        isAllTaken
                    )
                    bundle.putBoolean(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_CUSTOM_NEW_TAKEN.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_CUSTOM_EDIT_TAKEN.eventKey,
                        isTaken
                    )
                    bundle.putBoolean(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_CUSTOM_NEW_NOT_TAKEN.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_CUSTOM_EDIT_NOT_TAKEN.eventKey,
                        isNotTaken
                    )
                    bundle.putBoolean(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_CUSTOM_NEW_MEMO.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_CUSTOM_EDIT_MEMO.eventKey,
                        medicine.medicine.note.trim().isNotEmpty()
                    )
                    bundle.putString(
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_CUSTOM_NEW.eventKey
                        else FirebaseAnalyticsEventType.MEDICINE_CUSTOM_EDIT.eventKey,
                        if (medicine.medicine.id == 0) FirebaseAnalyticsEventType.MEDICINE_CUSTOM_NEW.eventValue
                        else FirebaseAnalyticsEventType.MEDICINE_CUSTOM_EDIT.eventValue
                    )
                    // 要求
                    trackerUseCase.sendBundleEvent(bundle, eventName)
                }
            }

            // 保存前のメモのバイト数
            val beforeMemoLength = medicine.medicine.note.byteLength()
            // 保存後のメモのバイト数
            val afterMemoLength = medicine.medicine.note.trim().byteLength()
            // Byte length, not character count, is checked, and it is measured after trimming. An
            // empty memo passes. A memo whose trimmed form is over 400 bytes fails with the
            // over-byte message. A memo made only of whitespace (byte length above 0 before
            // trimming, 0 after) fails with the trim message.
            val isMemoValid = when {
                // メモのバイト数オーバー
                (beforeMemoLength > 0 && afterMemoLength > 400) -> {
                    Logger.debug("### メモのバイト数オーバー afterMemoLength:[$afterMemoLength] ###")
                    // The message goes to memoErrorMessage, which the screen also reads as
                    // lengthOverEvent.
                    memoErrorMessage.value = context.getString(R.string.error_message_memo_overbyte, "メモ")
                    false
                }
                // メモをトリミングしたらサイズが0になった
                (beforeMemoLength > 0 && afterMemoLength <= 0) -> {
                    // Logs the call stack for the whitespace-only case.
                    Logger.logCallStack()
                    memoErrorMessage.value = context.getString(R.string.error_message_memo_trim)
                    false
                }
                else -> {
                    // 正常
                    true
                }
            }

            // 入力エラーがあれば注意喚起
            if (!isMemoValid) {
                // 服薬登録を停止
                isRegistering = false
                // Loading has not been switched on yet at this point, so this only makes sure the
                // indicator is off before returning.
                loadingEvent.value = false
                return@launch
            }

            // ローディング
            loadingEvent.value = true

            // The check is plain network connectivity through NetworkUtils; with no connection the
            // save stops before the memo is trimmed or the API is called.
            val isPlayIntegritySuccess = NetworkUtils.isNetworkConnect(context)
            if (!isPlayIntegritySuccess) {
                // Uses the inherited errorMessage channel rather than the memo error channel.
                errorMessage.value = context.getString(R.string.error_plaing_nointegrity)
                // 服薬登録を停止
                isRegistering = false
                loadingEvent.value = false
                return@launch
            }

            // The trimmed memo is written back into the model before the request, so the server
            // receives the trimmed text and the model keeps it, which also affects later isChanged
            // comparisons.
            medicine.medicine.note = medicine.medicine.note.trim()
            // 服薬更新API
            val takingMedicineTabModelResource = apiCall {
                // The call is wrapped in apiCall and yields a Resource; date and id come from the
                // tab model, while the row data sent is its medicine.
                medicineRegisterUseCase.updateTakingTimes(
                    date = medicine.date,
                    id = medicine.id,
                    takingMedicineModel = medicine.medicine
                )
            }
            // 成功
            when (takingMedicineTabModelResource) {
                is Resource.Success -> {
                    // 完了
                    Bus.post(
                        TakingMedicineRegisterCompleteEvent(
                            date = medicine.date,
                            index = selectedIndex,
                            takingMedicineTabModelResource.data!!
                        )
                    )
                    // Completion is signalled twice: the Bus event carries the date, selectedIndex
                    // and the returned data to other listeners, and this flag, also read as
                    // finishEvent, closes the screen; data!! throws if a Success carries null.
                    registerCompleteEvent.value = true
                }
                else -> {
                    // 失敗
                    postResult(context, takingMedicineTabModelResource, true)
                }
            }
            // 服薬登録を停止
            isRegistering = false
            // Reached after both success and failure, so the indicator turns off and another save
            // can start.
            loadingEvent.value = false
        }
    }
}
