package databinding;

import android.view.View;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_medicine_timing_add (root tagged "layout/activity_medicine_timing_add_0").
 */
public class ActivityMedicineTimingAddBinding2 extends ViewDataBinding {

    @NonNull public final EditText editText;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.timing_add.MedicineTimingAddViewModel mViewModel;
    private boolean dirty = true;

    public ActivityMedicineTimingAddBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        editText = root.findViewById(R.id.editText);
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
