/*
 * Finds the toolbar, the terms text, the user name and password fields, a register button, an
 * overlay and a progress bar, and binds no variables or expressions. The screen that inflates it
 * reads and writes these views directly; the binding only looks them up once in the constructor.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_new_account_regist (root tagged "layout/activity_new_account_regist_0"): the views its screen uses, found by id.
 */
public class ActivityNewAccountRegistBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;

    @NonNull
    public final autolink.AutoLinkTextView termsText;

    @NonNull
    public final android.widget.EditText userNameInput;

    @NonNull
    public final android.widget.EditText passwordInput;

    @NonNull
    public final android.widget.Button btnTemporaryRegister;

    @NonNull
    public final android.view.View overlay;

    @NonNull
    public final android.widget.ProgressBar progressBar;

    public ActivityNewAccountRegistBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // findViewById returns null when an id is absent from the layout, so each field relies on
        // the layout holding that id.
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        termsText = root.findViewById(R.id.terms_text);
        userNameInput = root.findViewById(R.id.user_name_input);
        passwordInput = root.findViewById(R.id.password_input);
        btnTemporaryRegister = root.findViewById(R.id.btn_temporary_register);
        overlay = root.findViewById(R.id.overlay);
        progressBar = root.findViewById(R.id.progress_bar);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // There are no layout variables, so every id is refused.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // False even right after invalidateAll, since no pass has anything to apply.
        return false;
    }
}
