/*
 * Holds the measured data list screen's views (a list, progress, an empty state, two buttons and a
 * link card), found by id when the binding is built. Only the RecyclerView is typed; the rest are
 * plain Views, so callers can toggle visibility or set listeners but must cast for anything
 * widget-specific. No variables or expressions are bound, so the ViewDataBinding overrides do
 * nothing and no binding is ever pending.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;

/** Binding of layout fragment_measured_data_list (root tagged "layout/fragment_measured_data_list_0"). */
public class FragmentMeasuredDataListBinding extends ViewDataBinding {

    @NonNull public final RecyclerView recyclerView;
    @NonNull public final View progressView;
    @NonNull public final View emptyView;
    @NonNull public final View actionButton;
    @NonNull public final View secondaryButton;
    @NonNull public final View linkMeasureCard;

    public FragmentMeasuredDataListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable fields are registered, which matches onFieldChange always returning
        // false.
        super(bindingComponent, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
        progressView = root.findViewById(R.id.progress_view);
        emptyView = root.findViewById(R.id.empty_view);
        actionButton = root.findViewById(R.id.action_button);
        secondaryButton = root.findViewById(R.id.secondary_button);
        linkMeasureCard = root.findViewById(R.id.link_measure_card);
        // Tags the root with this binding so it can be fetched back from the view.
        setRootTag(root);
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
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Constant false: invalidateAll schedules a pass but keeps no flag.
        return false;
    }
}
