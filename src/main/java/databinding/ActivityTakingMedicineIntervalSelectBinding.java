/*
 * Draws the medicine-interval chooser from its view model: the toolbar, which of three option
 * buttons is selected, the day and week counts, and the click handlers. A setter stores the view
 * model and schedules a rebind; executeBindings then reads the view model's medicineInterval and
 * pushes it into the views. Clicks go back to the view model as method calls or as events set to
 * true, so a change in the interval reaches the screen only when the binding is invalidated again.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_taking_medicine_interval_select (root tagged "layout/activity_taking_medicine_interval_select_0").
 */
public class ActivityTakingMedicineIntervalSelectBinding extends ViewDataBinding {

    @NonNull public final androidx.appcompat.widget.Toolbar toolbar;
    @NonNull public final android.view.View everyDayButton;
    @NonNull public final android.view.View dayIntervalButton;
    @NonNull public final android.view.View weekButton;
    @NonNull public final android.widget.TextView dayIntervalText;
    @NonNull public final android.widget.TextView weekIntervalText;
    @NonNull public final android.view.View saveButton;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.TakingMedicineIntervalSelectViewModel mViewModel;

    /**
     * Reported by hasPendingBindings; setViewModel and invalidateAll set it, and executeBindings
     * clears it.
     */
    private boolean dirty = true;

    /**
     * Each field is a single findViewById on the root; an id absent from the inflated layout
     * leaves its field null.
     */
    public ActivityTakingMedicineIntervalSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        everyDayButton = root.findViewById(R.id.everyDayButton);
        dayIntervalButton = root.findViewById(R.id.dayIntervalButton);
        weekButton = root.findViewById(R.id.weekButton);
        dayIntervalText = root.findViewById(R.id.dayIntervalText);
        weekIntervalText = root.findViewById(R.id.weekIntervalText);
        saveButton = root.findViewById(R.id.saveButton);
        setRootTag(root);
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.TakingMedicineIntervalSelectViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.TakingMedicineIntervalSelectViewModel viewModel) {
        mViewModel = viewModel;
        // A null view model is accepted; the next rebind then returns early and the views keep
        // what they last showed.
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
        // Cleared before any view model call, so if one of them throws, the binding is still
        // reported as having no pending work.
        dirty = false;
        // Read into a local once so the listeners below capture the view model of this pass even
        // if setViewModel is called again later.
        final jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.TakingMedicineIntervalSelectViewModel viewModel = mViewModel;
        if (viewModel == null) return;
        // The toolbar state object applies itself, so this binding does not need to know the
        // toolbar's fields.
        viewModel.getToolbarState().applyTo(toolbar);
        // Every read below goes through this single interval object, so all the views show values
        // taken from the same object.
        final jp.welvovan.karte.models.medicine.MedicineDaysModel interval = viewModel.medicineInterval;
        // Exactly one of the three buttons is selected when getType() is 1, 2 or 3; for example,
        // type 2 selects only dayIntervalButton, and any other value leaves all three unselected.
        everyDayButton.setSelected(interval.getType() == 1);
        dayIntervalButton.setSelected(interval.getType() == 2);
        weekButton.setSelected(interval.getType() == 3);
        // The count is turned into plain text, so 14 days is shown as "14" with no unit added
        // here.
        dayIntervalText.setText(String.valueOf(interval.getDays()));
        weekIntervalText.setText(String.valueOf(interval.getWeeks()));
        // The listeners are set again on every rebind, replacing the previous ones, so they always
        // call the view model captured in this pass.
        everyDayButton.setOnClickListener(v -> viewModel.selectDayInterval());
        dayIntervalButton.setOnClickListener(v -> viewModel.selectWeekInterval());
        weekButton.setOnClickListener(v -> viewModel.selectDaysAndWeeksInterval());
        // A tap on either count only sets that event to true; whatever observes the event decides
        // what happens next.
        dayIntervalText.setOnClickListener(v -> viewModel.getDayEvent().setValue(true));
        weekIntervalText.setOnClickListener(v -> viewModel.getWeekEvent().setValue(true));
        // Saving does not write the interval here; it only sets the close event to true.
        saveButton.setOnClickListener(v -> viewModel.getCloseEvent().setValue(true));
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
