/*
 * Loads the prescription transmit log from the fixed start date up to three months after today,
 * and rebuilds `items` as one flat list for the screen. Records are grouped by the date part of
 * their first prescription's pickup date. Each date becomes a SECTION row followed by its
 * PRESCRIPTION rows. `getPrescriptionTransmitLog` runs the load in `viewModelScope`. `items` is
 * cleared and refilled on each load, and `transmitComplete` is set last. Observers should read
 * `items` when `transmitComplete` changes.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top.prescription_transmit

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.LinkedHashMap

import javax.inject.Inject

import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.home.medicine_function.prescription_transmit.PrescriptionTransmitUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.medicine.PrescriptionTransmitLogListType
import jp.welvovan.karte.models.medicine.PrescriptionTransmitLogModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

import item.ListItem


class PrescriptionTransmitTabListViewModel @Inject constructor(
    context: Context,
    baseUseCase: BaseUseCase,
    prescriptionTransmitUseCase: PrescriptionTransmitUseCase,
    trackerUseCase: TrackerUseCase
): BaseCheckViewModel(
    context,
    baseUseCase
), TrackerContract.ViewModel {

    val context = context

    val trackerUseCase = trackerUseCase

    val prescriptionTransmitUseCase = prescriptionTransmitUseCase

    /**
     * Fixed lower bound of the log query in yyyy-MM-dd form, sent as-is to `getTransmitLogs`.
     */
    val startDate = "2022-01-01"

    // 送信済み
    val transmitComplete = MutableLiveData<Boolean>()

    val finishEvent = MutableLiveData<Unit>()

    val countData = MutableLiveData<Int>()

    val items = ArrayList<ListItem>()

    /**
     * 送信履歴一覧の取得
     */
    fun getPrescriptionTransmitLog(transmitComplete: Boolean) = viewModelScope.launch { loadPrescriptionTransmitLog(transmitComplete) }

    private suspend fun loadPrescriptionTransmitLog(transmitComplete: Boolean) {

        // 日付をキーにした処方リスト
        val map: LinkedHashMap<String, ArrayList<PrescriptionTransmitLogModel>> = LinkedHashMap()

        val res: Resource<List<PrescriptionTransmitLogModel>> = apiCall {
            // The upper bound is today plus three months, formatted with `ISO_DATE`, which gives
            // the same yyyy-MM-dd form as `startDate`.
            val toDate: String = LocalDateTime.now().plusMonths(3).format(DateTimeFormatter.ISO_DATE)
            prescriptionTransmitUseCase.getTransmitLogs(startDate, toDate)
        }

        // On any result other than Success the map stays empty, so `items` ends up empty and the
        // flag is still set below.
        if (res is Resource.Success) {
            res?.data?.apply {
                // Grouping reads only the first prescription, so each record must have at least
                // one prescription with a pickupDate of at least ten characters; otherwise
                // indexing or `substring` throws.
                forEach {
                    // 受取日時の日付部分
                    val date = it.recordData.prescriptions[0].pickupDate.substring(0, 10)
                    var recordList = map[date]
                    if (recordList == null) {
                        recordList = arrayListOf()
                    }
                    recordList.add(it)
                    map[date] = recordList
                }
            }
        }

        items.clear()

        // The sorted set orders the keys as strings, which is chronological for yyyy-MM-dd. For
        // example, "2022-03-05" comes before "2022-11-01", so sections run oldest first.
        val dateSet: Set<String> = map.keys

        // 日付をソート
        val sortDateList: Iterable<String> = dateSet.toSortedSet().toList()

        // 指定した日付
        sortDateList.forEach loop@{

            val date = it
            // Keys come from the map itself, so this lookup finds a list and the null-safe calls
            // below always run.
            val modelList: ArrayList<PrescriptionTransmitLogModel>? = map[it]

            // 指定した日付の処方
            items.add(
                ListItem(
                    PrescriptionTransmitLogListType.SECTION,
                    date,
                    null
                )
            )

            // 処方日の若い順にソート
            modelList?.sortBy {
                it.recordData.prescriptions[0].pickupDate
            }

            // 処方日の新しい順に並べ替え
            modelList?.reverse()

            // After the ascending `sortBy` and `reverse`, rows within a date run from the latest
            // pickup time to the earliest. Each row carries the record date and only the first
            // prescription.
            modelList?.forEachIndexed { i, model ->
                // 指定した変化日の薬一覧
                items.add(ListItem(PrescriptionTransmitLogListType.PRESCRIPTION, model.recordDate, model.recordData.prescriptions[0]))
            }


        }

        // Set after `items` is fully rebuilt so observers never see a partial list. It echoes the
        // caller's argument, not anything from the response.
        this.transmitComplete.setValue(transmitComplete)

    }

}
