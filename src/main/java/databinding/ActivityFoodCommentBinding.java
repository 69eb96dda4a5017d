/*
 * Fills the meal comment screen from three values that the screen sets: a view model, an edit-mode
 * flag and the current comment length. Each setter stores its value and calls invalidateAll.
 * executeBindings then writes the count text, shows or hides the register button, draws the tool
 * bar and wires the button's click to the model.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.common.view.CmnLoadingView;
import jp.welvovan.karte.presentation.ui.home.food_function.food_comment.FoodCommentViewModel;

/**
 * Binding of layout activity_food_comment (root tagged "layout/activity_food_comment_0"): the photo, the comment field with its length, and the register button (hidden when only viewing).
 */
public class ActivityFoodCommentBinding extends ViewsBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final ImageView foodImage;
    @NonNull public final CmnLoadingView loadingView;
    @NonNull public final EditText commentEdit;
    @NonNull public final TextView commentCount;
    @NonNull public final Button registerButton;

    public ActivityFoodCommentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.foodImage = root.findViewById(R.id.food_image);
        this.loadingView = root.findViewById(R.id.loading_view);
        this.commentEdit = root.findViewById(R.id.comment_edit);
        this.commentCount = root.findViewById(R.id.comment_count);
        this.registerButton = root.findViewById(R.id.register_button);
    }

    @Nullable private FoodCommentViewModel mViewModel;

    public void setViewModel(@Nullable FoodCommentViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    public FoodCommentViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * False by default, so the register button stays hidden until setIsEditMode(true) is called
     * and a rebind runs.
     */
    private boolean mIsEditMode;

    public void setIsEditMode(boolean isEditMode) {
        this.mIsEditMode = isEditMode;
        invalidateAll();
    }

    public boolean getIsEditMode() {
        return mIsEditMode;
    }

    /**
     * Starts at 0, so the count text shows 0 until setCommentLength is called.
     */
    private int mCommentLength;

    public void setCommentLength(int commentLength) {
        this.mCommentLength = commentLength;
        invalidateAll();
    }

    public int getCommentLength() {
        return mCommentLength;
    }

    @Override
    protected void executeBindings() {
        super.executeBindings();
        // Formats food_comment_count with the length; for example, setCommentLength(42) puts 42
        // into that string on the next pass.
        commentCount.setText(commentCount.getResources().getString(R.string.food_comment_count, mCommentLength));
        registerButton.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
        if (mViewModel != null) {
            mViewModel.getToolbarState().applyTo(toolbar);
            // Copied so the listener keeps this pass's model, while mCommentLength is read when
            // the button is tapped. A length of 201 sets the loading live data to true, and a
            // length of 200 or less sets the image live data.
            FoodCommentViewModel vm = mViewModel;
            // Over the limit the model says so; else it takes the comment.
            registerButton.setOnClickListener(v -> (mCommentLength > 200 ? vm.getLoadingLiveData() : vm.getImageLiveData()).setValue(true));
        }
    }
}
