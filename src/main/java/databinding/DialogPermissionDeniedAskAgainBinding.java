/*
 * Exposes the message text and two button views of a dialog shown after a permission is denied.
 * Nothing is bound from data; callers set the text and attach click handlers.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import jp.welvovan.karte.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout dialog_permission_denied_ask_again (root tagged "layout/dialog_permission_denied_ask_again_0").: the message and its two buttons.
 */
public class DialogPermissionDeniedAskAgainBinding extends ViewDataBinding {
    /**
     * Callers write the message here; the binding never sets it.
     */
    @NonNull public final TextView description;
    /**
     * Typed as plain View, so callers can attach click listeners but need a cast for any
     * Button-specific call.
     */
    @NonNull public final View appSettingButton;
    @NonNull public final View settingButton;

    public DialogPermissionDeniedAskAgainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.description = root.findViewById(R.id.description);
        this.appSettingButton = root.findViewById(R.id.app_setting_button);
        this.settingButton = root.findViewById(R.id.setting_button);
        // Tagging the root lets the library map the root view back to this binding.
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
        // Schedules a pass the library skips, since hasPendingBindings is always false.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
