/*
 * Checks a user name and password on the device, and only sends the registration request when they
 * pass. The outcome is reported through two LiveData flags. registerSuccess carries the normal
 * result, and registerError marks a BadRequest reply. Error text goes to the errorMessage and
 * loadingEvent fields inherited from BaseViewModel.
 */
package jp.welvovan.karte.presentation.ui.login.new_account_register

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.util.Locale
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.domain.usecase.auth.AuthUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch
import util.EmailOrPhoneChecker

/**
 * 新アカウント登録時のviewModel
 */
class NewAccountRegisterViewModel @Inject constructor(
    val context: Context,
    val trackerUseCase: TrackerUseCase,
    val authUseCase: AuthUseCase
) : BaseViewModel(), TrackerContract.ViewModel {
    // 登録の成否
    val registerSuccess: MutableLiveData<Boolean> = MutableLiveData()

    // BadRequest発生
    val registerError: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Runs in viewModelScope, so the check and the request both stop when the ViewModel is
     * cleared. Only input that passes every check reaches authUseCase.
     */
    fun registerNewUser(userName: String, password: String) {
        viewModelScope.launch {
            var isLogic = false

            // Only the first matching branch runs, so the empty-field messages win over the format
            // checks. The password must be at least 8 characters long, contain a digit, and differ
            // from both its lowercase and uppercase forms. For example, "Password1" passes,
            // "password1" fails because it equals its lowercase, and "12345678" fails because it
            // equals both forms.
            when {
                // null check
                TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password) ->
                    errorMessage.value = context.getString(R.string.login_error_username_empty)
                // null check
                !TextUtils.isEmpty(userName) && TextUtils.isEmpty(password) ->
                    errorMessage.value = context.getString(R.string.new_register_new_user_password_null)
                // null check
                TextUtils.isEmpty(userName) && TextUtils.isEmpty(password) ->
                    errorMessage.value = context.getString(R.string.new_register_new_user_null)
                // emailでも電話番号でもない形式はエラーになります。
                !EmailOrPhoneChecker.isEmail(userName) && !EmailOrPhoneChecker.isPhone(userName) ->
                    errorMessage.value = context.getString(R.string.email_address_or_phone_wrong)
                // パスワードバリデーション
                password.length < 8 ||
                        password == password.lowercase(Locale.ROOT) ||
                        password == password.uppercase(Locale.ROOT) ||
                        !"\\d+".toRegex().containsMatchIn(password) -> {
                    errorMessage.value = context.getString(R.string.new_register_new_user_password_format_invalid)
                }
                // バリデーションOK
                else -> isLogic = true
            }

            // Returning here means invalid input never shows the loading indicator and never sends
            // the analytics event.
            if (!isLogic) {
                return@launch
            }

            // The loading flag is set before the request and cleared right after it, whatever the
            // result type.
            loadingEvent.value = true
            // 遷移計測
            trackerUseCase.sendEvent(FirebaseAnalyticsEventType.NEW_ACCOUNT_NEXT)

            // userRegister
            val result = apiCall { authUseCase.registerNewUser(userName, password) }
            loadingEvent.value = false

            when (result) {
                is Resource.Success -> {
                    // A Success with null data is reported the same way as a failure.
                    if (result.data != null) {
                        registerSuccess.value = true
                    } else {
                        registerSuccess.value = false
                    }
                }
                is Resource.BadRequest -> registerError.value = true
                else -> registerSuccess.value = false
            }
        }
    }
}
