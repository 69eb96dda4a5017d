/*
 * Binds a list of reason rows, a free-text field and a finish button to a view model and a
 * selected index. Setting either value marks the binding dirty and schedules a pass.
 * executeBindings then applies the view model's toolbar state, marks the reason row whose code
 * matches the index, and wires each row and the finish button to the view model. Clicks only call
 * into the view model; the index here changes only when a caller invokes setSelectIndex.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_medicine_finish (root tagged "layout/activity_medicine_finish_0").
 */
public class ActivityMedicineFinishBinding extends ViewDataBinding {

    @NonNull public final androidx.appcompat.widget.Toolbar toolbar;
    @NonNull public final android.widget.LinearLayout reasonLayout;
    @NonNull public final android.widget.EditText editText;
    @NonNull public final android.view.View finishButton;
    @Nullable private Integer mSelectIndex;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish.MedicineFinishViewModel mViewModel;

    private boolean dirty = true;

    public ActivityMedicineFinishBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        reasonLayout = root.findViewById(R.id.reasonLayout);
        editText = root.findViewById(R.id.editText);
        finishButton = root.findViewById(R.id.finishButton);
        setRootTag(root);
    }

    @Nullable
    public Integer getSelectIndex() {
        return mSelectIndex;
    }

    public void setSelectIndex(@Nullable Integer selectIndex) {
        mSelectIndex = selectIndex;
        invalidateAll();
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish.MedicineFinishViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish.MedicineFinishViewModel viewModel) {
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
        final jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish.MedicineFinishViewModel viewModel = mViewModel;
        // With no view model the pass stops here after clearing the flag, leaving views and
        // listeners as the last pass set them.
        if (viewModel == null) return;
        viewModel.getToolBarInfo().applyTo(toolbar);
        for (int i = 0; i < reasonLayout.getChildCount(); i++) {
            // Codes start at 1: child 0 gets code 1, so an index of 3 selects the third row (i =
            // 2) and leaves the others unselected.
            final int code = i + 1;
            reasonLayout.getChildAt(i).setSelected(mSelectIndex != null && mSelectIndex == code);
            reasonLayout.getChildAt(i).setOnClickListener(v -> viewModel.setReasonCode(code));
        }
        // Only index 6 enables the text field; a null index disables it, and the null check comes
        // first so the Integer is never unboxed when null.
        editText.setEnabled(mSelectIndex != null && mSelectIndex == 6);
        // Enabled for any non-null index other than -1, so 3 enables it, while null or -1 disable
        // it.
        finishButton.setEnabled(mSelectIndex != null && mSelectIndex != -1);
        finishButton.setOnClickListener(v -> viewModel.isCompleted().setValue(true));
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
