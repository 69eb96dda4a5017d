/*
 * Looks up the hospital, pharmacy and medicines text views once in the constructor for the caller
 * to fill, and keeps a dirty flag that drives the library's pending-binding pass.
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
 * Binding of layout adapter_prescription_medicine_tab_list (root tagged "layout/adapter_prescription_medicine_tab_list_0").
 */
public class AdapterPrescriptionMedicineTabListBinding extends ViewDataBinding {

    @NonNull public final TextView hospitalNameText;
    @NonNull public final TextView pharmacyNameText;
    @NonNull public final TextView medicinesText;
    /**
     * Starts true so the first executePendingBindings runs executeBindings; executeBindings clears
     * it, and only invalidateAll sets it again.
     */
    private boolean dirty = true;

    public AdapterPrescriptionMedicineTabListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        hospitalNameText = root.findViewById(R.id.hospitalNameText);
        pharmacyNameText = root.findViewById(R.id.pharmacyNameText);
        medicinesText = root.findViewById(R.id.medicinesText);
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
        // The flag is set before requestRebind so the scheduled pass sees pending work and reaches
        // executeBindings instead of returning early.
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
