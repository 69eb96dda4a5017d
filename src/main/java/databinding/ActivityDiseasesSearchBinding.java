/*
 * Finds the disease search screen's keyword field, result count and result list once in the
 * constructor, and keeps a view model that the screen can read back. No values are written into
 * the views here. executeBindings only clears the dirty flag that invalidateAll sets, so a rebind
 * costs nothing beyond scheduling the pass.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.diseases.search.DiseasesSearchViewModel;


/**
 * Binding of layout activity_diseases_search (root tagged "layout/activity_diseases_search_0"):
 * the keyword field, the result count and the result list found by id; viewModel is held for the screen.
 */
public class ActivityDiseasesSearchBinding extends ViewDataBinding {
    @NonNull public final EditText searchText;
    @NonNull public final TextView diseasesSearchCountText;
    @NonNull public final RecyclerView recyclerView;

    @Nullable private DiseasesSearchViewModel mViewModel;
    /**
     * Starts true, so the first pending pass runs executeBindings even if no model was ever set.
     * invalidateAll sets it again and executeBindings clears it.
     */
    private boolean dirty = true;

    public ActivityDiseasesSearchBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the count of observed local fields, so no change callback is ever registered
        // and onFieldChange only returns false.
        super(bindingComponent, root, 0);
        this.searchText = root.findViewById(R.id.search_text);
        this.diseasesSearchCountText = root.findViewById(R.id.diseases_search_count_text);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        // Stores this binding as the root view's tag so the binding can be looked up again from
        // that view.
        setRootTag(root);
    }

    public void setViewModel(@Nullable DiseasesSearchViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    @Nullable
    public DiseasesSearchViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Dispatches on the value's type and ignores variableId. A null value fails instanceof, so
        // setVariable(id, null) returns false and keeps the old model, while setViewModel(null)
        // clears it.
        if (variable instanceof DiseasesSearchViewModel) {
            setViewModel((DiseasesSearchViewModel) variable);
            return true;
        }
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
