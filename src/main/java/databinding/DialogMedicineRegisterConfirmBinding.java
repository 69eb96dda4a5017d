/*
 * Exposes the cancel and register buttons of a registration confirm dialog and binds no values
 * into it.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_medicine_register_confirm (root tagged "layout/dialog_medicine_register_confirm_0").
 */
public class DialogMedicineRegisterConfirmBinding extends ViewDataBinding {

    @NonNull public final Button cancelButton;
    @NonNull public final Button registerButton;
    /**
     * Only records whether a pass is pending; no view is written when it runs.
     */
    private boolean dirty = true;

    public DialogMedicineRegisterConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        cancelButton = root.findViewById(R.id.cancelButton);
        registerButton = root.findViewById(R.id.registerButton);
        // Tagging the root lets the library look this binding up from the root view.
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
        // Nothing is bound, so the pass only clears the pending flag.
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // The flag is set first so hasPendingBindings reports true when the scheduled pass checks
        // it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
