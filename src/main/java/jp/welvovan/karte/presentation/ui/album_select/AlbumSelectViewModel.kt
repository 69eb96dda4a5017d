/*
 * onCreate launches in viewModelScope, so loading is cancelled when the view model is cleared.
 * processCall turns the use case call into a Resource. A Success with data fills albumList, which
 * the activity observes. Anything else puts the generic server-error string into errorMessage.
 */
package jp.welvovan.karte.presentation.ui.album_select

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.album_select.AlbumSelectUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.album_select.AlbumSelectModel
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch

/** The albums of the device's gallery, loaded when the screen is created. */
class AlbumSelectViewModel(
    val context: Context,
    private val albumSelectUseCase: AlbumSelectUseCase,
    val trackerUseCase: TrackerUseCase
) : BaseViewModel(), TrackerContract.ViewModel {

    val albumList = MutableLiveData<List<AlbumSelectModel>>()

    fun onCreate() {
        viewModelScope.launch {
            val albums = processCall { albumSelectUseCase.getAlbums() }
            // A Success with a null list counts as an error, so albumList is never set to null
            // here.
            if (albums is Resource.Success && albums.data != null) {
                albumList.value = albums.data
            } else {
                errorMessage.value = context.getString(R.string.msg_internal_server_error)
            }
        }
    }
}
