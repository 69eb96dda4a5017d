/*
 * Binds a toolbar, a text field and a save button to one view model set through setViewModel.
 * Setting it marks the binding dirty and schedules a pass. The pass applies the view model's
 * toolbar state and makes the save button post true to the view model's finish event. The text
 * field is only looked up here; nothing in the binding reads or writes its text.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_medicine_timing_add (root tagged "layout/activity_medicine_timing_add_0").
 */
public class ActivityMedicineTimingAddBinding2 extends ViewDataBinding {

    @NonNull public final androidx.appcompat.widget.Toolbar toolbar;
    @NonNull public final android.widget.EditText editText;
    @NonNull public final android.view.View saveButton;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.timing_add.MedicineTimingAddViewModel mViewModel;

    private boolean dirty = true;

    public ActivityMedicineTimingAddBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        editText = root.findViewById(R.id.editText);
        saveButton = root.findViewById(R.id.saveButton);
        setRootTag(root);
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.timing_add.MedicineTimingAddViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.timing_add.MedicineTimingAddViewModel viewModel) {
        mViewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable ids are handled; false tells the caller this binding did not take the value.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.timing_add.MedicineTimingAddViewModel viewModel = mViewModel;
        // With no view model the pass ends after clearing the flag, so the toolbar and button keep
        // their previous state.
        if (viewModel == null) return;
        viewModel.getToolbarState().applyTo(toolbar);
        // Replaces any earlier listener on each pass, so the latest view model receives the event.
        saveButton.setOnClickListener(v -> viewModel.getFinishEvent().setValue(true));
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
