/*
 * Binds one medicine row of the taking-medicine registration screen to a
 * TakingMedicineRegisterViewModel. setIndex and setViewModel mark the binding dirty, and the next
 * pass reads the model's TakingMedicineTimesModel for the timing label and, at the row's index,
 * for the name, status, unit and volume. Ticking the box writes the status back through setStatus.
 * The pass keeps its own setChecked call from making that write.
 */
package databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout view_taking_medicine_register_list (root tagged "layout/view_taking_medicine_register_list_0").
 */
public class ViewTakingMedicineRegisterListBinding extends ViewDataBinding {

    @NonNull public final TextView takingTimeView;
    @NonNull public final TextView nameText;
    @NonNull public final CheckBox takingStatusView;
    @NonNull public final EditText textView;
    @NonNull public final TextView unitText;
    @Nullable private Integer mIndex;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineRegisterViewModel mViewModel;
    /**
     * True at construction so the first pass runs; executeBindings clears it and invalidateAll
     * sets it again.
     */
    private boolean dirty = true;

    public ViewTakingMedicineRegisterListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        takingTimeView = root.findViewById(R.id.takingTimeView);
        nameText = root.findViewById(R.id.nameText);
        takingStatusView = root.findViewById(R.id.takingStatusView);
        textView = root.findViewById(R.id.textView);
        unitText = root.findViewById(R.id.unitText);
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
    public jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineRegisterViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineRegisterViewModel viewModel) {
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
        final jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineRegisterViewModel viewModel = mViewModel;
        final Integer index = mIndex;
        // Without both a model and an index, the pass ends and the views keep what they showed
        // before.
        if (viewModel == null || index == null) return;
        jp.welvovan.karte.models.medicine.TakingMedicineTimesModel time = viewModel.medicine.getMedicine();
        takingTimeView.setText(time.getLabel());
        nameText.setText(time.getMedicineName(index));
        // The listener is removed before setChecked so the programmatic change doesn't call
        // setStatus and write the stored status back to the model.
        takingStatusView.setOnCheckedChangeListener(null);
        // Any non-zero status shows as checked, but a tick sends 1 and an untick 0. For example, a
        // stored 2 becomes 1 after toggling off and on.
        takingStatusView.setChecked(time.getMedicineStatus(index) != 0);
        takingStatusView.setOnCheckedChangeListener((button, checked) -> viewModel.setStatus(index, checked ? 1 : 0));
        unitText.setText(time.getDoseUnitName(index));
        String volume = time.getVolume(index);
        // Equal text is left alone so that a rebind while the user edits does not replace the
        // field's content and move the cursor. contentEquals compares characters, not the
        // CharSequence type.
        if (!volume.contentEquals(textView.getText())) textView.setText(volume);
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
