/*
 * Holds the views of the withdrawal confirmation dialog, looked up once by id in the constructor,
 * and tracks only whether a rebind is pending. No layout variable is accepted, so callers read and
 * fill the public views directly, for example reading codeInput and setting listeners on okButton
 * and closeButton.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout dialog_withdrawal_confirm_code (root tagged "layout/dialog_withdrawal_confirm_code_0"): the code to type, its field and the buttons.
 */
public class DialogWithdrawalConfirmCodeBinding extends ViewDataBinding {
    @NonNull public final TextView message;
    @NonNull public final TextView codeText;
    @NonNull public final EditText codeInput;
    @NonNull public final Button okButton;
    @NonNull public final Button closeButton;
    /**
     * True from construction until the first executeBindings, so hasPendingBindings reports work
     * before the first frame; invalidateAll sets it again.
     */
    private boolean dirty = true;

    public DialogWithdrawalConfirmCodeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.message = root.findViewById(R.id.message);
        this.codeText = root.findViewById(R.id.code_text);
        this.codeInput = root.findViewById(R.id.code_input);
        this.okButton = root.findViewById(R.id.ok_button);
        this.closeButton = root.findViewById(R.id.close_button);
        setRootTag(root);
    }

    @NonNull
    public static DialogWithdrawalConfirmCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Returns the binding that DataBindingUtil builds for the inflated layout; with
        // attachToRoot false, root only supplies layout parameters and the view stays detached.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_withdrawal_confirm_code, root, attachToRoot);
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
