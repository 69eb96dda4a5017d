/*
 * Gives the label and timestamp texts of one history row as final fields found by id at
 * construction. A dirty flag is the only state. It starts set, invalidateAll sets it again before
 * asking for a rebind, and executeBindings, which writes no views, clears it, so
 * hasPendingBindings turns false after the first pass.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout list_item_cooperates_history (root tagged "layout/list_item_cooperates_history_0"): one shared record: where it went and when.
 */
public class ListItemCooperatesHistoryBinding extends ViewDataBinding {
    @NonNull public final TextView historyLabel;
    @NonNull public final TextView historyTimestamp;
    /**
     * Read by hasPendingBindings; the library runs executeBindings only while this is true.
     */
    private boolean dirty = true;

    public ListItemCooperatesHistoryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.historyLabel = root.findViewById(R.id.history_label);
        this.historyTimestamp = root.findViewById(R.id.history_timestamp);
        setRootTag(root);
    }

    @NonNull
    public static ListItemCooperatesHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_cooperates_history, root, attachToRoot);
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
        // Raising the flag first means the scheduled pass sees pending work.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
