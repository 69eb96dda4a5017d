/*
 * Holds a day's date label and the bars container, both found once by id, and lets an adapter
 * inflate the layout and its binding together. The views are filled by callers, while a dirty flag
 * tells the library whether a binding pass is still due.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout adapter_sleep_list_graph_tab_graph (root tagged "layout/adapter_sleep_list_graph_tab_graph_0"): one day of the graph tab: its date and its nights.
 */
public class AdapterSleepListGraphTabGraphBinding extends ViewDataBinding {
    @NonNull public final TextView date;
    /**
     * Container that the caller fills with views; this binding only keeps the reference and never
     * adds or clears children itself.
     */
    @NonNull public final LinearLayout bars;
    /**
     * Starts true so the first pending-binding pass reaches executeBindings, which resets it;
     * invalidateAll raises it again before scheduling a rebind.
     */
    private boolean dirty = true;

    public AdapterSleepListGraphTabGraphBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.date = root.findViewById(R.id.date);
        this.bars = root.findViewById(R.id.bars);
        setRootTag(root);
    }

    @NonNull
    public static AdapterSleepListGraphTabGraphBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.adapter_sleep_list_graph_tab_graph, root, attachToRoot);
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
