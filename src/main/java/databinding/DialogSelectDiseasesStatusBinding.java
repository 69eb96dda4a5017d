/*
 * Exposes the status list, an EpoxyRecyclerView, and the cancel view of the disease-status dialog,
 * both found once in the constructor. There is no inflate helper, no dirty flag and no variable,
 * so the rebind overrides do nothing and hasPendingBindings is always false.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;

import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_select_diseases_status (root tagged "layout/dialog_select_diseases_status_0"):
 * the list of statuses and the cancel button.
 */
public class DialogSelectDiseasesStatusBinding extends ViewDataBinding {
    @NonNull public final EpoxyRecyclerView statusList;
    /**
     * Kept as a plain View, so any view type in the layout fits without a cast.
     */
    @NonNull public final View cancel;

    public DialogSelectDiseasesStatusBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.statusList = root.findViewById(R.id.status_list);
        this.cancel = root.findViewById(R.id.cancel);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Schedules a rebind whose executeBindings is empty.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
