/*
 * Binds the sleep graph tab: a RecyclerView of days and two touch areas at its left and right
 * edges, all found by id. Nothing is bound from data. A dirty flag, true at start, is raised by
 * invalidateAll along with a rebind request, cleared when executeBindings runs, and returned by
 * hasPendingBindings. No handler is attached to the touch areas here, so any handling belongs to
 * the caller.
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
import jp.welvovan.karte.R;

/**
 * Binding of layout fragment_sleep_list_tab_graph (root tagged "layout/fragment_sleep_list_tab_graph_0"): the days' graph and the touch areas at its edges.
 */
public class FragmentSleepListTabGraphBinding extends ViewDataBinding {
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final View leftTouchArea;
    @NonNull public final View rightTouchArea;
    private boolean dirty = true;

    public FragmentSleepListTabGraphBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no fields are observed, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.leftTouchArea = root.findViewById(R.id.left_touch_area);
        // Each id must exist in the layout, or the field is null despite being marked NonNull.
        this.rightTouchArea = root.findViewById(R.id.right_touch_area);
        setRootTag(root);
    }

    @NonNull
    public static FragmentSleepListTabGraphBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_sleep_list_tab_graph, root, attachToRoot);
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
        // Clearing the flag is the only effect of a binding pass.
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
