/*
 * Gives the sleep detail bottom sheet's two action views, update and delete, to its caller; both
 * are TextViews rather than buttons. The static inflate builds it through DataBindingUtil, and a
 * dirty flag tracks only whether a rebind is pending.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_sleep_detail_bottom_sheet (root tagged "layout/dialog_sleep_detail_bottom_sheet_0"): the night's edit and delete actions.
 */
public class DialogSleepDetailBottomSheetBinding extends ViewDataBinding {
    @NonNull public final TextView update;
    @NonNull public final TextView delete;
    /**
     * Initially true; flips to false after executeBindings and back to true on invalidateAll.
     */
    private boolean dirty = true;

    public DialogSleepDetailBottomSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.update = root.findViewById(R.id.update);
        this.delete = root.findViewById(R.id.delete);
        setRootTag(root);
    }

    @NonNull
    public static DialogSleepDetailBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_sleep_detail_bottom_sheet, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to handle.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
