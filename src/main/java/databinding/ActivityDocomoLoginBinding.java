/*
 * Holds the login web view, found by id. The class takes no variables, so setVariable refuses
 * every value, and a rebind only toggles the dirty flag.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_docomo_login (root tagged "layout/activity_docomo_login_0"): the views its screen uses, found by id.
 */
public class ActivityDocomoLoginBinding extends ViewDataBinding {
    @NonNull
    public final WebView webView;


    private boolean dirty = true;

    public ActivityDocomoLoginBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.webView = root.findViewById(R.id.web_view);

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
        // Binds nothing. Clearing the flag makes hasPendingBindings false until the next
        // invalidateAll.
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
