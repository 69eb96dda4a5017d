/*
 * Looks up the search result screen's views and wires four taps straight to the view model's
 * LiveData flags, each tap writing true into one flag for its observers to act on. A rebind only
 * redraws the toolbar from the view model's toolbar state. The listeners dereference mVm at tap
 * time with no null check, so setVm must be called before the views can be tapped.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultViewModel;

/**
 * Binding of layout activity_search_result (root tagged "layout/activity_search_result_0"): the map / list switch, the
 * conditions line (tap: change them) and the distance (tap: choose it), each written to the view model's events.
 */
public class ActivitySearchResultBinding2 extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final View btnChangeMap, btnChangeList, container, containerList, btnDistance;
    @NonNull public final TextView txtConditionList;
    @Nullable private SearchResultViewModel mVm;

    public ActivitySearchResultBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        btnChangeMap = root.findViewById(R.id.btn_change_map);
        btnChangeList = root.findViewById(R.id.btn_change_list);
        container = root.findViewById(R.id.container);
        containerList = root.findViewById(R.id.containerList);
        btnDistance = root.findViewById(R.id.btn_distance);
        txtConditionList = root.findViewById(R.id.txt_condition_list);
        // The map button sets isMapShown, the list button sets isMapLoaded, the condition text
        // sets isLoadingMap and the distance button sets isRangeChanged. LiveData.setValue
        // notifies observers even when the flag already holds true, so repeated taps are delivered
        // again.
        btnChangeMap.setOnClickListener(v -> mVm.isMapShown().setValue(true));
        btnChangeList.setOnClickListener(v -> mVm.isMapLoaded().setValue(true));
        txtConditionList.setOnClickListener(v -> mVm.isLoadingMap().setValue(true));
        btnDistance.setOnClickListener(v -> mVm.isRangeChanged().setValue(true));
        setRootTag(root);
    }

    public void setVm(@Nullable SearchResultViewModel vm) { mVm = vm; invalidateAll(); }
    @Nullable public SearchResultViewModel getVm() { return mVm; }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any SearchResultViewModel is taken whatever the id, so the layout's single variable
        // binds through setVm; any other object is refused with false.
        if (!(variable instanceof SearchResultViewModel)) return false;
        setVm((SearchResultViewModel) variable);
        return true;
    }

    @Override
    protected void executeBindings() {
        if (mVm != null) mVm.getToolbarState().applyTo(toolbar);
    }

    /**
     * There is no dirty flag, so every request schedules a rebind and the toolbar is redrawn each
     * time pending bindings execute.
     */
    @Override public void invalidateAll() { requestRebind(); }
    // Always: executePendingBindings runs executeBindings only when this holds.
    @Override public boolean hasPendingBindings() { return true; }
}
