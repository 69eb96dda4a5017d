/*
 * Wraps the taking-medicine tab list layout, giving its pull-to-refresh container and its recycler
 * view as final fields found by id once at construction. Nothing is bound from data. The only
 * state is a dirty flag that invalidateAll raises, executeBindings lowers and hasPendingBindings
 * reports, so each rebind request leads to one empty pass.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import jp.welvovan.karte.R;

/**
 * Binding of layout fragment_taking_medicine_tab_list (root tagged "layout/fragment_taking_medicine_tab_list_0").
 */
public class FragmentTakingMedicineTabListBinding extends ViewDataBinding {

    @NonNull public final SwipeRefreshLayout takingMedicineTabListViewRefresh;
    @NonNull public final RecyclerView takingMedicineTabListViewRecycler;
    /**
     * Starts true, so the binding reports pending work until the first executeBindings pass has
     * run.
     */
    private boolean dirty = true;

    public FragmentTakingMedicineTabListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        takingMedicineTabListViewRefresh = root.findViewById(R.id.takingMedicineTabListViewRefresh);
        takingMedicineTabListViewRecycler = root.findViewById(R.id.takingMedicineTabListViewRecycler);
        // Tags the root with this binding so DataBindingUtil can return this same instance for
        // that view later.
        setRootTag(root);
    }

    @NonNull
    public static FragmentTakingMedicineTabListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_taking_medicine_tab_list, root, attachToRoot);
    }

    @NonNull
    public static FragmentTakingMedicineTabListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the view comes back detached and without parent layout params; the
        // caller must add it to a container.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_taking_medicine_tab_list, null, false);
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
        // No view needs updating, so clearing the flag is the whole pass.
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // The flag is raised before the request, so the scheduled pass finds work pending when it
        // checks.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
