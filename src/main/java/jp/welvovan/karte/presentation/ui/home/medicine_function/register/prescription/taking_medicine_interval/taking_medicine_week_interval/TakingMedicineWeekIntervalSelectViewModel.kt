package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_week_interval

import android.content.Context
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

/**
 * 服用間隔 - 曜日の選択ViewModel
 */
class TakingMedicineWeekIntervalSelectViewModel @Inject constructor(
        val context: Context,
        baseUseCase: BaseUseCase,
        val trackerUseCase: TrackerUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /** 選択された値をActivityへ返すLiveData */
    val selectedWeeks = MutableLiveData<Int>()

    /** 画面終了イベント */
    val finishEvent = MutableLiveData<Boolean>()

    /** 現在選択中の曜日インデックス */
    var nowSelectWeeks = 1

    /** 曜日リスト */
    val weekDayList: Array<String> = context.resources.getStringArray(R.array.taking_medicineweek_day_list)
}
