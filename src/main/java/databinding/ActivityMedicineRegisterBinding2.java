/*
 * Binds a medicine entry form to a view model and the medicine model it holds, plus an index and a
 * medicine name set by callers. Every setter marks the binding dirty and schedules a pass.
 * executeBindings copies the medicine's name, dose, volume, units, start date, interval type and
 * timing labels into the views. It also attaches click listeners that turn taps into values posted
 * on the view model's event holders, or into calls such as onTimingClick and register.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_medicine_register (root tagged "layout/activity_medicine_register_0").
 */
public class ActivityMedicineRegisterBinding2 extends ViewDataBinding {

    @NonNull public final androidx.appcompat.widget.Toolbar toolbar;
    @NonNull public final android.view.View contentLayout;
    @NonNull public final android.widget.EditText nameEditText;
    @NonNull public final android.view.View searchButton;
    @NonNull public final android.widget.EditText doseEditText;
    @NonNull public final android.widget.TextView doseUnitText;
    @NonNull public final android.widget.EditText amountEditText;
    @NonNull public final android.widget.TextView dispensingUnitText;
    @NonNull public final android.widget.TextView startDateText;
    @NonNull public final android.widget.TextView intervalText;
    @NonNull public final android.widget.LinearLayout fixedTimingLayout;
    @NonNull public final android.widget.LinearLayout medicineTimingLayout;
    @NonNull public final android.view.View timingAddButton;
    @NonNull public final android.view.View finishButton;
    @NonNull public final android.view.View registerButton;
    @Nullable private Integer mIndex;
    @Nullable private String mMedicineName;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine.MedicineRegisterViewModel mViewModel;

    private boolean dirty = true;

    public ActivityMedicineRegisterBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        contentLayout = root.findViewById(R.id.contentLayout);
        nameEditText = root.findViewById(R.id.nameEditText);
        searchButton = root.findViewById(R.id.searchButton);
        doseEditText = root.findViewById(R.id.doseEditText);
        doseUnitText = root.findViewById(R.id.doseUnitText);
        amountEditText = root.findViewById(R.id.amountEditText);
        dispensingUnitText = root.findViewById(R.id.dispensingUnitText);
        startDateText = root.findViewById(R.id.startDateText);
        intervalText = root.findViewById(R.id.intervalText);
        fixedTimingLayout = root.findViewById(R.id.fixedTimingLayout);
        medicineTimingLayout = root.findViewById(R.id.medicineTimingLayout);
        timingAddButton = root.findViewById(R.id.timingAddButton);
        finishButton = root.findViewById(R.id.finishButton);
        registerButton = root.findViewById(R.id.registerButton);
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
    public String getMedicineName() {
        return mMedicineName;
    }

    public void setMedicineName(@Nullable String medicineName) {
        mMedicineName = medicineName;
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
        // A null view model ends the pass after the flag is cleared; otherwise viewModel.medicine
        // is read once and every listener below captures that same instance.
        final jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine.MedicineRegisterViewModel viewModel = mViewModel;
        if (viewModel == null) return;
        final jp.welvovan.karte.models.medicine.PrescriptionMedicineModel medicine = viewModel.medicine;
        viewModel.getToolbar().applyTo(toolbar);
        // Text is replaced only when mMedicineName is non-null and the field differs from the
        // medicine's name; the new text is that name, or mMedicineName when the name is empty.
        // Example: name "", field "ab", mMedicineName "X" gives "X"; a null mMedicineName leaves
        // the field alone.
        if (mMedicineName != null && !medicine.getName().equals(nameEditText.getText().toString())) nameEditText.setText(medicine.getName().isEmpty() ? mMedicineName : medicine.getName());
        // contentEquals compares against the current text so a pass doesn't rewrite a field that
        // already matches, which would reset the cursor while the user is typing.
        if (!medicine.getDose().contentEquals(doseEditText.getText())) doseEditText.setText(medicine.getDose());
        if (!medicine.getDispensingVolume().contentEquals(amountEditText.getText())) amountEditText.setText(medicine.getDispensingVolume());
        doseUnitText.setText(medicine.getDoseUnitName());
        dispensingUnitText.setText(medicine.getDispensingUnitName());
        startDateText.setText(medicine.getTakingMedicineStartDate());
        // Passing the type through String.valueOf calls the CharSequence form of setText, so even
        // an int type is shown as text rather than looked up as a string resource id.
        intervalText.setText(String.valueOf(medicine.getMedicineDays().getType()));
        // Walks only as far as both the child count and the timing list allow: with 4 children and
        // 3 timings, the fourth child keeps whatever the last pass gave it. Each child up to that
        // bound must be a TextView or the cast throws ClassCastException.
        for (int i = 0; i < fixedTimingLayout.getChildCount() && i < medicine.getMedicineTimes().size(); i++) {
            // Copied to a final local because the click lambda must capture a fixed value per row.
            final int index = i;
            ((android.widget.TextView) fixedTimingLayout.getChildAt(i)).setText(medicine.getMedicineTimes().get(i).getLabel());
            fixedTimingLayout.getChildAt(i).setSelected(medicine.getMedicineTimes().get(i).isSelected());
            fixedTimingLayout.getChildAt(i).setOnClickListener(v -> viewModel.onTimingClick(index));
        }
        searchButton.setOnClickListener(v -> viewModel.getSearchEvent().setValue(true));
        // The unit and date listeners post the medicine's value read at click time, not the value
        // shown when the pass ran.
        doseUnitText.setOnClickListener(v -> viewModel.getDoseUnitEvent().setValue(medicine.getDoseUnitName()));
        dispensingUnitText.setOnClickListener(v -> viewModel.getDispensingUnitEvent().setValue(medicine.getDispensingUnitName()));
        startDateText.setOnClickListener(v -> viewModel.getStartDateEvent().setValue(medicine.getTakingMedicineStartDate()));
        intervalText.setOnClickListener(v -> viewModel.getMedicineIntervalEvent().setValue(true));
        timingAddButton.setOnClickListener(v -> viewModel.getTimingAddEvent().setValue(true));
        // The finish button is hidden for a new medicine and shown for an existing one, and
        // register is told which of the two it is.
        finishButton.setVisibility(medicine.isNew() ? View.GONE : View.VISIBLE);
        finishButton.setOnClickListener(v -> viewModel.getMedicineFinishEvent().setValue(true));
        registerButton.setOnClickListener(v -> viewModel.register(medicine.isNew()));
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
