/*
 * Finds the toolbar, web view and progress bar of its layout and binds no variables or
 * expressions, so it serves only as typed access to those views for the screen that inflates it.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.welvovan.karte.R;

/**
 * Binding of layout activity_mypage_terms_of_service (root tagged "layout/activity_mypage_terms_of_service_0"): the views its screen uses, found by id.
 */
public class ActivityMypageTermsOfServiceBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;

    @NonNull
    public final android.webkit.WebView webView;

    @NonNull
    public final android.widget.ProgressBar progressBar;

    public ActivityMypageTermsOfServiceBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 declares no observed fields; onFieldChange accordingly never reports a change.
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        webView = root.findViewById(R.id.web_view);
        progressBar = root.findViewById(R.id.progress_bar);
        // Tags the root so the data binding library can later find this binding from that view.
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
        // No dirty flag is kept, so this only schedules a pass that executeBindings turns into
        // nothing.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
