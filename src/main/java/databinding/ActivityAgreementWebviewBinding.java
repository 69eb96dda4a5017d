/*
 * Binds the views of the agreement screen. The constructor looks up each view by id in an inflated
 * tree, and inflate lets DataBindingUtil build the tree and this binding together. The binding
 * carries no variables, so its bind cycle only moves the dirty flag: invalidateAll raises it and
 * asks for a rebind, executeBindings clears it, and hasPendingBindings reports it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.welvovan.karte.R;

/**
 * Binding of layout activity_agreement_webview (root tagged "layout/activity_agreement_webview_0"): the toolbar with its title, the agreement page and the agree and disagree buttons.
 */
public class ActivityAgreementWebviewBinding extends ViewDataBinding {
    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView activityAgreementToolbarTitle;
    @NonNull public final WebView activityAgreementWebView;
    @NonNull public final LinearLayout button;
    @NonNull public final Button firstButton;
    @NonNull public final Button secondButton;
    /**
     * Starts true, so hasPendingBindings reports work until the first executeBindings pass has
     * run.
     */
    private boolean dirty = true;

    public ActivityAgreementWebviewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The trailing 0 tells ViewDataBinding that this binding observes no fields.
        super(bindingComponent, root, 0);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.activityAgreementToolbarTitle = root.findViewById(R.id.activity_agreement_toolbar_title);
        this.activityAgreementWebView = root.findViewById(R.id.activity_agreement_web_view);
        this.button = root.findViewById(R.id.button);
        this.firstButton = root.findViewById(R.id.first_button);
        this.secondButton = root.findViewById(R.id.second_button);
        // Tags the root so DataBindingUtil can return this binding for the view later.
        setRootTag(root);
    }

    @NonNull
    public static ActivityAgreementWebviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_agreement_webview, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so there is no change to react to and false is returned.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts no variable under any id; false tells the caller that nothing was set.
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
