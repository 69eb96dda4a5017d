/*
 * Binds one timing entry of the medicine registration screen to a MedicineRegisterViewModel.
 * setIndex and setViewModel store the position and the model and mark the binding dirty. The next
 * pass reads the medicine time at that index for the label's text and selected state, and wires
 * the label tap and the delete button to the model with the same index.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout view_medicine_timing_select (root tagged "layout/view_medicine_timing_select_0").
 */
public class ViewMedicineTimingSelectBinding extends ViewDataBinding {

    @NonNull public final android.widget.TextView labelText;
    @NonNull public final android.view.View deleteButton;
    @Nullable private Integer mIndex;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine.MedicineRegisterViewModel mViewModel;

    /**
     * Starts true so the first pass runs. executeBindings clears it first, and invalidateAll sets
     * it again.
     */
    private boolean dirty = true;

    public ViewMedicineTimingSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        labelText = root.findViewById(R.id.labelText);
        deleteButton = root.findViewById(R.id.deleteButton);
        setRootTag(root);
    }

    @Nullable
    public Integer getIndex() {
        return mIndex;
    }

    public void setIndex(@Nullable Integer index) {
        mIndex = index;
        invalidateAll();
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine.MedicineRegisterViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine.MedicineRegisterViewModel viewModel) {
        mViewModel = viewModel;
        invalidateAll();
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
        final jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine.MedicineRegisterViewModel viewModel = mViewModel;
        // Any missing input ends the pass without touching the views, which then keep their last
        // text and listeners. For example, with three times and mIndex 3, nothing changes.
        if (viewModel == null || mIndex == null || mIndex >= viewModel.medicine.getMedicineTimes().size()) return;
        // Copied to a final int so the click lambdas keep this pass's index, even if setIndex
        // changes mIndex before the next pass.
        final int index = mIndex;
        labelText.setText(viewModel.medicine.getMedicineTimes().get(index).getLabel());
        labelText.setSelected(viewModel.medicine.getMedicineTimes().get(index).isSelected());
        // Listeners are replaced on each pass, so a tap calls the model with the index last bound.
        labelText.setOnClickListener(v -> viewModel.onTimingClick(index));
        deleteButton.setOnClickListener(v -> viewModel.onTimingDelete(index));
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
