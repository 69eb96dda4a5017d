/*
 * Holds the distance list of the search-distance dialog and a SearchResultViewModel reference. The
 * constructor gives the list a vertical LinearLayoutManager, so an adapter can be attached at
 * once. Its inflate calls the constructor directly instead of going through DataBindingUtil, and
 * all rebind overrides are no-ops that never report pending work.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultViewModel;

/** Binding of layout dialog_search_distance_select (root tagged "layout/dialog_search_distance_select_0"): the distances. */
public class DialogSearchDistanceSelectBinding extends ViewDataBinding {
    @NonNull public final RecyclerView distanceList;
    @Nullable private SearchResultViewModel mViewModel;

    public DialogSearchDistanceSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        distanceList = root.findViewById(R.id.distance_list);
        // Set here so every instance is ready; a RecyclerView without a layout manager lays out no
        // items.
        distanceList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        setRootTag(root);
    }

    @NonNull
    public static DialogSearchDistanceSelectBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null DataBindingComponent and a view with no parent; the result is not created
        // by DataBindingUtil.
        return new DialogSearchDistanceSelectBinding(null, inflater.inflate(R.layout.dialog_search_distance_select, null, false));
    }

    /**
     * Stores the reference only; no view is updated when it changes.
     */
    public void setViewModel(@Nullable SearchResultViewModel viewModel) { mViewModel = viewModel; }
    @Nullable public SearchResultViewModel getViewModel() { return mViewModel; }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
    @Override protected void executeBindings() {}
    @Override public void invalidateAll() { requestRebind(); }
    @Override public boolean hasPendingBindings() { return false; }
}
