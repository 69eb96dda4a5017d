/*
 * Keeps direct references to the pass code screen's views: a content layout, four PIN inputs, the
 * register, code request and return-to-login buttons, a loading overlay and a progress bar.
 * Nothing is bound from data. executeBindings is empty and hasPendingBindings is always false, so
 * executePendingBindings returns without doing anything.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_pass_code_input (root tagged "layout/activity_pass_code_input_0"): the views its screen uses, found by id.
 */
public class ActivityPassCodeInputBinding2 extends ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout contentLayout;

    @NonNull
    public final android.widget.EditText pinCodeInput1;

    @NonNull
    public final android.widget.EditText pinCodeInput2;

    @NonNull
    public final android.widget.EditText pinCodeInput3;

    @NonNull
    public final android.widget.EditText pinCodeInput4;

    @NonNull
    public final android.widget.Button btnRegister;

    @NonNull
    public final android.widget.Button btnCodeRequest;

    @NonNull
    public final android.widget.Button btnReturnToLogin;

    @NonNull
    public final android.view.View loadingOverlay;

    @NonNull
    public final android.widget.ProgressBar progressBar;

    public ActivityPassCodeInputBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observable fields are tracked, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0);
        contentLayout = root.findViewById(R.id.content_layout);
        pinCodeInput1 = root.findViewById(R.id.pin_code_input1);
        pinCodeInput2 = root.findViewById(R.id.pin_code_input2);
        pinCodeInput3 = root.findViewById(R.id.pin_code_input3);
        pinCodeInput4 = root.findViewById(R.id.pin_code_input4);
        btnRegister = root.findViewById(R.id.btn_register);
        btnCodeRequest = root.findViewById(R.id.btn_code_request);
        btnReturnToLogin = root.findViewById(R.id.btn_return_to_login);
        loadingOverlay = root.findViewById(R.id.loading_overlay);
        progressBar = root.findViewById(R.id.progress_bar);
        // setRootTag ties the root view to this binding so DataBindingUtil.getBinding can find it.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables, so every variable id is refused.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // A rebind is scheduled, but because hasPendingBindings is false the pass ends without
        // calling executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
