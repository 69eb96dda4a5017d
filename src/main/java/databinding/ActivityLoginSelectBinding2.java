/*
 * Finds the login selection screen's views: the close button, the button that shows the login
 * input, the login button, the new-login button, the id and password fields, the input panel, the
 * background, the forgot-password text, the tool bar and a touch overlay. No values are bound.
 * With no variables, setVariable refuses every value, and executeBindings only clears the dirty
 * flag. The screen drives these views through the public fields.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import androidx.appcompat.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_login_select (root tagged "layout/activity_login_select_0"): the views its screen uses, found by id.
 */
public class ActivityLoginSelectBinding2 extends ViewDataBinding {
    @NonNull
    public final View btnClose;

    @NonNull
    public final View btnDisplayLoginInput;

    @NonNull
    public final View btnLogin;

    @NonNull
    public final View btnNewLoginDocomo;

    @NonNull
    public final EditText editLoginId;

    @NonNull
    public final EditText editPassword;

    /**
     * Typed as a plain View, so callers can show or hide it but need a cast for calls specific to
     * its layout type.
     */
    @NonNull
    public final View layoutLoginInput;

    @NonNull
    public final View loginBackground;

    @NonNull
    public final View textPasswordForget;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final View touchOverlay;


    /**
     * Set at construction and by invalidateAll, and cleared by executeBindings; hasPendingBindings
     * returns it.
     */
    private boolean dirty = true;

    public ActivityLoginSelectBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed fields, so no change callback ever reaches onFieldChange.
        super(bindingComponent, root, 0);
        this.btnClose = root.findViewById(R.id.btn_close);
        this.btnDisplayLoginInput = root.findViewById(R.id.btn_display_login_input);
        this.btnLogin = root.findViewById(R.id.btn_login);
        this.btnNewLoginDocomo = root.findViewById(R.id.btn_new_login_docomo);
        this.editLoginId = root.findViewById(R.id.edit_login_id);
        this.editPassword = root.findViewById(R.id.edit_password);
        this.layoutLoginInput = root.findViewById(R.id.layout_login_input);
        this.loginBackground = root.findViewById(R.id.login_background);
        this.textPasswordForget = root.findViewById(R.id.text_password_forget);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.touchOverlay = root.findViewById(R.id.touch_overlay);

        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every id and value is refused because this binding holds no variables.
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
