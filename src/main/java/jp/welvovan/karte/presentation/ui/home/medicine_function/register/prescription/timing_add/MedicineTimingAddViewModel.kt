package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.timing_add

import android.content.Context
import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract

/**
 * 薬マスタ登録 - 服用タイミング追加ViewModel
 */
class MedicineTimingAddViewModel @Inject constructor(
        context: Context,
        baseUseCase: BaseUseCase,
        val trackerUseCase: TrackerUseCase
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /** 入力完了イベント */
    val finishEvent = MutableLiveData<Boolean>()
}
