/*
 * Gives the subject text, agreement switch and detail button of one settings row as final fields
 * found by id at construction. Its only state is a dirty flag. The flag is set initially and by
 * invalidateAll, cleared by the empty executeBindings, and reported by hasPendingBindings, so a
 * requested rebind runs one pass that changes no view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout list_item_cooperates_settings (root tagged "layout/list_item_cooperates_settings_0"): one agreement: its subject, its switch and the button to its page.
 */
public class ListItemCooperatesSettingsBinding extends ViewDataBinding {
    @NonNull public final TextView subjectText;
    @NonNull public final SwitchCompat agreementSwitch;
    @NonNull public final Button detailButton;
    /**
     * True until executeBindings first runs, and again after each invalidateAll.
     */
    private boolean dirty = true;

    public ListItemCooperatesSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.subjectText = root.findViewById(R.id.subject_text);
        this.agreementSwitch = root.findViewById(R.id.agreement_switch);
        this.detailButton = root.findViewById(R.id.detail_button);
        // Tags the root with this binding so DataBindingUtil can return it for the view.
        setRootTag(root);
    }

    @NonNull
    public static ListItemCooperatesSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_cooperates_settings, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist in this binding, and every id gets false with nothing stored, so the
        // switch state must be set on agreementSwitch directly.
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
