/*
 * Holds the name, dose and dosage text views of one result row, found by id in the constructor,
 * and uses a dirty flag to track whether a binding pass is still pending.
 */
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout adapter_qr_result_medicine (root tagged "layout/adapter_qr_result_medicine_0").
 */
public class AdapterQrResultMedicineBinding extends ViewDataBinding {

    @NonNull public final TextView nameText;
    @NonNull public final TextView doseText;
    @NonNull public final TextView dosageText;
    /**
     * True from construction so the first executePendingBindings calls executeBindings; that pass
     * sets it false, and invalidateAll is the only place that sets it true again.
     */
    private boolean dirty = true;

    public AdapterQrResultMedicineBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        nameText = root.findViewById(R.id.nameText);
        doseText = root.findViewById(R.id.doseText);
        dosageText = root.findViewById(R.id.dosageText);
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
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports the dirty flag, which the library checks before it calls executeBindings.
        return dirty;
    }
}
