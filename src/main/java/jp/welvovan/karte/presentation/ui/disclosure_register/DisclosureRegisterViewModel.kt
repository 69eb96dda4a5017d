/*
 * Checks an entered disclosure code and then loads the disclosure details for that code, handing
 * the outcome to the screen through LiveData. getDisclosureGroup runs both steps in order on
 * viewModelScope: submitDisclosure first, then fetchDisclosure only if that check succeeds. A
 * loaded model goes into disclosureModel. Any failure sets errorResId to a string resource
 * instead.
 */
package jp.welvovan.karte.presentation.ui.disclosure_register

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.auth.AuthUseCase
import jp.welvovan.karte.domain.usecase.disclosure.DisclosureUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.disclosure.DisclosureModel
import jp.welvovan.karte.models.disclosure.ValidateDisclosureModel
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch
import util.Logger

/**
 * 情報開示設定登録画面ViewModel
 */
class DisclosureRegisterViewModel @Inject constructor(
    val trackerUseCase: TrackerUseCase,
    val disclosureUseCase: DisclosureUseCase,
    val authUseCase: AuthUseCase
): BaseViewModel(), TrackerContract.ViewModel {

    /** ローディング表示 */
    val isLoading: MutableLiveData<Boolean> = MutableLiveData()

    /** バリデーションを通過したかどうか */
    val isSubmitted: MutableLiveData<Boolean> = MutableLiveData()

    /** 情報開示レスポンス */
    val disclosureModel: MutableLiveData<DisclosureModel> = MutableLiveData()

    /** バリデーション */
    val isValid: MutableLiveData<Boolean> = MutableLiveData()

    /** 入力された情報開示先IDを検証し、情報開示情報を取得する */
    fun getDisclosureGroup(model: ValidateDisclosureModel) {
        viewModelScope.launch {
            // The loading flag is raised before the first request, so the screen shows loading for
            // both calls.
            loadingEvent.value = true
            // The fetch is nested inside the Success branch, so a rejected code never reaches
            // fetchDisclosure.
            when (val result = apiCall { disclosureUseCase.submitDisclosure(model) }) {
                is Resource.Success -> {
                    // 成功時は情報開示レスポンスを取得
                    Logger.debug("### 入力された情報開示先IDのバリデーションチェック正常 ###")
                    // The fetch uses model.code, the same code that was just checked.
                    when (val response = apiCall { disclosureUseCase.fetchDisclosure(model.code) }) {
                        is Resource.Success -> {
                            Logger.debug("### 情報開示情報正常 ###")
                            // A Success that carries null data is still treated as a failure and
                            // shows the default error.
                            response.data?.let {
                                disclosureModel.value = it
                            } ?: run { errorResId.value = R.string.message_error_default }
                        }
                        else -> {
                            errorResId.value = R.string.message_error_default
                        }
                    }
                }
                is Resource.BadRequest -> {
                    // BadRequest from the check means the code does not exist.
                    errorResId.value = R.string.disclosure_validate_unexisting
                }
                else -> {
                    errorResId.value = R.string.message_error_default
                }
            }
        }
    }


}
