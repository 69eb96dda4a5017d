/*
 * Connects the shared search-condition views to a SearchConditionsViewModel in both directions.
 * The constructor finds the views and wires each click to a model call, and executeBindings copies
 * the model's toolbar state, facility type, switch state and subjects text back onto the views. A
 * model has to be passed through setVariable before the views are used, since every listener calls
 * it. Changes go through invalidateAll, which schedules a rebind instead of updating the views at
 * once.
 */
package databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.models.medical_institution.FacilityType;
import jp.welvovan.karte.presentation.ui.search_medical_institution.SearchConditionsViewModel;

/**
 * The search conditions as both the conditions screen (activity_search_conditions) and the re-search panel
 * (fragment_search_conditions) lay them out: facility type, My-karte only, the subjects (tap: pick them; none for
 * pharmacies) and the search button, each written to the view model.
 */
public abstract class SearchConditionsViews extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final RadioButton facilityAll, facilityClinic, facilityPharmacy;
    @NonNull public final CompoundButton mykarteSwitch;
    @NonNull public final TextView subjectsLabel, subjectsText;
    @NonNull public final View searchButton;
    /**
     * Set only through setModel and null until a model is passed in; executeBindings does nothing
     * while it is null.
     */
    @Nullable protected SearchConditionsViewModel model;

    protected SearchConditionsViews(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        facilityAll = root.findViewById(R.id.facility_all);
        facilityClinic = root.findViewById(R.id.facility_clinic);
        facilityPharmacy = root.findViewById(R.id.facility_pharmacy);
        mykarteSwitch = root.findViewById(R.id.mykarte_switch);
        subjectsLabel = root.findViewById(R.id.subjects_label);
        subjectsText = root.findViewById(R.id.subjects_text);
        searchButton = root.findViewById(R.id.search_button);
        facilityAll.setOnClickListener(v -> setFacilityType(FacilityType.ALL));
        facilityClinic.setOnClickListener(v -> setFacilityType(FacilityType.MEDICAL_INSTITUTION));
        // The pharmacy button calls resetToPharmacy instead of setFacilityType and, unlike the
        // other two buttons, schedules no rebind here.
        facilityPharmacy.setOnClickListener(v -> model.resetToPharmacy());
        // isChecked is read after the click has toggled the switch, so the model receives the
        // switch's new state.
        mykarteSwitch.setOnClickListener(v -> model.setMykarteEnabled(mykarteSwitch.isChecked()));
        // A tap on the subjects text only sets the value held by isLoading() to true.
        subjectsText.setOnClickListener(v -> model.isLoading().setValue(true));
        // The search button posts kotlin.Unit to the model's dismiss event.
        searchButton.setOnClickListener(v -> model.getDismissEvent().setValue(kotlin.Unit.INSTANCE));
        setRootTag(root);
    }

    /**
     * Writes the type and then schedules a rebind, so the radio buttons and the subjects text's
     * enabled state follow the model on the next pass.
     */
    private void setFacilityType(FacilityType type) {
        model.setFacilityType(type);
        invalidateAll();
    }

    protected void setModel(@Nullable SearchConditionsViewModel viewModel) {
        model = viewModel;
        invalidateAll();
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any value that is not a model, null included, is refused with false, so setVariable
        // can't clear the model. variableId is never checked, so the model is accepted under any
        // id.
        if (!(variable instanceof SearchConditionsViewModel)) return false;
        setModel((SearchConditionsViewModel) variable);
        return true;
    }

    @Override
    protected void executeBindings() {
        if (model == null) return;
        model.getToolbarState().applyTo(toolbar);
        FacilityType type = model.getFacilityType();
        facilityAll.setChecked(type == FacilityType.ALL);
        facilityClinic.setChecked(type == FacilityType.MEDICAL_INSTITUTION);
        facilityPharmacy.setChecked(type == FacilityType.PHARMACY);
        mykarteSwitch.setChecked(model.getMykarteEnabled());
        subjectsText.setText(model.getSubSubjectsText());
        // Subjects can't be picked for pharmacies. For example, PHARMACY checks only
        // facilityPharmacy and disables subjectsText, while ALL enables it.
        subjectsText.setEnabled(type != FacilityType.PHARMACY);
    }

    @Override public void invalidateAll() { requestRebind(); }
    // Always: executePendingBindings runs executeBindings only when this holds.
    @Override public boolean hasPendingBindings() { return true; }
}
