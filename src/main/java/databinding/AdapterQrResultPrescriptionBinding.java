/*
 * Holds the dispensing date, hospital and pharmacy text views of a result row, found once by id,
 * and uses a dirty flag to tell the library whether a binding pass is still owed.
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
 * Binding of layout adapter_qr_result_prescription (root tagged "layout/adapter_qr_result_prescription_0").
 */
public class AdapterQrResultPrescriptionBinding extends ViewDataBinding {

    @NonNull public final TextView dispensingDateText;
    @NonNull public final TextView hospitalNameText;
    @NonNull public final TextView pharmacyNameText;
    private boolean dirty = true;

    public AdapterQrResultPrescriptionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        dispensingDateText = root.findViewById(R.id.dispensingDateText);
        hospitalNameText = root.findViewById(R.id.hospitalNameText);
        pharmacyNameText = root.findViewById(R.id.pharmacyNameText);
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
        // Clears the flag on every pass; no view is written here, so the three text views show
        // only what callers set on them directly.
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        // Set before requestRebind so the scheduled pass finds pending work rather than returning
        // early.
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
