/*
 * Shows the comment attached to one food image of a FoodAddUpdateModel and, when editable, lets
 * the user change it. onCreate loads the image index, the flag kept in isFoodImageLoading and the
 * model, either from the launch intent or from the saved bundle. It binds the view model to the
 * layout and then registers observers on its LiveData events. Those observers show dialogs, toggle
 * the loading overlay, leave the screen, or write the edited text back into the model and post it
 * on the bus. onSaveInstanceState writes the same three keys that onCreate reads, so the two must
 * stay in step.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_comment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject

import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observeValue
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.models.eventbus.FoodCommentEvent
import jp.welvovan.karte.models.food.FoodAddUpdateModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.home.food_function.common.dialog.FoodUpdateFinishConfirmDialog
import jp.welvovan.karte.presentation.ui.login.docomo_login.ButtonClickListener
import jp.welvovan.karte.utils.Bus

import util.CancelClickListener
import util.DialogPositiveListener
import util.Logger

import di.AppComponentProvider
import common.IntentExtras

import dialog.FoodCommentLengthOverDialog

import databinding.ActivityFoodCommentBinding

class FoodCommentActivity :
    BaseActivity(),
    FoodUpdateFinishConfirmDialog.OnFoodAddUpdateFinishConfirmListener,
    AuthErrorDialog.OnAuthErrorListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Lazy so the first access comes after onCreate assigns viewModelFactory; touching viewModel
     * earlier would read the lateinit factory before it is set and throw.
     */
    private val viewModel: FoodCommentViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)
            .get(FoodCommentViewModel::class.java)
    }

    lateinit var binding: ActivityFoodCommentBinding

    /**
     * When the flag is set and the comment differs from the image's stored comment, a confirm
     * dialog replaces the normal back action. Leaving then happens only through
     * onUpdateFinishConfirmed.
     */
    override fun onBackPressed() {
        if (viewModel.isFoodImageLoading) {
            Logger.debug("### orgComment:[${viewModel.comment}] ###")
            Logger.debug("### foodModel:[${viewModel.foodModel}] ###")
            // The stored foodImageComment is only overwritten just before finish in the
            // imageLiveData observer, so during editing it still holds the text the screen opened
            // with.
            if (viewModel.comment != viewModel.foodModel.foodImages[viewModel.foodIndex].foodImageComment) {
                val dialog = FoodUpdateFinishConfirmDialog()
                dialog.arguments = Bundle()
                dialog.show(supportFragmentManager, "FoodUpdateFinishConfirmDialog")
                return
            }
        }
        super.onBackPressed()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelFactory = AppComponentProvider.get(applicationContext).component.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_food_comment)

        // A null bundle means a fresh launch, so the values come from the intent; after recreation
        // they come from onSaveInstanceState.
        if (savedInstanceState == null) {
            viewModel.foodIndex = IntentExtras.getInt(intent, "FOOD_ADD_UPDATE_INDEX_KEY")
            viewModel.isFoodImageLoading = IntentExtras.getBoolean(intent, "IS_EDIT_MODE_KEY")
            viewModel.foodModel = IntentExtras.getSerializable(intent, "FOOD_ADD_UPDATE_MODEL_KEY") as FoodAddUpdateModel
        } else {
            // A missing index falls back to DEFAULT_INDEX, which is 0.
            viewModel.foodIndex = savedInstanceState.getInt("FOOD_ADD_UPDATE_INDEX_KEY", DEFAULT_INDEX)
            viewModel.isFoodImageLoading = savedInstanceState.getBoolean("IS_EDIT_MODE_KEY", false)
            viewModel.foodModel = savedInstanceState.getSerializable("FOOD_ADD_UPDATE_MODEL_KEY") as FoodAddUpdateModel
        }
        // foodIndex must lie within foodImages, or this and every later lookup throws
        // IndexOutOfBoundsException.
        viewModel.comment = viewModel.foodModel.foodImages[viewModel.foodIndex].foodImageComment

        Logger.debug("### index:[${viewModel.foodIndex}] isEditMode:[${viewModel.isFoodImageLoading}] foodModel:[${viewModel.foodModel}] ###")

        binding.isEditMode = viewModel.isFoodImageLoading
        binding.commentLength = viewModel.foodModel.foodImages[viewModel.foodIndex].foodImageComment.length
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        // Lets the view model receive this activity's lifecycle callbacks.
        lifecycle.addObserver(viewModel)

        val isEditMode = viewModel.isFoodImageLoading
        binding.commentEdit.apply {
            // In view mode the comment stays selectable but can't be edited
            if (!isEditMode) {
                setRawInputType(InputType.TYPE_NULL)
                setTextIsSelectable(true)
            }
            // The touch listener is attached in both modes, not only when editing.
            setOnTouchListener(
                FoodCommentTouchListener()
            )
        }

        viewModel.apply {
            toolbarState.title.set(getString(R.string.food_comment))
            toolbarState.titleTextColor.set(ContextCompat.getColor(this@FoodCommentActivity, R.color.colorAccent))
            toolbarState.btnIcon.set(R.drawable.ic_back)
            // The toolbar icon goes through onBackPressed, so it gets the same unsaved-change
            // check as the system back key.
            toolbarState.onIconClickListener = {
                onBackPressed()
            }
        }
        Logger.debug("### comment:[${viewModel.foodModel.foodImages[viewModel.foodIndex].foodImageComment}] ###")

        binding.let { binding ->
            val watcher = CommentTextWatcher(this)
            binding.commentEdit.addTextChangedListener(watcher)
        }

        // Hides loading, opens the delivered intent and closes this screen.
        viewModel.intentEvent.observeValue(this) {
            Logger.info("### アプリのバージョンアップ画面に遷移 ###")
            viewModel.loadingEvent.value = false
            startActivity(it)
            finish()
        }

        viewModel.duplicateEvent.observeValue(this) {
            Logger.info("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
            viewModel.loadingEvent.value = false
            // The dialog can't be dismissed by cancelling; only the positive button leads on,
            // logging out and opening the login screen.
            AlertDialog.Builder(this).setMessage(getString(R.string.dialog_auth_error_message))
                .setPositiveButton(R.string.confirm_dialog_OK, ButtonClickListener({ isPositive: Boolean, _: Boolean ->
                    if (isPositive) {
                        viewModel.logout()
                        moveToLoginScreen()
                    }
                }, 1)).setCancelable(false).show()
        }

        viewModel.errorMessage.observeValue(this) {
            viewModel.loadingEvent.value = false
            // An AlertMessageModel finishes the screen after OK only when isFinish is true. A
            // String shows a cancelable dialog whose callbacks do nothing. Any other type throws
            // and crashes the app.
            when (it) {
                is AlertMessageModel -> {
                    AlertDialog.Builder(this).setMessage(it.message ?: "")
                        .setPositiveButton(R.string.confirm_dialog_OK, ButtonClickListener({ isPositive: Boolean, _: Boolean ->
                            if (isPositive && it.isFinish) {
                                finish()
                            }
                        }, 1)).setCancelable(false).show()
                }
                is String -> {
                    val callback = { _: Boolean, _: Boolean, _: Boolean -> }
                    AlertDialog.Builder(this).setMessage(it)
                        .setPositiveButton(R.string.confirm_dialog_OK, DialogPositiveListener(callback))
                        .setOnCancelListener(CancelClickListener(callback))
                        .show()
                }
                else -> throw(IllegalStateException("Illegal ArgumentError"))
            }
        }

        viewModel.toastMessage.observeValue(this) {
            viewModel.loadingEvent.value = false
            // An empty message is routed to duplicateEvent, which brings up the auth-error dialog.
            // A non-empty message only hides loading and is not shown.
            if (it.isEmpty()) {
                Logger.debug("### ログイントップ画面に遷移 ###")
                viewModel.duplicateEvent.value = true
            }
        }

        viewModel.loadingEvent.observeValue(this) {
            if (it) {
                onLoadingStart(false)
            } else {
                onLoadingFinished()
            }
        }

        viewModel.loadingLiveData.observeValue(this) {
            // The tag lookup stops a second copy from stacking on top of one that is already
            // showing, such as one restored after recreation.
            if (supportFragmentManager.findFragmentByTag("FoodCommentLengthOverDialog") == null) {
                val dialog = FoodCommentLengthOverDialog()
                dialog.arguments = Bundle()
                dialog.show(supportFragmentManager, "FoodCommentLengthOverDialog")
            }
        }

        viewModel.imageLiveData.observeValue(this) {
            viewModel.loadingEvent.value = true
            // A comment made only of whitespace, full-width spaces and line breaks is saved as empty
            val comment: String = when (binding.commentEdit.text.toString().trim()
                .replace("　", "").replace("\n", "").isEmpty()) {
                true -> ""
                false -> binding.commentEdit.text.toString()
            }
            // The model is updated before posting, so subscribers to FoodCommentEvent receive the
            // new comment.
            viewModel.foodModel.foodImages[viewModel.foodIndex].foodImageComment = comment
            Bus.post(FoodCommentEvent(viewModel.foodModel))
            finish()
        }

        // Called after every observer is registered, so events raised during the view model's
        // start-up are not missed.
        viewModel.onCreate()

        viewModel.setFoodImage(binding)
    }

    override fun onResume() {
        super.onResume()

        // Sends a screen-view event on each resume, including a return from another screen.
        viewModel.trackerUseCase.sendScreenView(this, FirebaseAnalyticsScreenType.FOOD_DETAIL_COMMENT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // These keys must match the ones read in onCreate's restore branch.
        outState.putInt("FOOD_ADD_UPDATE_INDEX_KEY", viewModel.foodIndex)
        outState.putBoolean("IS_EDIT_MODE_KEY", viewModel.isFoodImageLoading)
        outState.putSerializable("FOOD_ADD_UPDATE_MODEL_KEY", viewModel.foodModel)
    }

    /**
     * The user accepted leaving from the confirm dialog, so the screen closes without saving the
     * edit.
     */
    override fun onUpdateFinishConfirmed(from: FoodUpdateFinishConfirmDialog) {
        finish()
    }

    /**
     * Same logout-and-login path as the duplicateEvent dialog's positive button.
     */
    override fun onAuthError(from: AuthErrorDialog) {
        viewModel.logout()
        moveToLoginScreen()
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}
