/*
 * Binds the day-interval list screen and keeps the view model set on it. Setting the view model
 * marks the binding dirty and asks for a rebind, but the rebind only clears that flag and writes
 * nothing to the views.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_taking_medicine_day_interval_select (root tagged "layout/activity_taking_medicine_day_interval_select_0").
 */
public class ActivityTakingMedicineDayIntervalSelectBinding extends ViewDataBinding {

    /**
     * Looked up by id once in the constructor; it stays null if the inflated layout has no view
     * with that id, whatever the annotation says.
     */
    @NonNull public final androidx.recyclerview.widget.RecyclerView dayList;
    @Nullable private jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_day_interval.TakingMedicineDayIntervalSelectViewModel mViewModel;

    /**
     * Starts true so that the first executePendingBindings runs executeBindings even if no setter
     * has been called.
     */
    private boolean dirty = true;

    public ActivityTakingMedicineDayIntervalSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The third argument is the number of observable fields the base class tracks; with zero
        // nothing is observed, so onFieldChange is never given real work.
        super(bindingComponent, root, 0);
        dayList = root.findViewById(R.id.dayList);
        // Tags the root so DataBindingUtil.getBinding(root) can later return this instance for
        // that view.
        setRootTag(root);
    }

    @Nullable
    public jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_day_interval.TakingMedicineDayIntervalSelectViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_day_interval.TakingMedicineDayIntervalSelectViewModel viewModel) {
        mViewModel = viewModel;
        // Storing alone does not refresh the views; invalidateAll sets the dirty flag and
        // schedules a rebind on the next frame.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every id because no observable field was registered in the
        // constructor.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Rejects every variable id, so the generic setVariable route never sets the view model;
        // callers must use setViewModel.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag first means hasPendingBindings turns false as soon as a rebind starts.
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
