/*
 * Binds the history screen's toolbar, list, empty notice and close button by id. A static inflate
 * has DataBindingUtil create the layout and this binding in one step. With no variables, the bind
 * cycle only tracks a dirty flag: it starts raised, executeBindings lowers it, and invalidateAll
 * raises it again and requests a rebind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_cooperates_history (root tagged "layout/activity_cooperates_history_0"): the toolbar, the history list, the empty notice and the close button.
 */
public class ActivityCooperatesHistoryBinding2 extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final RecyclerView historyList;
    @NonNull public final TextView emptyView;
    @NonNull public final Button btnClose;
    /**
     * True until executeBindings first runs, so a fresh binding reports pending bindings.
     */
    private boolean dirty = true;

    public ActivityCooperatesHistoryBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.historyList = root.findViewById(R.id.history_list);
        this.emptyView = root.findViewById(R.id.empty_view);
        this.btnClose = root.findViewById(R.id.btn_close);
        setRootTag(root);
    }

    @NonNull
    public static ActivityCooperatesHistoryBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, the new tree is not added to root, and root only supplies
        // layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.activity_cooperates_history, root, attachToRoot);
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
        // The flag is raised before the request, so hasPendingBindings stays true until the
        // scheduled pass runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
