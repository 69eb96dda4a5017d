/*
 * Displays one image of a food entry in the comment screen's binding. setFoodImage needs foodModel
 * to be assigned and foodIndex to point at an image model. It then takes one of three paths: a
 * fixed placeholder drawable when the thumbnail is empty, a Glide bitmap load for images not in
 * storage, or a file decode through processCall for stored images. The work runs in
 * viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_comment

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import databinding.ActivityFoodCommentBinding
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.domain.usecase.base.BaseUseCase
import jp.welvovan.karte.domain.usecase.tracker.TrackerUseCase
import jp.welvovan.karte.extensions.LoadImageListener
import jp.welvovan.karte.extensions.LoadImageTarget
import jp.welvovan.karte.models.food.FoodAddUpdateImageModel
import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.presentation.livedata.Resource
import jp.welvovan.karte.presentation.ui.base.BaseCheckViewModel
import jp.welvovan.karte.presentation.ui.base.TrackerContract
import jp.welvovan.karte.utils.ImageFileUtils
import kotlinx.coroutines.launch

class FoodCommentViewModel @Inject constructor(
    private val context: Context,
    baseUseCase: BaseUseCase,
    val trackerUseCase: TrackerUseCase,
) : BaseCheckViewModel(context, baseUseCase), TrackerContract.ViewModel {

    /**
     * Must be assigned before setFoodImage runs, or the lateinit access throws.
     */
    lateinit var foodModel: FoodAddUpdateModel
    /**
     * Position in foodModel.foodImages. An index outside the list makes setFoodImage throw.
     */
    var foodIndex = 0
    var isFoodImageLoading = false
    val imageLiveData = MutableLiveData<Boolean>()
    val loadingLiveData = MutableLiveData<Boolean>()
    var comment = ""

    fun setFoodImage(binding: ActivityFoodCommentBinding) {
        viewModelScope.launch {
            // Clips the drawn image to the outline of the view's background.
            binding.foodImage.clipToOutline = true

            // The cast throws ClassCastException if the entry at foodIndex is a different type.
            val image = foodModel.foodImages[foodIndex] as FoodAddUpdateImageModel
            // An empty thumbnail means there is no picture. The loading animation is started and
            // stopped at once around the placeholder.
            if (image.foodImageThumbnail.isEmpty()) {
                binding.loadingView.startAnimation()
                binding.foodImage.setImageResource(R.drawable.other)
                binding.loadingView.stopAnimation()
            } else {
                // Glide caches both the source and the transformed bitmaps. A failed load clears
                // the image, so no stale picture stays visible.
                if (!image.isStorage) {
                    Glide.with(binding.foodImage.context)
                        .asBitmap()
                        .load(image.foodImage)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(
                            LoadImageTarget(
                                binding.loadingView,
                                object : LoadImageListener {
                                    override fun onLoaded(bitmap: Bitmap?) {
                                        binding.foodImage.setImageBitmap(bitmap)
                                    }

                                    override fun onFailed() {
                                        binding.foodImage.setImageDrawable(null)
                                    }
                                },
                            ),
                        )
                } else {
                    // Images kept in local storage are decoded from the file
                    binding.loadingView.startAnimation()
                    val result = processCall {
                        ImageFileUtils.decodeBitmap(
                            2000,
                            image.imageId, context, image.foodImage,
                        )
                    }
                    // Only a successful decode replaces the image. A failed decode leaves whatever
                    // the view already showed.
                    if (result is Resource.Success) {
                        binding.foodImage.setImageBitmap(result.data)
                    }
                    // Runs after the result check, so the animation stops whether or not the
                    // decode succeeded.
                    binding.loadingView.stopAnimation()
                }
            }
        }
    }
}
