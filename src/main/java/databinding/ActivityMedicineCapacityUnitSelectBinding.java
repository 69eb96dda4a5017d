/*
 * Finds the recycler view in its root and keeps a view model and an activity listener, which
 * callers set through typed setters. Each setter stores its value and then calls invalidateAll,
 * which marks the binding dirty and asks the ViewDataBinding base to schedule a binding pass.
 * executeBindings only clears that flag, since no view is bound to either value, and
 * hasPendingBindings reports the flag.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_medicine_capacity_unit_select (root tagged "layout/activity_medicine_capacity_unit_select_0").
 */
public class ActivityMedicineCapacityUnitSelectBinding extends ViewDataBinding {

    @NonNull public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select.MedicineCapacityUnitSelectViewModel mViewModel;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select.MedicineCapacityUnitSelectActivity mListener;

    /**
     * Starts true so the binding reports pending work until its first pass runs.
     */
    private boolean dirty = true;

    public ActivityMedicineCapacityUnitSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        recyclerView = root.findViewById(R.id.recyclerView);
        setRootTag(root);
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select.MedicineCapacityUnitSelectViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select.MedicineCapacityUnitSelectViewModel viewModel) {
        mViewModel = viewModel;
        invalidateAll();
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select.MedicineCapacityUnitSelectActivity getListener() {
        return mListener;
    }

    public void setListener(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select.MedicineCapacityUnitSelectActivity listener) {
        mListener = listener;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed (the constructor passed 0), so no change is ever reported.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id: the values can only be set through setViewModel and
        // setListener, not by variable id.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Cleared unconditionally; with nothing else to apply, a pass always leaves the binding
        // clean.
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
