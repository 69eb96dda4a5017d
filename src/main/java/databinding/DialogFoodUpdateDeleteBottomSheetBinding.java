/*
 * Holds the edit and delete entries of a bottom sheet and one flag. setIsOldFood stores the flag
 * and calls invalidateAll. executeBindings runs the superclass's own pass first and then hides the
 * edit entry when the flag is true.
 */
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_food_update_delete_bottom_sheet (root tagged "layout/dialog_food_update_delete_bottom_sheet_0"): the choice to edit or delete a recorded meal; an old-format meal can only be deleted.
 */
public class DialogFoodUpdateDeleteBottomSheetBinding extends ViewsBinding {
    @NonNull public final TextView update;
    @NonNull public final TextView delete;

    public DialogFoodUpdateDeleteBottomSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        this.update = root.findViewById(R.id.update);
        this.delete = root.findViewById(R.id.delete);
    }

    /**
     * Defaults to false, so the edit entry stays visible unless the flag is set.
     */
    private boolean mIsOldFood;

    public void setIsOldFood(boolean isOldFood) {
        this.mIsOldFood = isOldFood;
        invalidateAll();
    }

    public boolean getIsOldFood() {
        return mIsOldFood;
    }

    @Override
    protected void executeBindings() {
        // The superclass pass runs first, so this visibility change is applied after whatever it
        // does.
        super.executeBindings();
        // GONE rather than INVISIBLE, so the hidden entry also stops taking up layout space.
        update.setVisibility(mIsOldFood ? View.GONE : View.VISIBLE);
    }
}
