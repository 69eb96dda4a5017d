/*
 * Holds the message text and close button of the wrong-code dialog, found by id once in the
 * constructor. No variables bind, so callers set the message and the click listener on the views
 * themselves. The dirty flag only records whether executeBindings has run since the last
 * invalidateAll.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_withdrawal_confirm_code_error (root tagged "layout/dialog_withdrawal_confirm_code_error_0"): the wrong-code message and its button.
 */
public class DialogWithdrawalConfirmCodeErrorBinding extends ViewDataBinding {
    @NonNull public final TextView message;
    @NonNull public final Button closeButton;
    /**
     * Starts true so a freshly built binding reports pending bindings until its first
     * executeBindings.
     */
    private boolean dirty = true;

    public DialogWithdrawalConfirmCodeErrorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.message = root.findViewById(R.id.message);
        this.closeButton = root.findViewById(R.id.close_button);
        setRootTag(root);
    }

    @NonNull
    public static DialogWithdrawalConfirmCodeErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_withdrawal_confirm_code_error, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Rejects every variable id; nothing here stores a value.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
    }

    @Override
    public void invalidateAll() {
        // Marks the binding stale before requestRebind schedules executeBindings, so
        // hasPendingBindings answers true in the meantime.
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
