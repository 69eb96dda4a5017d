/*
 * Sends an edited profile to the server and, on success, saves the returned fields to the local
 * database and publishes them for the screen. registerProfile runs in viewModelScope, raises the
 * loading flag, calls the use case through apiCall and branches on the Resource result. A Failure
 * sets duplicateEvent, and any other non-Success result posts the no-network message. The database
 * write runs on the IO dispatcher and finishes before profileState is set, so observers see the
 * new state only after the local copy is stored.
 */
package jp.welvovan.karte.presentation.ui.profile

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import jp.welvovan.karte.db.DatabaseHelper

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.profile.ProfileUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.profile.ProfileRequest
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.presentation.ui.mypage.user_info.ProfileState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

class ProfileEditViewModel @Inject constructor(
    val context: Context,
    private val trackerUseCase: TrackerUseCase,
    private val profileUseCase: ProfileUseCase
) : BaseViewModel(),
    TrackerContract.ViewModel {

    /**
     * Set only after a successful request; observers receive the values returned by the server
     * rather than the values that were submitted.
     */
    val profileState = MutableLiveData<ProfileState>()

    fun registerProfile(profile: ProfileState) {
        viewModelScope.launch {
            loadingEvent.setValue(true)
            // Any result that is neither Failure nor Success falls to the else branch.
            when (val response = apiCall { profileUseCase.requestProfile(ProfileRequest(profile)) }) {
                is Resource.Failure -> duplicateEvent.setValue(true)
                is Resource.Success -> {
                    // Store the returned profile locally off the main thread
                    withContext(Dispatchers.IO) {
                        with(DatabaseHelper.getInstance(context)) {
                            // Response fields go to saveProfile as they are, so a field missing
                            // from the response is stored as null, unlike the defaults used for
                            // profileState below.
                            getUserId().let { userId ->
                                saveProfile(
                                    userId,
                                    response.data?.height,
                                    response.data?.weight,
                                    response.data?.user?.email,
                                    response.data?.user?.lastName,
                                    response.data?.user?.firstName,
                                    response.data?.user?.birthday,
                                    response.data?.user?.sex,
                                    response.data?.user?.phoneno,
                                    response.data?.cooperatedAt
                                )
                            }
                        }
                    }
                    // accountType and userId come from the submitted profile. The other fields
                    // come from the response, with defaults: for example, a null height becomes 0F
                    // and a null sex becomes 0.
                    profileState.setValue(
                        ProfileState(
                            profile.accountType,
                            profile.userId,
                            response.data?.user?.lastName ?: "",
                            response.data?.user?.firstName ?: "",
                            response.data?.height ?: 0F,
                            response.data?.weight ?: 0F,
                            response.data?.user?.birthday ?: "",
                            response.data?.user?.sex ?: 0
                        )
                    )
                }
                else -> errorMessage.setValue(context.getString(R.string.error_no_network))
            }
        }
    }
}
