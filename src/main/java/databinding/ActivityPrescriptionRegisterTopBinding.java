/*
 * Holds the views of the prescription registration screen: the toolbar, the dispensing date label,
 * the hospital and pharmacy name inputs, the medicine list, and the add and register buttons, each
 * found by id once. No data is bound and no listeners are set here. The dirty flag only tracks
 * whether a rebind is pending, and executeBindings changes no view.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_prescription_register_top (root tagged "layout/activity_prescription_register_top_0").
 */
public class ActivityPrescriptionRegisterTopBinding extends ViewDataBinding {

    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView dispensingDateText;
    @NonNull public final EditText hospitalNameEdit;
    @NonNull public final EditText pharmacyNameEdit;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final Button addMedicineButton;
    @NonNull public final Button registerButton;
    /**
     * Starts true so the first pending pass runs executeBindings once. invalidateAll sets it
     * again.
     */
    private boolean dirty = true;

    public ActivityPrescriptionRegisterTopBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        dispensingDateText = root.findViewById(R.id.dispensingDateText);
        hospitalNameEdit = root.findViewById(R.id.hospitalNameEdit);
        pharmacyNameEdit = root.findViewById(R.id.pharmacyNameEdit);
        recyclerView = root.findViewById(R.id.recyclerView);
        addMedicineButton = root.findViewById(R.id.addMedicineButton);
        registerButton = root.findViewById(R.id.registerButton);
        // Tags the root with this binding so DataBindingUtil.getBinding on the root returns it.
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
        // ViewDataBinding schedules the pass, and the pass then clears the flag.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
