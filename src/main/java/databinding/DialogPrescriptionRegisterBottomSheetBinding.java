/*
 * Holds the two option buttons of the prescription-register bottom sheet, found once in the
 * constructor, plus a pending-rebind flag that invalidateAll raises and executeBindings clears. It
 * has no inflate helper, so it is built by passing an already inflated root to the constructor.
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
 * Binding of layout dialog_prescription_register_bottom_sheet (root tagged "layout/dialog_prescription_register_bottom_sheet_0").
 */
public class DialogPrescriptionRegisterBottomSheetBinding extends ViewDataBinding {

    @NonNull public final Button qrRead;
    @NonNull public final Button manualInput;
    private boolean dirty = true;

    public DialogPrescriptionRegisterBottomSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Looked up once; the final fields keep pointing at the views of this root for the life of
        // the binding.
        qrRead = root.findViewById(R.id.qrRead);
        manualInput = root.findViewById(R.id.manualInput);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is rejected, so nothing can be bound through the generic setter.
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
