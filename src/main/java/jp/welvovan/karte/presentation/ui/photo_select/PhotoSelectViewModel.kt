/*
 * Loads the photo list for an optional bucket and keeps track of which photos the user has picked.
 * getPhotoSelectList fills photoSelectList, and getPhoto, selectPhoto, deselectPhoto and
 * isSelected all index into that list by position, so a load must have succeeded before any of
 * them is called. Each pick or unpick updates selectedPhotos and then refreshes hasSelection from
 * it.
 */
package jp.welvovan.karte.presentation.ui.photo_select

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.photo_select.PhotoSelectUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.models.photo_select.PhotoSelectConditionsModel
import jp.welvovan.karte.models.photo_select.PhotoSelectModel
import jp.welvovan.karte.presentation.livedata.BaseViewModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import kotlinx.coroutines.launch

class PhotoSelectViewModel @Inject constructor(
    val context: Context,
    private val photoSelectUseCase: PhotoSelectUseCase,
    private val trackerUseCase: TrackerUseCase
) : BaseViewModel(),
    TrackerContract.ViewModel {
    lateinit var conditions: PhotoSelectConditionsModel

    /**
     * Exposes the injected tracker so the screen can log its view.
     */
    fun getTrackerUseCase(): TrackerUseCase = trackerUseCase

    val photoSelectList: MutableLiveData<List<PhotoSelectModel>> =
        MutableLiveData<List<PhotoSelectModel>>()
    /**
     * Is true while selectedPhotos holds at least one entry, and is recomputed after every select
     * or deselect.
     */
    val hasSelection = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    /** The messages the screen shows in a dialog (the name it observes errorMessage by). */
    val dialogMessage: MutableLiveData<Any> get() = errorMessage
    /**
     * Holds (id, data) pairs, newest first; selection is matched by the data string, not the id.
     */
    val selectedPhotos = ArrayList<Pair<Long, String>>()

    fun getPhotoSelectList(bucketId: String?) {
        viewModelScope.launch {
            val photoSelect = processCall {
                // A null or empty bucketId passes null to the use case; any other value is parsed
                // with toLong.
                photoSelectUseCase.listPhotoSelects(if (bucketId.isNullOrEmpty()) null else bucketId.toLong())
            }

            if (photoSelect is Resource.Success) {
                // A success that carries no data shows the same error message as a failed call.
                photoSelect.data?.let { photoSelectList.value = it } ?: run {
                    errorMessage.value = context.getString(R.string.msg_internal_server_error)
                }
            } else {
                errorMessage.value = context.getString(R.string.msg_internal_server_error)
            }
        }
    }

    fun selectPhoto(position: Int) {
        // Inserting at index 0 keeps the newest pick first: selecting position 3 and then position
        // 7 gives [p7, p3].
        selectedPhotos.add(0, getPhoto(position).id to getPhoto(position).data)
        hasSelection.value = selectedPhotos.size > 0
    }

    fun deselectPhoto(position: Int) {
        // Finds the stored entry whose data matches this position's photo.
        val index = selectedPhotos.indexOfFirst { it.second == getPhoto(position).data }
        selectedPhotos.removeAt(index)
        hasSelection.value = selectedPhotos.size > 0
    }

    /**
     * Needs photoSelectList to have been set, because of the !! operator; position indexes that
     * list directly.
     */
    fun getPhoto(position: Int) = photoSelectList.value!![position]

    fun isSelected(position: Int) = selectedPhotos.any { it.second == getPhoto(position).data }
}
