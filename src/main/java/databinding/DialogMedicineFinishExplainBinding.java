/*
 * Exposes a dialog's check box and close button for callers to read and wire; no value is bound
 * into the layout.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_medicine_finish_explain (root tagged "layout/dialog_medicine_finish_explain_0").
 */
public class DialogMedicineFinishExplainBinding extends ViewDataBinding {

    @NonNull public final CheckBox checkButton;
    @NonNull public final Button closeButton;
    /**
     * Tracks only whether a pass is pending; the pass itself writes nothing.
     */
    private boolean dirty = true;

    public DialogMedicineFinishExplainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        checkButton = root.findViewById(R.id.checkButton);
        closeButton = root.findViewById(R.id.closeButton);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so no change ever triggers a rebind from here.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flag, so executePendingBindings leaves the check box state as the user
        // set it.
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // Marks a pass as pending so hasPendingBindings reports true until the library runs it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
