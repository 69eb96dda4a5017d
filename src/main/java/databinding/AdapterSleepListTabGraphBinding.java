/*
 * Keeps the graph row's horizontal scroll view and its frame container, found once by id, plus a
 * model the adapter sets through setModel. Setting the model marks the binding dirty and schedules
 * a rebind; executeBindings writes no view and only clears that flag.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;
import jp.welvovan.karte.models.sleep.SleepListGraphModel;
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.list.SleepListTabHorizontalScrollView;

/**
 * Binding of layout adapter_sleep_list_tab_graph (root tagged "layout/adapter_sleep_list_tab_graph_0"): the list's graph row, whose bars and time labels the adapter adds.
 */
public class AdapterSleepListTabGraphBinding extends ViewDataBinding {
    /**
     * Typed as SleepListTabHorizontalScrollView, so the layout's view with id graph_scroll_view
     * must be of that class, or the assignment in the constructor throws ClassCastException.
     */
    @NonNull public final SleepListTabHorizontalScrollView graphScrollView;
    @NonNull public final FrameLayout graphContainer;
    /**
     * Returned by getModel; it is null until setModel is called, and null may be set again.
     */
    @Nullable private SleepListGraphModel mModel;
    private boolean dirty = true;

    public AdapterSleepListTabGraphBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.graphScrollView = root.findViewById(R.id.graph_scroll_view);
        this.graphContainer = root.findViewById(R.id.graph_container);
        setRootTag(root);
    }

    @NonNull
    public static AdapterSleepListTabGraphBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.adapter_sleep_list_tab_graph, root, attachToRoot);
    }

    public void setModel(@Nullable SleepListGraphModel model) {
        this.mModel = model;
        // Every call, even with the same model, marks the binding dirty and schedules a rebind.
        invalidateAll();
    }

    @Nullable
    public SleepListGraphModel getModel() {
        return mModel;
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
