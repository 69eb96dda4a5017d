/*
 * Binds the cooperation settings screen by id: the toolbar, the connect_button, the list and its
 * empty notice, plus a static inflate through DataBindingUtil. No variable is bound. The dirty
 * flag only records whether a bind pass is due; it is raised at the start and by invalidateAll,
 * and lowered by executeBindings.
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
 * Binding of layout activity_cooperates_settings (root tagged "layout/activity_cooperates_settings_0"): the toolbar, the reload button, the agreement list and the empty notice.
 */
public class ActivityCooperatesSettingsBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final Button connectButton;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final TextView emptyView;
    /**
     * Starts true, so a binding that has not yet executed reports pending bindings.
     */
    private boolean dirty = true;

    public ActivityCooperatesSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.connectButton = root.findViewById(R.id.connect_button);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.emptyView = root.findViewById(R.id.empty_view);
        setRootTag(root);
    }

    @NonNull
    public static ActivityCooperatesSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The result type is inferred from this method's return type, so the layout must map to
        // this binding class for the value to be usable as one.
        return DataBindingUtil.inflate(inflater, R.layout.activity_cooperates_settings, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Refuses every variable id.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        // requestRebind schedules executeBindings, which lowers the flag raised just above.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
