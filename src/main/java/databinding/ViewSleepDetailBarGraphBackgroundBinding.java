/*
 * Wraps the background row of the sleep stage graph as a binding with no views or variables. A
 * dirty flag still reports one pending pass after construction and after each invalidateAll, and
 * executeBindings only clears that flag, so each pass changes no view.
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
import jp.welvovan.karte.R;

/**
 * Binding of layout view_sleep_detail_bar_graph_background (root tagged "layout/view_sleep_detail_bar_graph_background_0"): the background row of the stage graph.
 */
public class ViewSleepDetailBarGraphBackgroundBinding extends ViewDataBinding {
    /**
     * True at construction, so hasPendingBindings reports work until the first pass runs.
     */
    private boolean dirty = true;

    public ViewSleepDetailBarGraphBackgroundBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    @NonNull
    public static ViewSleepDetailBarGraphBackgroundBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil inflates the layout and returns the binding registered for it, typed as
        // this class.
        return DataBindingUtil.inflate(inflater, R.layout.view_sleep_detail_bar_graph_background, root, attachToRoot);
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
        // Clearing the flag is the whole pass, so a second executePendingBindings returns early
        // until invalidateAll marks it again.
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
